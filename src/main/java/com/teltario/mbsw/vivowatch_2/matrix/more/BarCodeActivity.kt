/*
 * Lets the user enter an 8-character barcode, filters what is typed, and sends it to the watch
 * over BLE, saving it in UserConfigs only when the watch reports success. onCreate loads the saved
 * barcode into the EditText, then a TextWatcher strips disallowed characters and swaps between the
 * enabled and disabled Generate labels depending on whether exactly 8 characters remain. Tapping
 * the enabled label also requires a leading "/" before it shows a progress mask and calls
 * Watch02BleAPI.setBarcode. A background thread hides that mask after about 1.5 seconds, whether
 * or not the BLE reply has arrived. onResume rebuilds the accessibility descriptions, and touch
 * dispatch hides the keyboard when a tap lands outside the focused EditText.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more

import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.kotlin.BleWaitListener
import com.teltario.mbsw.vivowatch_2.kotlin.CommonConstants
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity
import com.teltario.mbsw.vivowatch_2.utils.accessibilityDelegate

import java.util.regex.Pattern

class BarCodeActivity: BaseActivity() {

    private val TAG = BarCodeActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode)

        setTitle(this@BarCodeActivity.getString(R.string.barcode_title))
        // initView runs before initListener, so the saved barcode is placed in the field before
        // the watcher exists; loading it does not run the filter or change which Generate label is
        // visible until the user edits the text.
        initView()
        initListener()
    }

    private fun initView() {
        // keep the keyboard hidden when the screen opens
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        val barcode = UserConfigs.getInstance().barcode
        findViewById<EditText>(R.id.barcode_input_edittext).setText(barcode)

        // Puts the cursor after the loaded text, so for "/ABC1234" the cursor sits at index 8.
        findViewById<EditText>(R.id.barcode_input_edittext).setSelection(findViewById<EditText>(R.id.barcode_input_edittext).text.toString().length)
    }

    private fun initListener() {
        findViewById<EditText>(R.id.barcode_input_edittext).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Reads the EditText's current text rather than the s parameter; both hold the
                // same content at this point.
                var editable = findViewById<EditText>(R.id.barcode_input_edittext).text.toString()
                //allow only 0~9, A~Z and - + / .
                val regEx = "[^-+/.A-Z0-9]"
                // Removes every character outside the allowed set, so lowercase letters and spaces
                // are dropped rather than converted; for example "/ab-12 3" becomes "/-123".
                val newStr = Pattern.compile(regEx).matcher(editable).replaceAll("").trim()
                // Calling setText here re-enters this watcher, but on that second pass the text
                // already equals the filtered string, so no further setText happens and the
                // recursion stops.
                if(editable != newStr){
                    findViewById<EditText>(R.id.barcode_input_edittext).setText(newStr)
                    findViewById<EditText>(R.id.barcode_input_edittext).setSelection(newStr.length)
                }
                editable = newStr
                // Only the length is checked here; the leading "/" rule is enforced only when
                // Generate is tapped.
                if(editable.length == 8){
                    //If editText input correct value, show "Generate" TextView and hide "Generate" TextView Disable
                    findViewById<TextView>(R.id.barcode_generate_textview).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.barcode_generate_textview_disable).visibility = View.GONE
                } else {
                    //If editText input error value, hide "Generate" TextView and show "Generate" TextView Disable
                    findViewById<TextView>(R.id.barcode_generate_textview).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.barcode_generate_textview_disable).visibility = View.VISIBLE

                    //move the cursor to the end when the input is empty
                    if(editable.isEmpty()){
                        findViewById<EditText>(R.id.barcode_input_edittext).setSelection(findViewById<EditText>(R.id.barcode_input_edittext).text.toString().length)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        findViewById<TextView>(R.id.barcode_generate_textview).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val editable = findViewById<EditText>(R.id.barcode_input_edittext).text.toString().trim()
                Log.d(TAG, "editable.startsWith(\"/\") = " + editable.startsWith("/") + " editable.length = " + editable.length)
                //allow only start "/" and in the limited range(8 ~ 8)
                if (editable.startsWith("/") && editable.length == 8) {
                    val mProgressMask = BasicTaskManager.DefaultProgressMask(
                            this@BarCodeActivity,
                            SerialTaskManager.getInstance(),
                            null)
                    mProgressMask.showProgressMask()
                    mProgressMask.onProgressUpdate(this@BarCodeActivity.getString(R.string.barcode_to_watch_loading))
                    // The mask is hidden in finally, so it closes after the 1500 ms sleep even if
                    // the sleep is interrupted; this timing does not depend on the BLE call below.
                    Thread(Runnable {
                        try {
                            Thread.sleep(1500)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            mProgressMask.hideProgressMask()
                        }
                    }).start()


                    // The barcode is stored locally only inside this callback, after the watch
                    // confirms, so a failed or missing reply leaves the saved value unchanged and
                    // shows no message.
                    Watch02BleAPI.getInstance().setBarcode(editable, object : BleWaitListener {
                        override fun onContinue(btCmdActionId: CommandMessage.ActionId?, obj: Bundle?) {
                            // A null bundle is treated the same as a non-success result code.
                            if (obj != null && obj.getInt("ble_response_result") == CommonConstants.BleResponseResult.SUCCESS.ordinal) {
                                Log.d(TAG, "setBarcode success")
                                val barcode = UserConfigs.getInstance()
                                barcode.setBarcode(editable)
                            }
                        }
                    })
                } else {
                    //editText input error value
                    Toast.makeText(this@BarCodeActivity, this@BarCodeActivity.getString(R.string.calibration_step1_wrong_input), Toast.LENGTH_SHORT).show()
                }

            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The descriptions are reassigned on every resume from application-context strings.
        setContentDescription()
    }

    private fun setContentDescription() {
        // Strings are joined with no separator, so each string resource must carry its own spacing
        // or punctuation.
        getTitleView().contentDescription = MainApplication.applicationContext().getString(R.string.barcode_title) + MainApplication.applicationContext().getString(R.string.title_description)
        getBackBtn().contentDescription = MainApplication.applicationContext().getString(R.string.return_description)
        findViewById<TextView>(R.id.barcode_input_textview).contentDescription = MainApplication.applicationContext().getString(R.string.barcode_input_textview) + MainApplication.applicationContext().getString(R.string.title_description)
        findViewById<EditText>(R.id.barcode_input_edittext).accessibilityDelegate = accessibilityDelegate(
                MainApplication.applicationContext().getString(R.string.enter_einvoice_sn_description) +
                        MainApplication.applicationContext().getString(R.string.input_frame_description))
        findViewById<TextView>(R.id.barcode_generate_textview_disable).contentDescription = MainApplication.applicationContext().getString(R.string.barcode_generate_textview) + MainApplication.applicationContext().getString(R.string.not_clickable_description)
        findViewById<TextView>(R.id.barcode_generate_textview).contentDescription = MainApplication.applicationContext().getString(R.string.barcode_generate_textview) + MainApplication.applicationContext().getString(R.string.clickable_description)
        // The whole introduction text is combined into one description, so the layout is announced
        // as a single block.
        findViewById<ConstraintLayout>(R.id.description_layout).contentDescription = MainApplication.applicationContext().getString(R.string.barcode_introduce_textview) + MainApplication.applicationContext().getString(R.string.barcode_introduce_detail_title1_textview) + MainApplication.applicationContext().getString(R.string.barcode_introduce_detail1_textview) +
                MainApplication.applicationContext().getString(R.string.barcode_introduce_detail_title2_textview) + MainApplication.applicationContext().getString(R.string.barcode_introduce_detail2_textview) + MainApplication.applicationContext().getString(R.string.barcode_to_watch_textview) + MainApplication.applicationContext().getString(R.string.barcode_to_watch_detail_textview) + MainApplication.applicationContext().getString(R.string.content_description)
        findViewById<ConstraintLayout>(R.id.photo_layout).contentDescription = MainApplication.applicationContext().getString(R.string.tutorial_picture_description) + MainApplication.applicationContext().getString(R.string.image_description)
    }

    /**
     * Click the blank space to close keyboard
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN is inspected, and every event is still passed to super below, so taps
        // keep reaching the views they land on.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v?.windowToken)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window bounds; for an EditText at (40,200) sized 300x60, a tap at (100,300) returns true and
     * hides the keyboard.
     */
    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val leftTop = intArrayOf(0, 0)
            //get the position of input
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.height
            val rigth = left + v.width
            // Strict comparisons mean a tap exactly on the field's edge counts as outside.
            return if (event.x > left && event.x < rigth && event.y > top && event.y < bottom) {
                // return false if user tap on the area of input window
                false
            } else {
                true
            }
        }
        // A null focus or a focused view that is not an EditText never closes the keyboard.
        return false
    }

    private fun hideSoftInput(token: IBinder?) {
        // A null token, for example when nothing has focus, skips the InputMethodManager call.
        if (token != null) {
            val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was originally shown with
            // SHOW_FORCED.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}
