/*
 * Defines a unit of background work: subclasses implement doInBackground, and a task manager
 * drives the other lifecycle hooks and sets the cancelled and finished flags. A task can register
 * one event key with SingleEventHandler through an OnceEventControl listener; waitEvent then polls
 * until that event fires, the task is cancelled or the timeout runs out. Setting either flag
 * unregisters the event. Progress-mask calls are forwarded to a per-task mask, which defaults to
 * the static default mask captured when the task is constructed.
 */
package com.teltario.mbsw.vivowatch_2.libs.task;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.event.SingleEventHandler;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TaskWork
        implements BasicTaskManager.ProgressMask {

    private static final String TAG = Tag.Companion.getHEADER() + TaskWork.class.getSimpleName();

    /**
     * Copied into each task by initialize, so only tasks constructed after it is set pick it up.
     */
    private static BasicTaskManager.ProgressMask sDefaultProgressMask = null;

    private volatile int mResult = TaskStatus.START_PENDING;
    private final AtomicBoolean mIsCancelled = new AtomicBoolean(false);
    private final AtomicBoolean mIsFinished = new AtomicBoolean(false);
    private BasicTaskManager.ProgressMask mProgressMask = null;

    private Object[] mParams = null;

    private volatile Boolean mHasRegisteredEvent = false;
    private final Object mEventLock = new Object();
    private volatile String mEventKey = null;
    private OnceEventControl mEventControl = null;

    /**
     * The constructor calls initialize, which is overridable; an override that skips
     * super.initialize leaves mEventControl null, so registration passes a null listener and
     * hasUnfiredEvent stays false.
     */
    public TaskWork() {
        initialize();
    }

    /**
     * Null is ignored, so a default, once set, can be replaced but not cleared.
     */
    public static final void setDefaultProgressMask(BasicTaskManager.ProgressMask proMask) {
        if (null == proMask)
            return;

        sDefaultProgressMask = proMask;
    }

    public boolean waitEvent() {
        return waitEvent(15000L);
    }

    /**
     * Polls every 5 ms and returns true as soon as no unfired event remains, including when none
     * was registered. It returns false on cancellation, a negative or zero timeout, an expired
     * timeout, or an interrupt, which cancel(true) can cause. With timeoutMS 12, it checks at 12,
     * 7 and 2 and exits at -3, about three sleeps.
     */
    public boolean waitEvent(long timeoutMS) {
        try {
            Calendar t1;
            Calendar t2;

            if (0 > timeoutMS) {
                Log.e(TAG, "[waitEvent] Negative millis.");
                return false;
            }

            t1 = Calendar.getInstance();
            while (timeoutMS > 0) {
                if (true != hasUnfiredEvent())
                    return true;

                if (isCancelled())
                    return false;

                Thread.sleep(5);
                timeoutMS -= 5;
            }

            t2 = Calendar.getInstance();
            // Logs the measured elapsed time, which can exceed the requested timeout because each
            // sleep may last longer than 5 ms.
            Log.d(TAG, "[waitEvent] TimeOut: " + (t2.getTimeInMillis() - t1.getTimeInMillis()) + ".");
        } catch (Exception e) {
            Log.w(TAG, "[waitEvent] Exception break.");
        }

        return false;
    }

    //region ====================[ event control ]==========

    protected final boolean hasRegisteredEvent() {
        return mHasRegisteredEvent;
    }

    /**
     * True only while an event is registered and its listener has not yet counted a trigger.
     */
    protected final boolean hasUnfiredEvent() {
        if (true != hasRegisteredEvent())
            return false;

        if (null == mEventControl)
            return false;

        if (mEventControl.isEventTriggered())
            return false;
        else
            return true;
    }

    /**
     * Returns false for a null key or when an event is already registered; the stored flag holds
     * the registration result, so a failed register call leaves the task free to try again.
     */
    protected final boolean registerEvent(String key) {
        synchronized (mEventLock) {
            if (null == key ||
                    true == mHasRegisteredEvent) {
                Log.w(TAG, "[regEvent] check failed.");
                return false;
            }
            mEventKey = new String(key);
            mHasRegisteredEvent = SingleEventHandler.getInstance()
                    .register(key, mEventControl);

            return mHasRegisteredEvent;
        }
    }

    /**
     * Returns true when nothing is registered; if unregister fails, the flag stays true so a later
     * call retries with the same key.
     */
    protected final boolean unregisterEvent() {
        synchronized (mEventLock) {
            if (null == mEventKey ||
                    false == mHasRegisteredEvent) {
                Log.d(TAG, "[unregEvent] No Event Registered.");
                return true;
            }

            mHasRegisteredEvent = !SingleEventHandler.getInstance()
                    .unregister(mEventKey, mEventControl);

            return !mHasRegisteredEvent;
        }
    }

    /**
     * Hook called at most once by OnceEventControl on the first trigger, and skipped if the task
     * is already cancelled.
     */
    protected void onEventTrigger(Bundle data) { }
    //endregion ====================[ event control ]========

    //region ====================[ task control ]==========

    @Deprecated
    public final int getStatus() { return TaskStatus.EXCEPTION; }
    @Deprecated
    public final synchronized boolean setStatus(TaskStatus status) { return false; }

    public final void setCancelled() {
        mIsCancelled.set(true);
        unregisterEvent();
    }

    public final boolean isCancelled() {
        return mIsCancelled.get();
    }

    public final void setFinished() {
        mIsFinished.set(true);
        unregisterEvent();
    }

    public final boolean isFinished() {
        return mIsFinished.get();
    }

    public void onPreExecute() { }
    public abstract Object doInBackground();
    public void onPostExecute(Object result) { }
    public void onCancelled() { }

    //endregion ====================[ task control ]==========

    //region ====================[ progress mask control ]==========

    protected void initialize() {
        mProgressMask = sDefaultProgressMask;
        mEventControl = new OnceEventControl(this);
    }

    /**
     * A null mask is allowed; all mask methods below then do nothing or return false.
     */
    public final void setProgressMask(BasicTaskManager.ProgressMask pm) {
        if (null == pm)
            Log.d(TAG, "[setProgressMask] Set null mask");

        mProgressMask = pm;
    }

    public final BasicTaskManager.ProgressMask getProgressMask() {
        return mProgressMask;
    }

    @Deprecated
    public final void setExecuteParams(Object... params) {
        mParams = params;
    }

    @Deprecated
    public final Object[] getExecuteParams() {
        return mParams;
    }

    //endregion ====================[ progress mask control ]==========

    @Override
    public final boolean showProgressMask() {
        if (null == mProgressMask)
            return false;

        return mProgressMask.showProgressMask();
    }

    @Override
    public final boolean hideProgressMask() {
        if (null == mProgressMask)
            return false;

        return mProgressMask.hideProgressMask();
    }


    @Override
    public final boolean isShowed() {
        if (null == mProgressMask)
            return false;

        return mProgressMask.isShowed();
    }

    @Override
    public void publishProgress(final Object... data) {
        if (null == mProgressMask)
            return;

        mProgressMask.publishProgress(data);
    }

    @Override
    public final void onProgressUpdate(Object... data) {
        if (null == mProgressMask)
            return;

        mProgressMask.onProgressUpdate(data);
    }

    private final void test01(Object... data) {
    }

    private final void test02(Object[] data) {
    }

    private final void test03() {
    }

    /**
     * Listener registered with SingleEventHandler that passes at most one trigger to its TaskWork.
     */
    protected static class OnceEventControl implements SingleEventHandler.OnEventTriggerListener {

        private TaskWork mTaskWork = null;
        private Integer mEventFiredCount = 0;

        public OnceEventControl(TaskWork work) {
            super();
            mTaskWork = work;
            mEventFiredCount = 0;
        }

        public boolean isEventTriggered() {
            return (0 == mEventFiredCount) ? (false) : (true);
        }

        @Override
        public synchronized void onEventTrigger(Bundle data) {
            try {
                if (null == mTaskWork)
                    return;

                if (mEventFiredCount > 0)
                    return;

                if (mTaskWork.isCancelled()) {
                    return;
                }

                mTaskWork.onEventTrigger(data);
                mTaskWork.unregisterEvent();
            } catch (Exception e) {
            } finally {
                mEventFiredCount++;
                mTaskWork = null;
            }
        }
    }

}
