/*
 * Shows a step summary as two circular progress rings, one for walking and one for exercise, with
 * a walk step count, and can replay the values growing from zero. setData turns step counts into
 * percentages of the user's daily target, clamps them to 0–100, stores them and draws them at
 * once. invalidateWithAnimation blanks the views and posts a runnable on the main handler, which
 * redraws growing fractions of the stored values until the full values are reached.
 * mInvalidatePercent is the state they share: 100 means idle, and below 100 means an animation is
 * running.
 */
package com.teltario.mbsw.vivowatch_2.dashboard.button;

import android.content.Context;
import androidx.annotation.MainThread;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.common.MainHandler;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.widget.CircularProgressBar;
import com.teltario.mbsw.vivowatch_2.libs.widget.Dot;

public class StepDashboardButton extends DashboardButton {
    private static final String TAG = StepDashboardButton.class.getSimpleName();

    // components
    private CircularProgressBar mWalkProgressBar = null;
    private CircularProgressBar mExerciseProgressBar = null;
    private Dot mWalkDot = null;
    private Dot mExerciseDot = null;
    private TextView mValueText = null;

    // data
    private int mWalkProgress = 0;
    private int mExerciseProgress = 0;
    private int mExerciseSteps = 0;
    private int mStepValue = 0;

    /**
     * Starts at 100 so the button begins idle and the first invalidateWithAnimation call is
     * accepted.
     */
    private int mInvalidatePercent = 100;
    /**
     * Each run adds 5 percent, capped at 100, and scales the stored values by it. For example,
     * mStepValue 4000 at 35 percent shows 1400. Starting from 0 it takes 20 runs: the first comes
     * after 200 ms and each later one 50 ms apart, about 1.15 s in all.
     */
    private Runnable mInvalidateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                mInvalidatePercent += 5;
                if (100 < mInvalidatePercent) {
                    mInvalidatePercent = 100;
                }
                final int walkProgress = mWalkProgress * mInvalidatePercent / 100;
                final int exerciseProgress = mExerciseProgress * mInvalidatePercent / 100;
                final int stepValue = mStepValue * mInvalidatePercent / 100;

                mWalkProgressBar.setProgress(walkProgress);
                mExerciseProgressBar.setProgress(exerciseProgress);
                mValueText.setText("" + stepValue);
            } catch (Exception e) {
            } finally {
                // Rescheduling sits in finally, and the percent is raised before anything can
                // throw, so an exception during a redraw still moves the loop toward 100 instead
                // of stopping it.
                if (mInvalidatePercent < 100) {
                    MainHandler.getInstance().postDelayed(mInvalidateRunnable, 50);
                }
            }
        }
    };

    public StepDashboardButton(Context context) {
        super(context);
        loadView();
    }

    public StepDashboardButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadView();
    }

    /**
     * Each dot gets the same colour as its ring's second paint colour. The starting progress
     * values stay on screen until setData or an animation replaces them.
     */
    private void loadView() {
        LayoutInflater.from(getContext()).inflate(R.layout.dashboard_step_button, this);

        this.mWalkProgressBar = this.findViewById(R.id.walk_progressbar);
        this.mExerciseProgressBar = this.findViewById(R.id.exercise_progressbar);
        this.mWalkDot = this.findViewById(R.id.walk_dot);
        this.mExerciseDot = this.findViewById(R.id.exercise_dot);
        this.mValueText = this.findViewById(R.id.value_text);

        this.mValueText.setText("0");

        // set the percent line
        this.mWalkProgressBar.setPaintColor(0xAABBCCDD, 0xFF1BF0EC);
        this.mWalkProgressBar.setPaintStrokeWidth(40);
        this.mWalkDot.changeColor(0xFF1BF0EC);

        this.mExerciseProgressBar.setPaintColor(0, 0xFFDCE716);
        this.mExerciseProgressBar.setPaintStrokeWidth(40);
        this.mExerciseDot.changeColor(0xFFDCE716);

        this.mWalkProgressBar.setProgress(75);
        this.mExerciseProgressBar.setProgress(18);
    }

    /**
     * Reuses the last stored exercise count, so only the walking value changes.
     */
    public void setData(int walkSteps) {
        this.setData(walkSteps, this.mExerciseSteps);
    }

    public void setData(int walkSteps, int exerciseSteps) {
        // A target of zero or below is replaced by 1 to avoid dividing by zero, so any positive
        // count then clamps to 100. With a target of 8000, 6000 walk steps give 600000 / 8000 =
        // 75, and 12000 steps give 150, which clamps to 100.
        final UserConfigs uc = UserConfigs.getInstance(getContext());
        int targetStep = uc.getWatchTargetStepsPerDay();
        if (0 >= targetStep) {
            targetStep = 1;
        }

        final int walkProgress = walkSteps * 100 / targetStep;
        final int exerciseProgress = exerciseSteps * 100 / targetStep;

        if (0 > walkProgress) {
            this.mWalkProgress = 0;
        } else if (100 < walkProgress) {
            this.mWalkProgress = 100;
        } else {
            this.mWalkProgress = walkProgress;
        }

        if (0 > exerciseProgress) {
            this.mExerciseProgress = 0;
        } else if (100 < exerciseProgress) {
            this.mExerciseProgress = 100;
        } else {
            this.mExerciseProgress = exerciseProgress;
        }

        // The raw counts are stored unclamped, and the text shows the walk count only.
        this.mExerciseSteps = exerciseSteps;
        this.mStepValue = walkSteps;

        this.mWalkProgressBar.setProgress(this.mWalkProgress);
        this.mExerciseProgressBar.setProgress(this.mExerciseProgress);
        this.mValueText.setText("" + this.mStepValue);
    }

    /**
     * Runs only when idle, so calls made during an animation post no extra runnables. Zeroing the
     * views first makes the animation start visibly from empty.
     */
    @MainThread
    public synchronized void invalidateWithAnimation() {
        if (100 <= this.mInvalidatePercent) {
            this.mWalkProgressBar.setProgress(0);
            this.mExerciseProgressBar.setProgress(0);
            this.mValueText.setText("0");

            this.mInvalidatePercent = 0;
            MainHandler.getInstance().postDelayed(this.mInvalidateRunnable, 200);
        }
    }

    /**
     * The new data are drawn at full value first. If no animation is running they are then reset
     * to zero and animated. If one is running it picks up the new values on its next step, because
     * it reads the fields on every run.
     */
    @MainThread
    public void invalidateWithAnimation(int walkSteps, int exerciseSteps) {
        this.setData(walkSteps, exerciseSteps);
        this.invalidateWithAnimation();
    }
}
