/*
 * An abstract base for started and bound services that own a background work queue. onCreate runs
 * subclass setup first, then builds a WorkBaseQueueManager with this service as its listener.
 * Subclasses queue work with addWork and get completions through the listener callbacks. onDestroy
 * runs subclass teardown and then finishes the queue, and every unbind resets pending work before
 * the subclass hook runs.
 */
package com.teltario.mbsw.vivowatch_2.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.teltario.mbsw.vivowatch_2.service.lib.workthread.WorkBase;
import com.teltario.mbsw.vivowatch_2.service.lib.workthread.WorkBaseQueueManager;

public abstract class ServiceBase extends Service implements WorkBaseQueueManager.WorkManagerListener {

    private static final String TAG = ServiceBase.class.getSimpleName();
    private ServiceBase m_this;

    private WorkBaseQueueManager mWorkManager = null;
    protected Handler mHandler = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        m_this = this;
        onServiceCreate();

        // The queue exists only from here on, so addWork called during onServiceCreate is dropped
        // by its null check.
        mWorkManager = new WorkBaseQueueManager(this, this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        onServiceDestroy();

        mWorkManager.finish();
    }

    abstract public void onServiceCreate();
    abstract public void onServiceDestroy();
    abstract public Binder onServiceBind();
    abstract public boolean onServiceUnbind( Intent intent );

    public class DefaultBinder extends Binder {
        public ServiceBase getDefaultService() {
            return ServiceBase.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        // A subclass that returns null gets a DefaultBinder that exposes this base instance.
        return onServiceBind() == null ? new DefaultBinder():onServiceBind();
    }

    @Override
    public boolean onUnbind(Intent intent){
        resetWork();
        // The non-short-circuit & makes both the subclass hook and the framework's onUnbind run on
        // each unbind.
        return onServiceUnbind( intent ) & super.onUnbind(intent);
    }

    /**
     * Adds a work to the work queue.
     */
    protected void addWork(WorkBase work){
        if(mWorkManager != null){
            mWorkManager.addWork(work);
        }
    }

    public void resetWork(){
        if(mWorkManager != null)
            mWorkManager.resetWork();
    }

    public boolean isStillWorking(){
        return mWorkManager != null ? mWorkManager.isWorking() : false;
    }
}
