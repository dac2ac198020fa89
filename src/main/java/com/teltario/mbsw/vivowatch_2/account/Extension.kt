/*
 * Extension functions that account screens use for soft-keyboard handling and for button state
 * driven by input.
 */
package com.teltario.mbsw.vivowatch_2.account

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText

fun Activity.hideKeyboard() {
    // Nothing happens when no view has focus, because the window token comes from the focused
    // view.
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    if (this.currentFocus != null && imm != null) {
        imm.hideSoftInputFromWindow(this.currentFocus!!.windowToken, 0)
    }
}

fun EditText.setEnableButton(btn: Button) {
    this.addTextChangedListener(object : TextWatcher {
        // This runs on every edit, so typing "a" enables the button and deleting back to empty
        // disables it; the starting state is left as it is until the first change.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            btn.isEnabled = this@setEnableButton.text.isNotEmpty()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun afterTextChanged(s: Editable?) {

        }

    })
}

fun Activity.hasNetwork(): Boolean {
    return true
}
