/*
 * Turns queued works into Bluetooth LE operations and reports the outcomes to a
 * WorkManagerListener. Works pass through NewWorkThreadCtrller, whose pool threads call DoWork;
 * DoWork unpacks a BluetoothWork and runs dispatchBluetoothWorks. Connection waits and the scan
 * timer do not block: they are runnables on a private HandlerThread that poll or fire later. Once
 * a device connects, the later steps of a chained read or write are dispatched again from that
 * handler thread. Each callback carries the work id, the action id and a success flag, plus, for
 * reads and writes, the attribute code from the bundle.
 */
package com.teltario.mbsw.vivowatch_2.service.lib.workthread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.teltario.mbsw.vivowatch_2.log.DebugHelper;
import com.teltario.mbsw.vivowatch_2.log.Logger;
import com.teltario.mbsw.vivowatch_2.service.lib.bluetooth.BluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.service.lib.bluetooth.BluetoothLeService;

public class WorkBaseQueueManager implements NewWorkThreadCtrller.WorkQueueListener{
	private Context m_context = null;
	private NewWorkThreadCtrller m_workcontroller = null;
	private Handler mHandler = null;
	private HandlerThread mThread = null;
	private WorkManagerListener mListener = null;
	/**
	 * Every dispatch first sleeps this many milliseconds. A third of it, 50 ms, is the interval
	 * between connection polls.
	 */
	private static final int POLLING_TIME = 150;
	/**
	 * Number of polls before a single connect reports failure. The first poll is immediate and the
	 * other 399 follow 50 ms apart, so the wait is about 20 s. RETRY_LIMIT1, at 800 polls, gives
	 * chained reads and writes about 40 s.
	 */
	private static final int RETRY_LIMIT = 400;
	private static final int RETRY_LIMIT1 = RETRY_LIMIT * 2;
	public WorkBaseQueueManager(Context _context, WorkManagerListener workListener) {
		m_context = _context;
		m_workcontroller = new NewWorkThreadCtrller(this);
		mListener = workListener;
		// Connection polls and the scan-finished runnable all run on this one thread in posting
		// order. A long step run from one poll therefore delays every other poll.
		mThread = new HandlerThread("specialissue");
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
	}
	
	public void finish() {
		// Pending connect polls and the scan timer are dropped, so their listener callbacks never
		// come. The handler thread ends once its current message returns, the pool threads once the
		// work already queued has run, and the pool refuses work added after this.
		mHandler.removeCallbacksAndMessages(null);
		mThread.quit();
		mThread.interrupt();
		m_workcontroller.mtaskExecutor.shutdown();
	}
	/**
	 * True only while NewWorkThreadCtrller's drain loop is submitting runnables, not while works
	 * run on the pool, so false does not mean nothing is in progress.
	 */
	public boolean isWorking(){
		return m_workcontroller.mIsLoop;
	}
	
	/**
	 * Queues the work and may start submitting it to the pool from the calling thread; the
	 * Bluetooth operation itself runs later on a pool thread.
	 */
	public void addWork(WorkBase b_work){
		m_workcontroller.addWork(b_work);
	}
	public void resetWork() {
		
	}
	
	@Override
	public void DoWork(WorkBase work) {
		
		// Only WORK_ID_BLUETOOTH is handled, and works with any other id are ignored. A work
		// carrying that id must be a BluetoothWork; otherwise the cast throws, and the pool
		// runnable prints and drops the exception.
		switch(work.GetWorkID()){
			
			case WorkBase.WORK_ID_BLUETOOTH:
				dispatchBluetoothWorks(((BluetoothWork)work).getActionID(), 
									   ((BluetoothWork)work).getBluetoothLeManager(), 
									   ((BluetoothWork)work).getDevice(), 
									   ((BluetoothWork)work).getParams(), 
									   ((BluetoothWork)work).getCmdStep());
				break;
		}
		
	}
	
