/*
 * Shows a non-cancelable system alert, built and displayed as soon as the object is constructed,
 * whose message is chosen from a type string. Its OK and Cancel buttons dismiss the alert and then
 * call back through an optional listener. The listener is set after construction and is read only
 * when a button is pressed.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;

public class OOBEMessageDialog {

    private TextView mTitle;
    private TextView mContent;

    /**
     * Stored by the three-argument constructor, but the confirm callback receives the dialog type,
     * not this value.
     */
    private String mValue;

    MessageDialogListener mListener;
    Context mContext;

    public interface MessageDialogListener {
        void onConfirm(String value);
        void onCancel();
    }

    public OOBEMessageDialog( Context context,
                              String type) {
        mContext = context;
        initView(context, type);
    }

    public OOBEMessageDialog(Context context,
                             String type, String value) {
        mContext = context;
        mValue = value;
        initView(context, type);
    }


    /**
     * With a null context no alert is built and no callback can ever fire. Because
     * setCancelable(false), the user can close it only with a button.
     */
    private void initView(final Context context , final String type) {
        if (context != null) {
            new AlertDialog.Builder(context).setCancelable(false)
                    .setMessage(getActionContent(type))
                    .setPositiveButton(getRightButton(type), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Runs after dismiss, so a listener that opens another screen does so
                            // with the alert already gone.
                            doAction(type);
                        }
                    })
                    .setNegativeButton(getLeftButton(type), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            undoAction();
                        }
                    })
                    .show();
        }
    }

    private String getRightButton(String type) {
        return mContext.getString(android.R.string.ok);
    }

    private String getLeftButton(String type) {
        return mContext.getString(android.R.string.cancel);
    }

    /**
     * The type must be non-null. Any type other than the two known strings gives an empty message,
     * with the buttons still shown.
     */
    private String getActionContent(String type) {
        String rtn = "";
        if(type.equals("DIALOG_TYPE_SYSTEM_LOCATION_PERMISSION")){
            rtn = mContext.getString(R.string.oobe_turn_on_the_phone_location_search_device);
        }else if(type.equals("DIALOG_TYPE_REMINDER_LOCATION_PERMISSION")){
            rtn = mContext.getString(R.string.oobe_go_to_app_info_permissions);
        }
        return rtn;

    }
    public void setCallback(MessageDialogListener listener) {
        mListener = listener;
    }

    /**
     * Drops references only; the alert already on screen is not dismissed by this.
     */
    public void release() {
        mTitle = null;
        mContent = null;
        mContext = null;
    }

    private void doAction(String type) {
        if (mListener != null) {
            mListener.onConfirm(type);
        }
    }

    private void undoAction() {
        if (mListener != null) {
            mListener.onCancel();
        }
    }
}
