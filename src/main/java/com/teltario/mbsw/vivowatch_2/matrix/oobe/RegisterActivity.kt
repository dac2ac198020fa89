/*
 * Collects a country and, for some countries, a birth date for an open-ID sign-up, then registers
 * the account and logs in with it. onCreate reads the open-ID email, ID, type and name from the
 * launch intent and wires three listeners: the country row opens a picker for a result, the birth
 * row opens a date dialog, and the Next button sends the registration. onActivityResult stores the
 * chosen country and shows or hides the birth row. After a successful registration the open-ID
 * login runs and the activity finishes with RESULT_OK or RESULT_CANCELED, while a failed
 * registration shows its status in a dialog and leaves the screen open.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.account.AsusApiHelper
import com.teltario.mbsw.vivowatch_2.account.LoginHandler
import com.teltario.mbsw.vivowatch_2.account.hasNetwork
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity
import com.teltario.mbsw.vivowatch_2.utils.Tag
import java.util.Calendar

class RegisterActivity : BaseActivity() {
    private val TAG = Tag.HEADER + RegisterActivity::class.java.simpleName
    /**
     * Request code that onActivityResult matches to recognise the country picker's reply.
     */
    val RequestSelectCountry = 1001
    var sCountryName = ""
    var sCountryCode = ""
    var openEmail = ""
    var openName = ""
    var openID = ""
    var openType = ""
    /**
     * Set from the birth text view only when Next is pressed, so it holds whatever that view
     * shows, either a picked date or its layout text.
     */
    var birth = ""

    /**
     * Intent extra keys: the four OPENID_ keys are read from the launching intent, and SELECT_NAME
     * and SELECT_CODE from the country picker's result.
     */
    companion object openIDRegisterKey {
        val OPENID_REGISTER_ID = "openid_register_id"
        val OPENID_REGISTER_TYPE = "openid_register_type"
        val OPENID_REGISTER_EMAIL = "openid_register_email"
        val OPENID_REGISTER_NAME = "openid_register_name"
        val SELECT_NAME = "select_name"
        val SELECT_CODE = "select_code"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.acc_activity_register)
        val c = Calendar.getInstance()
        // Both defaults take index 0 of their arrays, so the name and code match only while the
        // two arrays are in the same order.
        this.sCountryName = this.resources.getStringArray(R.array.account_country_names)[0]
        this.sCountryCode = this.resources.getStringArray(R.array.country_ids)[0]
        // The open-ID fields are read only when the intent carries extras; otherwise they stay
        // empty strings and are sent that way.
        if (this.intent.extras != null) {
            this.openEmail = getIntent().getStringExtra(openIDRegisterKey.OPENID_REGISTER_EMAIL)!!
            this.openID = getIntent().getStringExtra(openIDRegisterKey.OPENID_REGISTER_ID)!!
            this.openType = getIntent().getStringExtra(openIDRegisterKey.OPENID_REGISTER_TYPE)!!
            this.openName = getIntent().getStringExtra(openIDRegisterKey.OPENID_REGISTER_NAME)!!
        }
        this.findViewById<TextView>(R.id.tvChosenCountry).text = sCountryName

        this.findViewById<LinearLayout>(R.id.rlCountryView).setOnClickListener {
            val intent = Intent()
            intent.setClass(this, SelectCountryActivity::class.java)
            // The label currently shown is passed to the picker under its name key.
            intent.putExtra(SelectCountryActivity.SelectCountryKey.SELECT_NAME, this.findViewById<TextView>(R.id.tvChosenCountry).text.toString())
            startActivityForResult(intent, RequestSelectCountry)
        }

        this.findViewById<RelativeLayout>(R.id.rlBirthView).setOnClickListener {
            // The dialog opens on the date held by c, which is taken once in onCreate.
            val pickerDialog = DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                val m = monthOfYear + 1
                // The picker's month is zero-based, so monthOfYear 0 becomes 1. The parts are
                // joined with slashes and no zero padding, so the fifth of January gives year/1/5.
                this.findViewById<TextView>(R.id.tvChosenDay).setText(year.toString() + "/" + m.toString() + "/" + dayOfMonth.toString())
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
            pickerDialog.show()
        }

        this.findViewById<Button>(R.id.btnAsusRegisterNext).setOnClickListener register@{
            this.birth = this.findViewById<TextView>(R.id.tvChosenDay).text.toString()
            // With no network the click does nothing and shows no message.
            if(!hasNetwork()) return@register
            AsusApiHelper (this).openRegister(this.openEmail, this.sCountryCode, this.openID, this.openType, this.birth)
            { success: Boolean, status: String? ->
                if (success) {
                    // The login starts 5000 ms after a successful registration, posted through a
                    // Handler.
                    Handler().postDelayed({
                        LoginHandler(this).triggerOpenIDLogin(this.openEmail, this.openID, this.openName, this.openType)
                        { result, message ->
                            if (result) {
                                // The result code tells the caller whether the login after
                                // registration worked; in both cases the activity then finishes.
                                setResult(Activity.RESULT_OK)
                            } else {
                                setResult(Activity.RESULT_CANCELED)
                                Toast.makeText(this, getString(R.string.acc_register_login_fail), Toast.LENGTH_SHORT).show()
                            }
                            finish()
                        }
                    }, 5000)
                } else {
                    // One exact status string is replaced by the localised age-requirement text.
                    // Any other status is shown as it is, and a null status gives an empty
                    // message.
                    when(status) {
                        "EU GDPR user under 16" -> showDialog(getString(R.string.acc_age_requirement))
                        else -> showDialog(status ?: "")
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RequestSelectCountry) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Country codes in this array make the birth row visible. For any other code the
                // row is INVISIBLE but keeps its space. A cancelled pick leaves the previous
                // country unchanged.
                val mArrayGDPRCountry = resources.getStringArray(R.array.UN_country_ids)
                this.sCountryName = data.getStringExtra(openIDRegisterKey.SELECT_NAME)!!
                this.sCountryCode = data.getStringExtra(openIDRegisterKey.SELECT_CODE)!!
                Log.d(TAG, "country name = " + sCountryName + ", country code = " + sCountryCode)

                this.findViewById<TextView>(R.id.tvChosenCountry).text = data.getStringExtra(openIDRegisterKey.SELECT_NAME)

                if(mArrayGDPRCountry.contains(sCountryCode)) {
                    this.findViewById<RelativeLayout>(R.id.rlBirthView).visibility = View.VISIBLE
                } else {
                    this.findViewById<RelativeLayout>(R.id.rlBirthView).visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Shows a message dialog with one button, which only dismisses it.
     */
    private fun showDialog(message: String) {
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.acc_btn_i_know)) { dialog, which ->

                }
                .show()
    }
}