    private void dispatchBluetoothWorks(int action_id, final 
    		BluetoothLeManager manager, String devAddress, final Bundle extras, int step) {
    	// A work missing its manager or its params is dropped with no listener callback, so a
    	// caller waiting for one never gets it.
    	if (manager == null || extras == null) {
    		return;
    	}
    	// The sleep runs on whichever thread called: a pool thread for a fresh work, or the
    	// handler thread for a chained step, where it holds up other posted polls for 150 ms. An
    	// interrupt is printed and the dispatch goes on.
    	try {
			Thread.sleep(POLLING_TIME);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        if (action_id == BluetoothWork.BLE_ACTION_SCAN_DEVICES) {
            // If a scan is already running, the request is dropped with no callback. Otherwise
            // mGetDeviceListTask fires after BLE_SCAN_TIME milliseconds; a bundle without that key
            // yields 0, so the task fires at once.
            if (!manager.isScanning()) {
            	final long milliSec = extras.getLong(BluetoothWork.BLE_SCAN_TIME); 
                manager.scanLeDevice(true);
                mHandler.postDelayed(mGetDeviceListTask, milliSec);
            }
        } else if (action_id == BluetoothWork.BLE_ACTION_CONNECT) {
            // Passes CMD_SINGLE_TASK as the step, whereas the chained connects below pass their
            // own step code to the manager.
            manager.connect(devAddress, BluetoothWork.CMD_SINGLE_TASK);

            DebugHelper.getInstance().WriteLog("[Dural]", "dispatchBluetoothWorks - Connect");
            // The counter sits in a one-element array so the anonymous runnable can change it. The
            // runnable reposts itself until the device connects or RETRY_LIMIT polls have failed,
            // then calls back once. Example: if the device connects after 1.2 s, the polls at 0,
            // 50, ... 1200 ms see it on the 25th run, which reports true.
            final int[] tries = {0};
            mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// connection status 2 means connected
					if (manager.getConnectionStatus() != BluetoothLeService.STATE_CONNECTED) {
						++tries[0];
						if (tries[0] != RETRY_LIMIT) {
							mHandler.postDelayed(this, POLLING_TIME / 3);
						} else {
							DebugHelper.getInstance().WriteLog("[Dural]", "dispatchBluetoothWorks - Connect Timout ................");
                            mListener.onBackgroundTaskFinished(WorkBase.WORK_ID_BLUETOOTH, BluetoothWork.BLE_ACTION_CONNECT, false, null);
						}
					} else {
						DebugHelper.getInstance().WriteLog("[Dural]", "dispatchBluetoothWorks - Connect OK");
						mListener.onBackgroundTaskFinished(WorkBase.WORK_ID_BLUETOOTH, BluetoothWork.BLE_ACTION_CONNECT, true, null);

					}
				}
			});
        } else if (action_id == BluetoothWork.BLE_ACTION_DISCONNECT) {
            // A disconnect reports nothing to the listener.
            manager.disconnect();
        } else if (action_id == BluetoothWork.BLE_ACTION_WRITE) {
        	proceedWriteAttribute(step, manager, devAddress, extras);
        } else if (action_id == BluetoothWork.BLE_ACTION_READ) {
        	proceedReadAttribute(step, manager, devAddress, extras);
        }
    }
    
    private void proceedWriteAttribute(int step, final BluetoothLeManager mgr, String devAddress, final Bundle bundle) {
    	boolean bResult = false;
    	// A single write reports its result at once, passing the write's own success as the flag
    	// and the bundle's BLE_WRITE_ATTRIBUTE code as the data.
    	if (step == BluetoothWork.CMD_SINGLE_TASK) { // Single Task
    		bResult = mgr.writeBleAttribute(devAddress, BluetoothWork.BLE_WRITE_ATTRIBUTE, bundle);
    		if (!bResult) {
    			mListener.onBackgroundTaskFinished(WorkBase.WORK_ID_BLUETOOTH, BluetoothWork.BLE_ACTION_WRITE, bResult, bundle.getInt(BluetoothWork.BLE_WRITE_ATTRIBUTE));
    		} else {
    			mListener.onBackgroundTaskFinished(WorkBase.WORK_ID_BLUETOOTH, BluetoothWork.BLE_ACTION_WRITE, bResult, bundle.getInt(BluetoothWork.BLE_WRITE_ATTRIBUTE));
    		}
    	} else { // Multi-Tasks
    		if (step == BluetoothWork.CMD_MULTI_WRITE_TASK_CONNECT) {
    			DebugHelper.getInstance().WriteLog("proceedWriteAttribute", "CMD_MULTI_WRITE_TASK_CONNECT");
                 // Step 1 connects and then polls every 50 ms, up to RETRY_LIMIT1 tries. Once
                 // connected, the auth step is dispatched from the handler thread with the same
                 // bundle; a timeout reports a failed write instead.
                 mgr.connect(devAddress, BluetoothWork.CMD_MULTI_WRITE_TASK_CONNECT);
                 final int[] tries = {0};
                 mHandler.post(new Runnable() {
                     
                     @Override
                     public void run() {
                         // connection status 2 means connected
                         if (mgr.getConnectionStatus() != BluetoothLeService.STATE_CONNECTED) {
                             ++tries[0];
                             if (tries[0] != RETRY_LIMIT1) {
                                 mHandler.postDelayed(this, POLLING_TIME / 3);
                             } else {
                                 DebugHelper.getInstance().WriteLog("[Dural]", "proceedWriteAttribute - Connect Timout ................");
                                 mListener.onBackgroundTaskFinished(WorkBase.WORK_ID_BLUETOOTH, BluetoothWork.BLE_ACTION_WRITE, false, bundle.getInt(BluetoothWork.BLE_WRITE_ATTRIBUTE));
                             }
                         } else {
                             DebugHelper.getInstance().WriteLog("[Dural]", "proceedWriteAttribute - Connect OK");
                             dispatchBluetoothWorks(BluetoothWork.BLE_ACTION_WRITE, mgr, devAddress, bundle, BluetoothWork.CMD_MULTI_WRITE_TASK_SETAUTH);
                        }
                    }
                });
    		} else if (step == BluetoothWork.CMD_MULTI_WRITE_TASK_SETAUTH) {
    			Logger.d("VivoWatchLog", "[Write Characteristic - AUTH_KEY]");
        		// Step 3 writes SET_AUTH_KEY and the caller's BLE_USER_ID in a fresh bundle, so
        		// the caller's bundle keeps its own write code for step 5. A failure is retried
        		// once, and a second failure ends the chain with a false callback.
        		Bundle bundleForSetAuth = new Bundle();
        		bundleForSetAuth.putInt(BluetoothWork.BLE_WRITE_ATTRIBUTE, BluetoothWork.SET_AUTH_KEY);
        		bundleForSetAuth.putString( BluetoothWork.BLE_USER_ID, bundle.getString( BluetoothWork.BLE_USER_ID ) );
        		bResult = mgr.writeBleAttribute(devAddress, BluetoothWork.BLE_WRITE_ATTRIBUTE, bundleForSetAuth);
        		if (!bResult) { // try again if failed
        			bResult = mgr.writeBleAttribute(devAddress, BluetoothWork.BLE_WRITE_ATTRIBUTE, bundleForSetAuth);
        		}
        		if (!bResult) {
        			mListener.onBackgroundTaskFinished(WorkBase.WORK_ID_BLUETOOTH, BluetoothWork.BLE_ACTION_WRITE, bResult, bundle.getInt(BluetoothWork.BLE_WRITE_ATTRIBUTE));
        		} else {
        			dispatchBluetoothWorks(BluetoothWork.BLE_ACTION_WRITE, mgr, devAddress, bundle, BluetoothWork.CMD_MULTI_WRITE_TASK_DOING);
        		}
            } else if ( step == BluetoothWork.CMD_MULTI_WRITE_TASK_DOING ){
    			Logger.d("VivoWatchLog", "[Write Characteristic - WRITE_VALUE]");
	            if (bundle != null) {
	            	// Writes the bundle passed along this chain from its connect step.
	            	bResult = mgr.writeBleAttribute(devAddress, BluetoothWork.BLE_WRITE_ATTRIBUTE, bundle);
	            	// The chain ends here with one callback whose flag is this write's result.
	            	// Other step values, such as the hang-up code, match no branch and do nothing.
	            	if (bResult) {
	            		mListener.onBackgroundTaskFinished(WorkBase.WORK_ID_BLUETOOTH, BluetoothWork.BLE_ACTION_WRITE, true, bundle.getInt(BluetoothWork.BLE_WRITE_ATTRIBUTE));
	              } else {
	                  mListener.onBackgroundTaskFinished(WorkBase.WORK_ID_BLUETOOTH, BluetoothWork.BLE_ACTION_WRITE, false, bundle.getInt(BluetoothWork.BLE_WRITE_ATTRIBUTE));
	              }
	          } else {
	        	  mListener.onBackgroundTaskFinished(WorkBase.WORK_ID_BLUETOOTH, BluetoothWork.BLE_ACTION_WRITE, false, bundle.getInt(BluetoothWork.BLE_WRITE_ATTRIBUTE));
	          }
            }
        }
    }
    
    private void proceedReadAttribute(int step, final BluetoothLeManager mgr, String devAddress, final Bundle bundle) {
    	boolean bResult = false;
    	if (step == BluetoothWork.CMD_SINGLE_TASK) { // Single Task
    		mgr.writeBleAttribute(devAddress, BluetoothWork.BLE_READ_ATTRIBUTE, bundle);
    	} else { // Multi-Tasks
    		if (step == BluetoothWork.CMD_MULTI_READ_TASK_CONNECT) {
                // The read chain mirrors the write chain with even step codes: it connects with up
                // to RETRY_LIMIT1 polls (about 40 s), then authenticates, then reads. A timeout or
                // an auth failure reports a false read carrying the bundle's BLE_READ_ATTRIBUTE
                // code.
                mgr.connect(devAddress, BluetoothWork.CMD_MULTI_READ_TASK_CONNECT);
                final int[] tries = {0};
                mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// connection status 2 means connected
						if (mgr.getConnectionStatus() != BluetoothLeService.STATE_CONNECTED) {
							++tries[0];
							if (tries[0] != RETRY_LIMIT1) {
								mHandler.postDelayed(this, POLLING_TIME / 3);
							} else {
		    		            DebugHelper.getInstance().WriteLog("[Dural]", "proceedReadAttribute - Connect Timout ................");
								mListener.onBackgroundTaskFinished(WorkBase.WORK_ID_BLUETOOTH, BluetoothWork.BLE_ACTION_READ, false, bundle.getInt(BluetoothWork.BLE_READ_ATTRIBUTE));
							}
						} else {
	                        DebugHelper.getInstance().WriteLog("[Dural]", "proceedReadAttribute - Connect OK");
	                        dispatchBluetoothWorks(BluetoothWork.BLE_ACTION_READ, mgr, devAddress, bundle, BluetoothWork.CMD_MULTI_READ_TASK_SETAUTH);
						}
					}
				});

                
    		} else if (step == BluetoothWork.CMD_MULTI_READ_TASK_SETAUTH) {
    			Logger.d("VivoWatchLog", "[Read Characteristic - AUTH_KEY]");
        		Bundle bundleForSetAuth = new Bundle();
        		// The auth write uses the BLE_WRITE_ATTRIBUTE key and SET_AUTH_KEY, as in the
        		// write chain, and leaves the caller's read code untouched for step 6.
        		bundleForSetAuth.putInt(BluetoothWork.BLE_WRITE_ATTRIBUTE, BluetoothWork.SET_AUTH_KEY);
        		bundleForSetAuth.putString( BluetoothWork.BLE_USER_ID, bundle.getString( BluetoothWork.BLE_USER_ID ) );
        		bResult = mgr.writeBleAttribute(devAddress, BluetoothWork.BLE_WRITE_ATTRIBUTE, bundleForSetAuth);
        		if (!bResult) { // try again if failed
        			bResult = mgr.writeBleAttribute(devAddress, BluetoothWork.BLE_WRITE_ATTRIBUTE, bundleForSetAuth);
        		}
        		if (!bResult) {
        			mListener.onBackgroundTaskFinished(WorkBase.WORK_ID_BLUETOOTH, BluetoothWork.BLE_ACTION_READ, bResult, bundle.getInt(BluetoothWork.BLE_READ_ATTRIBUTE));
        		} else {
        			dispatchBluetoothWorks(BluetoothWork.BLE_ACTION_READ, mgr, devAddress, bundle, BluetoothWork.CMD_MULTI_READ_TASK_DOING);
        		}
        	} else if (step == BluetoothWork.CMD_MULTI_READ_TASK_DOING) {
    			Logger.d("VivoWatchLog", "[Read Characteristic - READ_VALUE]");
	            if (bundle != null) {
	            	bResult = mgr.readBleAttribute(devAddress, BluetoothWork.BLE_READ_ATTRIBUTE, bundle);
        			// Only a failed read is reported here; a successful readBleAttribute produces
        			// no callback from this class.
        			if (!bResult) {
        				mListener.onBackgroundTaskFinished(WorkBase.WORK_ID_BLUETOOTH, BluetoothWork.BLE_ACTION_READ, false, bundle.getInt(BluetoothWork.BLE_READ_ATTRIBUTE));
        	        }
	          } else {
	        	  mListener.onBackgroundTaskFinished(WorkBase.WORK_ID_BLUETOOTH, BluetoothWork.BLE_ACTION_READ, true, bundle.getInt(BluetoothWork.BLE_READ_ATTRIBUTE));
	          }
            }
        }
    }
    
    /**
     * fragmentID receives a WorkBase id and actionID a BluetoothWork action. data is null for scan
     * and connect, and for reads and writes it is the Integer attribute code. Calls arrive on pool
     * threads or on the handler thread.
     */
    public interface WorkManagerListener {
    	public void onBackgroundTaskFinished(int fragmentID, int actionID, boolean result, Object data);
    }
    
    private Runnable mGetDeviceListTask = new Runnable() {
		
		@Override
		public void run() {
			// Reports stop-scan and then the device list, in that order, both as successes with no
			// data. This runnable only calls the listener; it makes no call to the manager itself.
			mListener.onBackgroundTaskFinished(WorkBase.WORK_ID_BLUETOOTH, BluetoothWork.BLE_ACTION_STOP_SCAN_DEVICES, true, null);
	        mListener.onBackgroundTaskFinished(WorkBase.WORK_ID_BLUETOOTH, BluetoothWork.BLE_ACTION_GET_DEVICES, true, null);
		}
	};
}
