/*
 * Runs TaskWork objects through AsyncTask on an Executor: execute wraps each one in a MyAsyncTask
 * whose lifecycle callbacks forward to the TaskWork. When a wrapper's doInBackground starts, it
 * stores itself in sLastRunTask of the shared instance, and publishProgress and cancel then act on
 * that task only. getInstance gives a lazily created singleton backed by
 * AsyncTask.SERIAL_EXECUTOR, so its tasks run one at a time in submission order. The protected
 * constructors let subclasses supply their own executor or a bounded thread pool.
 */
package com.teltario.mbsw.vivowatch_2.libs.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SerialTaskManager extends BasicTaskManager {
    private static final String TAG = Tag.Companion.getHEADER() + SerialTaskManager.class.getSimpleName();

    /**
     * Double-checked locking needs volatile so that another thread never sees a partly constructed
     * instance.
     */
    private static volatile SerialTaskManager sInstance = null;

    private final Executor mExecutor;

    private static volatile MainHandler sMainHandler = null;
    /**
     * Written from the worker thread in doInBackground and read from other threads, hence
     * volatile; it stays null until the first task reaches its background step.
     */
    private volatile MyAsyncTask sLastRunTask = null;

    protected SerialTaskManager(Executor exe) {
        mExecutor = exe;
    }

    /**
     * The work queue holds at most 4 waiting tasks, and keepAliveTime is in seconds; with core 1
     * and max 2, one task runs, four queue, the sixth starts a second thread, and the seventh is
     * rejected with RejectedExecutionException from executeOnExecutor.
     */
    protected SerialTaskManager(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
        ThreadFactory sThreadFactory = new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                // Threads are named "<tag> AsyncTask #1", "#2" and so on.
                return new Thread(r, getTag() + " AsyncTask #" + mCount.getAndIncrement());
            }
        };

        BlockingQueue<Runnable> sPoolWorkQueue =
                new LinkedBlockingQueue<Runnable>(4);

        mExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS,
                sPoolWorkQueue, sThreadFactory);
    }

    public static SerialTaskManager getInstance() {
        if (null == sInstance) {
            synchronized (SerialTaskManager.class) {
                if (null == sInstance) {
                    sInstance = new SerialTaskManager(AsyncTask.SERIAL_EXECUTOR);
                }
            }
        }

        return sInstance;
    }

    private static MainHandler getMainHandler() {
        if (null == sMainHandler) {
            synchronized (MainHandler.class) {
                if (null == sMainHandler) {
                    sMainHandler = new MainHandler();
                }
            }
        }

        return sMainHandler;
    }

    protected final Executor getExecutor() {
        return mExecutor;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public final synchronized void execute(TaskWork work) {
        execute(work, getExecutor());
    }
    /**
     * Locking on exe serializes submissions to one executor; the warning fires when the last task
     * is still running or its mask is still shown and it wasn't cancelled, but it only logs and
     * the new task is still started; onPreExecute runs synchronously on the calling thread inside
     * executeOnExecutor.
     */
    public final void execute(final TaskWork task, final Executor exe) {

        synchronized (exe) {
            if (null != sLastRunTask && // check first task.
                    (AsyncTask.Status.FINISHED != sLastRunTask.getStatus() ||
                            true == sLastRunTask.getTaskWork().isShowed()) &&
                    true != sLastRunTask.isCancelled()) {
                Log.w(TAG, "[execute] **********************");
                Log.w(TAG, "[execute] last work didn't stop.");
                Log.w(TAG, "[execute] **********************");
            }

            MyAsyncTask t = new MyAsyncTask(task);
            t.executeOnExecutor(exe);
        }
    }

    @Override
    protected void publishProgress(Object... data) {
        if (null == sLastRunTask)
            return;

        // AsyncTask delivers the data to onProgressUpdate on the main thread, which hands it to
        // the TaskWork.
        sLastRunTask.myPublishProgress(data);
    }

    @Override
    public final boolean cancel() {
        // A task still queued behind others isn't tracked yet, so it can't be cancelled through
        // this method.
        if (null == sLastRunTask) {
            Log.w(getTag(), "[cancel] No task running.");
            return false;
        }

        boolean isSuccess = sLastRunTask.cancel();
        Log.d(getTag(), "[cancel] cancel (" + isSuccess + ")");
        return isSuccess;
    }

    private static class TaskMessage {
        public final MyAsyncTask mAsyncTask;
        public final Object[] mData;

        public TaskMessage(MyAsyncTask asyncTask, Object... data) {
            mAsyncTask = asyncTask;
            mData = data;
        }
    }

    private static class MainHandler extends Handler {
        public MainHandler() {
            super(Looper.getMainLooper());
        }
    }

    private static class MyAsyncTask
            extends AsyncTask<Object, Object, Object> {

        private final TaskWork mTaskWork;

        public MyAsyncTask(TaskWork taskWork) {
            mTaskWork = taskWork;
        }

        protected TaskWork getTaskWork() {
            return mTaskWork;
        }

        @Override
        protected void onPreExecute() {
            mTaskWork.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Recorded on the singleton from getInstance, whichever manager or executor started
            // this task.
            getInstance().sLastRunTask = MyAsyncTask.this;
            Object obj = mTaskWork.doInBackground();
            // Reached only when doInBackground returns normally; setFinished also unregisters the
            // task's event.
            mTaskWork.setFinished();
            return obj;
        }

        @Override
        protected void onPostExecute(Object o) {
            mTaskWork.onPostExecute(o);
        }

        /**
         * AsyncTask calls this instead of onPostExecute once the task is cancelled.
         */
        @Override
        public void onCancelled() {
            mTaskWork.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            mTaskWork.onProgressUpdate(values);
        }

        public void myPublishProgress(Object... values) {
            publishProgress(values);
        }

        /**
         * The TaskWork flag is set first so polling loops such as waitEvent see it; cancel(true)
         * also interrupts the worker thread, and the result is false if the task already finished
         * or was cancelled.
         */
        public boolean cancel() {
            getTaskWork().setCancelled();
            return cancel(true);
        }
    }
}
