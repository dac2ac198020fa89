/*
 * Base for task managers that execute and cancel a TaskWork, plus two progress masks that cover
 * the screen with a full-window loading dialog while work runs. A mask builds its dialog once and
 * reuses it until hidden. Its publishProgress forwards to the manager's publishProgress, and its
 * onProgressUpdate writes text or a percentage into the dialog. DefaultProgressMask lets the
 * dialog be cancelled and then cancels both the manager and the TaskWork. NewProgressMask blocks
 * ordinary cancelling and instead treats the back key as a two-step cancel.
 */
package com.teltario.mbsw.vivowatch_2.libs.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public abstract class BasicTaskManager {
    private Handler mTimeoutHandler = null;
    private HandlerThread mTimeoutThread = null;

    private TaskWork mTaskWork = null;
    private int mCurrentTimeoutInSecond = 0;

    protected String getTag() {
        return "BasicTaskManager";
    }

    public abstract void execute(TaskWork task);

    public abstract boolean cancel();

    /**
     * The default does nothing, so masks forwarding progress here change nothing unless a subclass
     * overrides it.
     */
    protected void publishProgress(Object... progress) {}

    /**
     * Contract between a running task and its on-screen progress; show and hide return false when
     * the dialog could not be shown or dismissed.
     */
    public interface ProgressMask {

        public boolean showProgressMask();

        public boolean hideProgressMask();

        public boolean isShowed();

        // Tell BasicTaskManager to refresh UI.
        public void publishProgress(Object... progress);

        // Refresh UI.
        public void onProgressUpdate(Object... progress);
    }

    public static class DefaultProgressMask implements ProgressMask {
        private static final String TAG = Tag.Companion.getHEADER() +
                DefaultProgressMask.class.getSimpleName();

        private Context mContext = null;
        private BasicTaskManager mTaskManager = null;
        private TaskWork mTaskWork = null;
        private DefaultLoadingDialog mDialog = null;

        /**
         * Leaves the TaskWork null, so cancelling the dialog cancels the manager only and never
         * marks a task cancelled.
         */
        @Deprecated
        public DefaultProgressMask(Context context, BasicTaskManager taskManager) {
            // Deprecated: TaskWork is unset.
            mContext = context;
            mTaskManager = taskManager;
            mTaskWork = null;
        }

        public DefaultProgressMask(Context context, BasicTaskManager taskManager, TaskWork task) {
            mContext = context;
            mTaskManager = taskManager;
            mTaskWork = task;
        }

        @Override
        public boolean showProgressMask() {
            try {
                // Already showing: a second call reuses the open dialog and reports success
                // without stacking another.
                if (null != mDialog)
                    return true;

                // Without a context or a manager no dialog is built and false is returned.
                if (null == mContext || null == mTaskManager)
                    return false;

                mDialog = new DefaultLoadingDialog(mContext);
                mDialog.setCanceledOnTouchOutside(false);
                // Back key or cancel() reaches mOnCancelListener, which cancels the work; touches
                // outside the dialog are ignored.
                mDialog.setOnCancelListener(mOnCancelListener);
                mDialog.show();
                return true;
            } catch (Exception ex) {
                Log.e(TAG, "[show] ex: " + ex.toString());
            }

            return false;
        }

        @Override
        public boolean hideProgressMask() {
            try {
                // Hiding with no dialog is a no-op that still returns true; clearing mDialog lets
                // a later show build a fresh dialog.
                if (null != mDialog && null != mContext) {
                    mDialog.dismiss();
                    mDialog = null;
                }

                return true;
            } catch (Exception ex) {
                Log.e(TAG, "[hide] ex: " + ex.toString());
            }

            return false;
        }

        @Override
        public boolean isShowed() {
            return null != mDialog;
        }

        @Override
        public void publishProgress(Object... progress) {
            try {
                if (null == mTaskManager)
                    return;

                mTaskManager.publishProgress(progress);
            } catch (Exception ex) {
                Log.e(TAG, "[pubProg] ex: " + ex.toString());
            }
        }

        @Override
        public void onProgressUpdate(Object... progress) {
            try {
                if (null == progress)
                    return;

                // Only the first element is used and it must be a String; an empty array or
                // another type throws, which is caught and logged, and the text stays unchanged.
                String msg_text = (String)progress[0];

                if (null == mDialog)
                    return;

                mDialog.setMessage(msg_text);
            } catch (Exception ex) {
                Log.e(TAG, "[onProgUp] ex: " + ex.toString());
            }
        }

        // Mark the source Task-work canceled.
        private final DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Stops the manager first, then flags the TaskWork itself as cancelled; each step
                // is skipped when its reference is null.
                if (null != DefaultProgressMask.this.mTaskManager)
                    DefaultProgressMask.this.mTaskManager.cancel();

                if (null != DefaultProgressMask.this.mTaskWork)
                    DefaultProgressMask.this.mTaskWork.setCancelled();
            }
        };
    }

    public static class NewProgressMask implements ProgressMask {
        private static final String TAG = Tag.Companion.getHEADER() +
                NewProgressMask.class.getSimpleName();

        private Context mContext = null;
        private BasicTaskManager mTaskManager = null;
        private TaskWork mTaskWork = null;
        private DefaultLoadingDialog mDialog = null;

        /**
         * Set by the back handler; once mIsBackPressed is true, onProgressUpdate shows only the
         * cancelling text.
         */
        private volatile boolean mIsBackPressed = false;
        private volatile int mBackPressedCount = 0;

        public NewProgressMask(Context context, BasicTaskManager taskManager, TaskWork task) {
            mContext = context;
            mTaskManager = taskManager;
            mTaskWork = task;
        }

        @Override
        public boolean showProgressMask() {
            try {
                if (null != mDialog)
                    return true;

                if (null == mContext || null == mTaskManager)
                    return false;

                mDialog = new DefaultLoadingDialog(mContext) {
                    @Override
                    public void onBackPressed() {
                        try {
                            // Only the first back press cancels the manager and TaskWork; later
                            // presses go straight to the counter.
                            if (!NewProgressMask.this.mIsBackPressed) {
                                if (null != NewProgressMask.this.mTaskManager) {
                                    NewProgressMask.this.mTaskManager.cancel();
                                }
                                if (null != NewProgressMask.this.mTaskWork) {
                                    NewProgressMask.this.mTaskWork.setCancelled();
                                }
                            }
                            NewProgressMask.this.mIsBackPressed = true;
                            // Called with no arguments; since mIsBackPressed is already true, it
                            // swaps the text for the state_cancelling string.
                            NewProgressMask.this.onProgressUpdate();
                            ++NewProgressMask.this.mBackPressedCount;
                            // The dialog closes only on exactly the second press: with
                            // setCancelable(false) the default back handling does not cancel, so
                            // cancel() is called explicitly. Example: press one shows the
                            // cancelling text, press two closes it, and a third would reach count
                            // 3 and do nothing.
                            if (2 == NewProgressMask.this.mBackPressedCount) {
                                super.onBackPressed();
                                cancel();
                            }
                        } catch (Exception ex) {
                            Log.e(NewProgressMask.TAG, "[onBackPressed] ex: " + ex.toString());
                        }
                    }
                };
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setOnCancelListener(mOnCancelListener);

                // Not cancelable, so the default back and cancel paths are off and only the
                // overridden onBackPressed can end the dialog.
                mDialog.setCancelable(false);
                mDialog.show();

                return true;
            } catch (Exception ex) {
                Log.e(TAG, "[show] ex: " + ex.toString());
            }

            return false;
        }

        @Override
        public boolean hideProgressMask() {
            try {
                if (null != mDialog && null != mContext) {
                    mDialog.dismiss();
                    mDialog = null;
                }

                return true;
            } catch (Exception ex) {
                Log.e(TAG, "[hide] ex: " + ex.toString());
            }

            return false;
        }

        @Override
        public boolean isShowed() {
            return null != mDialog;
        }

        @Override
        public void publishProgress(Object... progress) {
            try {
                if (null == mTaskManager)
                    return;

                mTaskManager.publishProgress(progress);
            } catch (Exception ex) {
                Log.e(TAG, "[pubProg] ex: " + ex.toString());
            }
        }

        @Override
        public void onProgressUpdate(Object... progress) {
            try {
                // After back was pressed, task progress no longer overwrites the cancelling
                // notice.
                if (mIsBackPressed) {
                    try {
                        if (null == mDialog)
                            return;

                        // If mIsBackPressed is true,
                        //  just update dialog-UI text to inform user.
                        String msg_text = mDialog.getContext().getString(R.string.state_cancelling);
                        mDialog.setMessage(msg_text);
                    } catch (Exception ex) {
                        Log.e(TAG, "[onProgresUpdate] ex: " + ex.toString());
                    }

                    return;
                }

                // Check parameters.
                if (null == progress)
                    return;

                if (null == mDialog)
                    return;

                // Check progress length.
                switch (progress.length) {
                    case 0: {
                        Log.w(TAG, "[onProgressUpdate] Case 0 is unhandled.");
                        break;
                    }

                    case 1: {
                        mDialog.setMessage((String) progress[0]);
                        break;
                    }

                    case 2: {
                        mDialog.setProgress((String) progress[0], (Integer) progress[1]);
                        break;
                    }

                    default: {
                        Log.w(TAG, "[onProgressUpdate] Unhandled case.");
                        break;
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "[onProgUp] ex: " + ex.toString());
            }
        }

        /**
         * Empty: cancel arrives only through the second back press, and the task was already
         * cancelled on the first press.
         */
        private final DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        };
    }

    /**
     * Full-window transparent dialog built from loading_mask with an animated image, a text line
     * and a progress bar of max 100 that stays hidden until setProgress.
     */
    private static class DefaultLoadingDialog extends Dialog {
        private final String TAG = Tag.Companion.getHEADER() +
                DefaultLoadingDialog.class.getSimpleName();

        private ImageView mLoadingImage = null;
        private TextView mLoadingText = null;
        private ProgressBar mProgressBar = null;

        public DefaultLoadingDialog(Context context) {
            super(context);
            init();
        }

        private void init() {
            setContentView(R.layout.loading_mask);

            mLoadingImage = (ImageView)findViewById(R.id.loading_img);
            mLoadingText = (TextView)findViewById(R.id.text);
            mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);

            Window window = getWindow();
            // Without a window, the layout, transparent background, animation and progress-bar
            // setup below are all skipped.
            if(null == window){
                Log.w(TAG, "[init] getWindow() fail.");
                return;
            }

            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // show animation
            AnimationDrawable anim = (AnimationDrawable) mLoadingImage.getBackground();
            anim.start();

            if(null != mProgressBar){
                mProgressBar.setVisibility(View.INVISIBLE);
                mProgressBar.setMax(100);
            }
        }

        public void setMessage(String message) {
            // A plain message hides the bar, so going from setProgress to setMessage removes the
            // percentage.
            mLoadingText.setText(message);
            if(null != mProgressBar){
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }

        public void setProgress(String message, int progress){
            // A null message keeps the previous text, so only the bar is updated.
            if(null != message){
                mLoadingText.setText(message);
            }

            // Values outside 0..100 are replaced by 1; for example 150 and -5 both show 1%, which
            // keeps the value within the bar's max of 100.
            if((0 > progress) || (100 < progress)){
                // Out of boundary, use default value.
                progress = 1;
            }

            if(null != mProgressBar){
                mProgressBar.setProgress(progress);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
