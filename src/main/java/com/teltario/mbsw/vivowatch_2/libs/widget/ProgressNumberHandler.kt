/*
 * Mirrors the sync percentage held by BleSyncProgressObservable into a TextView, stepping the
 * number up with a SmoothProgress timer instead of jumping. init registers this object as an
 * observer. Each update goes to updateProgress, which cancels running timers and picks a path by
 * sync type: CONFIG climbs at a fixed pace, FAKE drives straight to 100, and any other type goes
 * to setProgress. The TextView's text is the shared state, parsed back as the current UI progress
 * on every tick and step. The listener's onFinish runs on the UI thread, and destroy must be
 * called to unregister.
 */
package com.teltario.mbsw.vivowatch_2.libs.widget

import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.teltario.mbsw.vivowatch_2.kotlin.BleSyncProgressObservable
import com.teltario.mbsw.vivowatch_2.kotlin.Type
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02SyncData
import com.teltario.mbsw.vivowatch_2.utils.Tag

import java.util.Observable
import java.util.Observer

/**
 * [ProgressNumberHandler] the progress number handler.
 */
class ProgressNumberHandler(val activity: FragmentActivity) : Observer {

    private val TAG = Tag.HEADER + ProgressNumberHandler::class.java.simpleName

    private var listener: ProgressHandlerListener? = null;

    private var textView: TextView? = null

    /**
     * Milliseconds per tick while imitating configuration; each tick adds 1, so a climb from 0 to
     * CONFIG.weight takes about 15 seconds in all (a weight of 30 gives 500 ms ticks).
     */
    private val IMITATION_SYNC_CONFIG_INTERVAL = 15000L / Type.CONFIG.weight
    private val IMITATION_SYNC_CONFIG_INCREASE = 1

    private val SMOOTH_PROGRESS_DURATION: Long = 100
    /**
     * Written by setProgress and imitateConfigureProgress just before triggerCount, and read by
     * onTick, so it must be set before the timer starts.
     */
    private var smoothProgressIncrease: Int = 1 // Degrees added on each smooth progress tick.

    /**
     * Smooth progress to avoid sudden jump.
     * It is a rotation timer constantly increasing the degree until the target is reached.
     */
    private val smoothProgressTimer = object : SmoothProgress() {
        override fun onTick(countLeft: Int, finalDegree: Int) {
            // Advance the UI progress by one step.
            var uiProgress = Integer.parseInt(textView?.text.toString()) + smoothProgressIncrease
            if (uiProgress > 100) {
                uiProgress = 100
            }
            if (uiProgress > finalDegree) {
                uiProgress = finalDegree
            }
            val type = BleSyncProgressObservable.getBleSyncType()
            Log.d(TAG, "SmoothProgressTimer type:" + type + ", finalDegree:" + finalDegree +
                ", countLeft: " + countLeft + ", now to uiProgress:" + uiProgress)


            // Stored before the null check, so the observable keeps the UI progress even when no
            // view is attached.
            BleSyncProgressObservable.storeUiProgress(uiProgress)

            if (textView == null) {
                Log.d(TAG, "textView is null")
                return
            }

            textView?.text = if (uiProgress >= finalDegree) finalDegree.toString() else "$uiProgress"
        }

        override fun onFinish(finalDegree: Int) {
            Log.d(TAG, "SmoothProgressTimer onFinish()")
            // Tells the listener only when the display reads 100 or the command queue holds no
            // tasks; otherwise nothing happens and later sync updates keep the display moving.
            if (textView?.text == "100" || CommandQueue.getInstance().taskSize == 0) {
                activity.runOnUiThread { listener?.onFinish() }
            }
        }
    }

    /**
     * The timer to prevent progress bar stuck.
     * If sync progress is not updated for a period of time, fake percentage increase.
     */
    @Deprecated("Disable fake progress increase on sync progress stuck.")
    private val progressStuckTimer = object : ProgressStuckTimer() {
        override fun onTick(millisUntilFinished: Long) {
            Log.d(TAG, "ProgressStuckTimer onTick:" + millisUntilFinished)
        }

        override fun onFinish(startDegree: Int) {
            Log.d(TAG, "ProgressStuckTimer onFinish")

            // Auto increase ui progress while time out.
            val uiDegree = Integer.valueOf(textView?.text.toString())
            Log.d(TAG, "UI degree:" + uiDegree + ", sync degree:" + BleSyncProgressObservable.getBleSyncProgress())

            if (uiDegree >= 99) { // Do not increase to 100%.
                Log.d(TAG, "ProgressStuckTimer abort countdown, degree stuck at 99%")
                return
            }

            // Acts only if the display has not moved since the countdown was armed; any real
            // update in between ends the chain.
            if (uiDegree == startDegree) {
                val increasedDegree = uiDegree + 1 // Increase 1 degree in each tick.
                textView?.text = "$increasedDegree"
                BleSyncProgressObservable.storeUiProgress(increasedDegree)
                Log.d(TAG, "ProgressTimer Increase UI progress to " + increasedDegree + "%.")

                // Trigger next countdown, waiting longer the further the UI is ahead of the sync.
                val tenUnits = (increasedDegree - BleSyncProgressObservable.getBleSyncProgress()) / 10
                if (tenUnits == 0) {
                    triggerCountdown(increasedDegree, TimeOut.WAIT_10) // Ahead by less than 10 percent.
                } else if (tenUnits == 1) {
                    triggerCountdown(increasedDegree, TimeOut.WAIT_20) // Ahead by 10~19 percent.
                } else if (tenUnits == 2) {
                    triggerCountdown(increasedDegree, TimeOut.WAIT_30) // Ahead by 20~29 percent.
                } else if (tenUnits >= 3) {
                    triggerCountdown(increasedDegree, TimeOut.WAIT_40) // Ahead by 30 percent or more.
                } else {
                    Log.d(TAG, "ProgressStuckTimer doesn't handle the case: uiDegree < realDegree.")
                }
            } else {
                Log.d(TAG, "ProgressStuckTimer time out, uiDegree != getStartDegree()")
            }
        }
    }

