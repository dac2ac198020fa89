/*
 * Builds an alert dialog with a digits-only text field. Show creates a new dialog from the builder
 * on each call, and Dismiss closes the most recently shown one, so Show must come first.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

public class BleBondDialog extends AlertDialog.Builder
{
    private AlertDialog alert = null;
    private EditText input = null;

    public BleBondDialog(Context context)
    {
        super(context);
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        setView(input);
    }
    public void Show(String title, String msg)
    {
        // Title and message are set on the created dialog rather than on the builder, so each Show
        // can use different text.
        alert = create();
        alert.setCanceledOnTouchOutside(false);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.show();
    }
    public EditText GetEditText()
    {
        return input;
    }
    public String GetValue()
    {
        return input.getText().toString();
    }
    public void Dismiss()
    {
        alert.dismiss();
    }
}
