/*
 * FIFO of pending WorkBase items, filled by callers and drained by pool threads. Push, pop and
 * clear are synchronized on this object, and a pop on an empty queue returns null instead of
 * blocking.
 */
package com.teltario.mbsw.vivowatch_2.service.lib.workthread;

import java.util.LinkedList;
import java.util.Queue;

public class NewWorkBaseQueue {
	
    private Queue<WorkBase> m_queue = null;
	
    public NewWorkBaseQueue(){
		m_queue = new LinkedList<WorkBase>();
    }
	
    protected boolean IsEmpty(){
        return m_queue.size() == 0 ? true : false;
    }
	
    protected synchronized void PushWorkInQueue(WorkBase work){
		if(m_queue != null){
			
			m_queue.add(work);
		}
    }
	
    protected synchronized WorkBase PopWorkFromQueue(){
		WorkBase tmpWork = null;
		
		if( m_queue == null || m_queue.size() == 0 ){
			return tmpWork;
		}
		
		tmpWork = m_queue.poll();
		
		return tmpWork;
    }
	
    protected synchronized void ClearWorkQueue(){
		if(m_queue != null){	
			m_queue.clear();
		}
    }
}
