/*
 * Feeds queued works to a thread pool. addWork pushes a work and then, unless a drain loop is
 * already running, submits the shared WorkBody runnable to the pool until the queue is empty. Each
 * WorkBody run pops one work and hands it to the listener's DoWork on a pool thread, so the
 * handling of different works can overlap. Exceptions thrown by DoWork are printed and swallowed.
 */
package com.teltario.mbsw.vivowatch_2.service.lib.workthread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
*<pre>
*NOTE:
*     This Class is a instance thread queue controller
*</pre>
*/
public class NewWorkThreadCtrller extends NewWorkBaseQueue {
	
	public boolean mIsLoop = false;
	private final long KEEP_ALIVE_TIME = 60;
	private BlockingQueue<Runnable> taskQueue = null;
	protected TaskTrackingThreadPool mtaskExecutor = null;
	final int N = Runtime.getRuntime().availableProcessors();
	
	private WorkQueueListener mListener = null;	
	
	
    public NewWorkThreadCtrller(WorkQueueListener listener) {
    	mListener = listener;
    	taskQueue = new LinkedBlockingQueue<Runnable>();
    	// The core size is the processor count (at least 1) and the maximum is twice that; idle
    	// threads beyond the core are kept for 60 seconds. Waiting tasks sit in the unbounded
    	// taskQueue.
    	mtaskExecutor = new TaskTrackingThreadPool(N >= 1 ? N : 1, N * 2, KEEP_ALIVE_TIME,
    			TimeUnit.SECONDS, taskQueue);
    }
    
    
    
    /**
     * Add a Work to processing 
     * @param work the work you want to process
     */	
    public void addWork(WorkBase work) {
    	PushWorkInQueue(work);
    	if( mIsLoop == false){
	    	execute();
    	}
    }
    
    private void execute() {
        mIsLoop = true;
        
	    	// Submits WorkBody for as long as any work remains unpopped, which can be more times
	    	// than there are works. A run that finds the queue empty pops null and returns without
	    	// effect.
	    	while(!IsEmpty()){
		    	mtaskExecutor.execute(WorkBody);
	    	}
	    	
        mIsLoop = false;
    }
    
    private void shutdownAllTask() {
	  try{
		  
		  // When the pool reports no tasks it is stopped immediately; otherwise it stops accepting
		  // work and the loop below waits for it to finish.
		  if(mtaskExecutor.getNbrOfTasks() == 0){
		    mtaskExecutor.shutdownNow();
		    
		  }else{
			  mtaskExecutor.shutdown();
			  
			  // wait up to four times 500 ms for the pool to terminate
			  int count = 0;
			  while(true) {
				 if(count>3) {
					 {
						break;
					 }
				 }	 
				  
				 Thread.sleep(500);
				if(mtaskExecutor.isTerminated()){
					break;
				}

				 count++;
				  
			  }
			  
		  }
			  
	  }catch(Exception e){
		  
		  e.printStackTrace();
		  
	  }
    }	 
    
    Runnable WorkBody = new Runnable(){

		@Override
		public void run() {
	    	WorkBase curWork = PopWorkFromQueue();
			try{
				if( curWork!= null){
					// Works with WORK_ID_NONE are popped and discarded, and so is every work when
					// no listener was given.
					if( curWork.GetWorkID() != WorkBase.WORK_ID_NONE && mListener != null){

						mListener.DoWork(curWork);
						
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
    	
    };
    
    public interface WorkQueueListener {
    	public void DoWork(WorkBase work);
    }
}
