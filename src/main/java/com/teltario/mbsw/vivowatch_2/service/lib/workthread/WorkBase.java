/*
 * Base type for queued work. Its integer id selects how WorkQueueListener.DoWork handles it, and
 * WORK_ID_NONE marks a work that is popped but never handed to the listener.
 */
package com.teltario.mbsw.vivowatch_2.service.lib.workthread;

public class WorkBase {
    
    public static final int WORK_ID_NONE = 0;
    public static final int WORK_ID_BLUETOOTH = WORK_ID_NONE + 16;
    public static final int WORK_ID_CLOUD = WORK_ID_NONE + 17;
    public static final int WORK_ID_HMP = WORK_ID_NONE + 18;
    
    private int iWorkID = 0;
    
    public WorkBase(int work_id)
    {
        SetWorkID(work_id);
    }
    
    public void SetWorkID(int id)
    {
        iWorkID = id;
    }
    
    public int GetWorkID()
    {
        return iWorkID;
    }

}