    private fun imitateConfigureProgress() {
        val finialDegree = Type.CONFIG.weight
        // Ticks needed to reach the weight one degree at a time; if sync progress is already at or
        // past the weight, this is zero or less and SmoothProgress calls onFinish at once.
        val totalCount = finialDegree - BleSyncProgressObservable.getBleSyncProgress()
        Log.d(TAG, "imitateConfigureProgress, finialDegree:" + finialDegree +
                ", totalCount:" + totalCount)

        smoothProgressIncrease = IMITATION_SYNC_CONFIG_INCREASE
        smoothProgressTimer.triggerCount(totalCount, IMITATION_SYNC_CONFIG_INTERVAL, finialDegree)
    }

    private fun setProgress(progress: Int) {
        synchronized(this) {
            val uiProgress = Integer.parseInt(textView?.text.toString())
            Log.d(TAG, "setProgress: $progress, uiProgress:$uiProgress")

            // The display never moves backwards; a lower target is ignored.
            if (progress < uiProgress) {
                Log.d(TAG, "Ui progress is exceeding. No need to update.")
                return
            }

            var gap = progress - uiProgress
            if (gap == 0) {
                return
            } else if (gap <= 2) {
                activity.runOnUiThread { textView?.text = "$progress" }
            } else {
                // Increase the number of gap to shows smoothly.
                if (gap <= 20)
                    smoothProgressIncrease = 1
                else if (gap > 40) {
                    if (gap <= 60)
                        smoothProgressIncrease = 3
                    else
                        smoothProgressIncrease = 4
                } else
                    smoothProgressIncrease = 2

                // The tick interval divides 100 ms by the tick count, so each animation lasts
                // about 100 ms; for UI 10 and target 75 the gap is 65, the step 4, the count
                // ceil(16.25) = 17 and the interval 100/17 = 5 ms.
                val count = Math.ceil(gap.toDouble() / smoothProgressIncrease.toDouble()).toInt()
                val interval = SMOOTH_PROGRESS_DURATION / count
                Log.d(TAG, "ui progress:" + uiProgress + ", progress:" + progress +
                    ", gap:" + gap + ", smoothProgressIncrease: " + smoothProgressIncrease +
                    ", count:" + count + ", interval:" + interval)
                smoothProgressTimer.triggerCount(count, interval, progress)
            }

            // Set progress done. Turn off the current fake sync process.
            if (BleSyncProgressObservable.getBleSyncType() == Type.FAKE.label) {
                Watch02SyncData.getInstance().closeFakeSync()
            }
        }
    }

    private fun updateProgress() {
        // Cancelling first makes a new target replace the running animation instead of running
        // beside it.
        cancel()

        val progress = BleSyncProgressObservable.getBleSyncProgress()
        val type = BleSyncProgressObservable.getBleSyncType()
        Log.d(TAG, "update progress:" + progress + ", type:" + type)

        if (type == Type.CONFIG.label) {
            activity.runOnUiThread { textView?.text = "$progress" } // Set initial value.
            imitateConfigureProgress()
        } else if (type == Type.FAKE.label) {
            // If the display already reads 100, the finish callback is sent directly, since
            // setProgress(100) would see a gap of 0 and start no timer.
            if (textView?.text == "100") {
                activity.runOnUiThread { listener?.onFinish() }
                return
            }

            setProgress(100) // Leads to sync finish directly.
        } else {
            setProgress(progress)
        }
    }

    /**
     * Callback function for observer to update data during sync progress update.
     */
    override fun update(o: Observable?, arg: Any?) {
        // Updates are dropped while the view is hidden; with no view attached they still pass
        // through.
        if (textView != null && textView?.visibility == View.INVISIBLE) return

        // Triggered after sync progress is changed.
        if (o is BleSyncProgressObservable) {
            updateProgress()
        }
    }

    private fun cancel() {
        Log.d(TAG, "cancel()")
        smoothProgressTimer.cancel()
        progressStuckTimer.cancel()
    }

    /**
     * Must be called before updates arrive, since textView and listener stay null until then.
     */
    fun init(textView: TextView, listener: ProgressHandlerListener) {
        this.textView = textView
        this.listener = listener
        BleSyncProgressObservable.addObserver(this)
    }

    fun destroy() {
        // Unregistering before cancelling keeps a late update from restarting the timers.
        BleSyncProgressObservable.deleteObserver(this)
        cancel()
    }

    /**
     * Reflects only the smooth timer, not the stuck timer.
     */
    val isCounting: Boolean
        get() = smoothProgressTimer.isCounting()

    fun setVisibility(visibility: Int) {
        Log.d(TAG, "setVisibility: $visibility")
        textView?.visibility = visibility

        // Hiding resets the display to 0 and stops both timers.
        if (visibility == View.INVISIBLE) {
            textView?.text = "0"
            cancel()
            return
        }

        // Seeding the text with the stored progress means setProgress later sees a gap of 0 for
        // ordinary types, so showing the view never animates; CONFIG and FAKE still proceed from
        // this value.
        textView?.text = BleSyncProgressObservable.getBleSyncProgress().toString()
        updateProgress()
    }


}
