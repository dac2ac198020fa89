/*
 * Builds and shows, from its constructor, a non-cancelable alert asking the user to go change a
 * permission or notification setting, with the message chosen by the dialog-type key. The only
 * button is OK; tapping it dismisses the dialog and reports the same key to the
 * MessageDialogListener registered through setCallback. The listener is read at tap time, so
 * setting it right after construction is enough.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;

public class PermissionMessageDialog {
    //Widget UI
    private TextView mTitle;
    private TextView mContent;
    Context mContext;

    //Data
    private String mValue;
    MessageDialogListener mListener;   //Message dialog callback listener

    public PermissionMessageDialog(Context context, String dialogType) {
        mContext = context;
        // The dialog is shown here, so the caller gets an object whose dialog is already on
        // screen.
        initView(context, dialogType);
    }

    public PermissionMessageDialog(Context context, String dialogType, String value) {
        mContext = context;
        mValue = value;
        initView(context, dialogType);
    }

    private void initView(Context context, String type) {
        // Without a context no dialog is built or shown and the object stays inert.
        if (context == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // setCancelable(false) means back or an outside tap cannot dismiss it, so the OK button is
        // the only way out.
        builder.setCancelable(false)
                .setMessage(getActionContent(type))
                .setPositiveButton(getRightButton(type),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is dismissed first, then onConfirm runs with the type
                                // captured from initView's parameter.
                                dialog.dismiss();
                                doAction(type);
                            }
                        })
                .show();
    }

    private String getRightButton(String type) {
        // The label is the platform OK string whatever the type.
        return mContext.getString(android.R.string.ok);
    }

    private String getLeftButton(String type) {
        return mContext.getString(android.R.string.cancel);
    }

    /**
     * Maps each PermissionConstants key to its reminder string; an unknown key gives an empty
     * message, and a null type throws a NullPointerException from equals.
     */
    private String getActionContent(String type) {
        if (type.equals(PermissionConstants.DIALOG_TYPE_REMINDER_SMS_CONTACTS_PHONE_PERMISSION)) {
            return mContext.getString(R.string.go_to_set_sms_contacts_phone_permissions);
        } else if (type.equals(PermissionConstants.DIALOG_TYPE_REMINDER_SMS_CONTACTS_PHONE_CALL_RECORD_PERMISSION)) {
            return mContext.getString(R.string.go_to_set_sms_contacts_phone_call_record_permissions);
        } else if (type.equals(PermissionConstants.DIALOG_TYPE_REMINDER_CONTACTS_PHONE_PERMISSION)) {
            return mContext.getString(R.string.go_to_set_contacts_phone_permissions);
        } else if (type.equals(PermissionConstants.DIALOG_TYPE_REMINDER_CONTACTS_PHONE_CALL_RECORD_PERMISSION)) {
            return mContext.getString(R.string.go_to_set_contacts_phone_call_record_permissions);
        } else if (type.equals(PermissionConstants.DIALOG_TYPE_REMINDER_SMS_PERMISSION)) {
            return mContext.getString(R.string.go_to_set_sms_permissions);
        } else if (type.equals(PermissionConstants.DIALOG_TYPE_REMINDER_SETTING_APP_NOTIFICATION)) {
            return mContext.getString(R.string.go_to_setting_notification);
        } else if (type.equals(PermissionConstants.DIALOG_TYPE_REMINDER_CAMERA_PERMISSION)) {
            return mContext.getString(R.string.go_to_set_camera_permissions);
        } else if (type.equals(PermissionConstants.DIALOG_TYPE_REMINDER_STORAGE_PERMISSION)) {
            return mContext.getString(R.string.go_to_set_storage_permissions);
        } else {
            return "";
        }
    }

    /**
     * Set message dialog callback
     *
     * @param listener callback listener
     */
    public void setCallback(MessageDialogListener listener) {
        mListener = listener;
    }

    /**
     * Release this dialog
     */
    public void release() {
        // Clears the references, including the Context, but does not dismiss an open dialog or
        // clear the listener.
        mTitle = null;
        mContent = null;
        mContext = null;
    }

    private void doAction(String type) {
        if (mListener != null) {
            // Without a listener the OK tap only closes the dialog.
            mListener.onConfirm(type);
        }
    }

    private void undoAction() {
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    public interface MessageDialogListener {
        void onConfirm(String type);

        void onCancel();
    }
}
