/*
 * Provides a reusable row containing an optional label, an editable text field, an optional click
 * area and a delete button. Both constructors inflate report_text_item into this layout and wire
 * the child views in initDefaultSetting. That method must run before any setter, because every
 * setter reaches a child view found there. By default, Enter hides the soft keyboard and the
 * delete button clears the text, but callers can replace the delete action. The click area is
 * shown only while a non-null listener has been given to setEditClickListener.
 */
package com.teltario.mbsw.vivowatch_2.matrix.report;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;

public class ReportEditTextItem extends ConstraintLayout {
    private static final String LOG_TAG = ReportEditTextItem.class.getSimpleName();

    // *********************************************************************************************
    // Class members
    // *********************************************************************************************
    private TextView mPreText = null;
    private EditText mEditText = null;
    /**
     * Shown only after a non-null listener reaches setEditClickListener, and hidden again when
     * null is passed.
     */
    private View mClickArea = null;
    private ImageView mDeleteBtn = null;

    // *********************************************************************************************
    // Class methods
    // *********************************************************************************************
    public ReportEditTextItem(Context context) {
        super(context);
        initDefaultSetting();
    }

    public ReportEditTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultSetting();
    }

    private void initDefaultSetting() {
        // Passing this as root attaches the inflated children directly to this layout, so the
        // findViewById calls below search those children and must come after this line.
        LayoutInflater.from(getContext()).inflate(R.layout.report_text_item, this);

        mPreText = (TextView) findViewById(R.id.pre_text);
        mEditText = (EditText) findViewById(R.id.edit_text);
        mClickArea = (View) findViewById(R.id.click_area);
        mDeleteBtn = (ImageView) findViewById(R.id.delete_button);

        mEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean bHandled = false;

                // The listener fires for both the key-down and key-up of Enter, so the keyboard
                // hide runs twice per press; returning true consumes both events, so Enter never
                // inserts a line break into the text.
                if (KeyEvent.KEYCODE_ENTER == keyCode) {
                    // Hide the keyboard when "Enter" is pressed.
                    hideKeyboard(view);
                    bHandled = true;
                }

                return bHandled;
            }
        });

        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean bGetFocus) {
                if (mEditText.isEnabled()) {
                    if (bGetFocus) {
                    }
                }
            }
        });

        // Default delete action that empties the field; setDeleteClickListener replaces it.
        mDeleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditText.setText("");
            }
        });
    }

    private void hideKeyboard(View view) {
        // getSystemService may return null, so the hide call below is skipped in that case.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Set pre-text content
    public void setPreText(String strText) {
        // Null or "" sets GONE, so the label takes no layout space; any other string is shown as
        // given.
        if (null == strText || strText.equals("")) { //Hide pre-text area if there is no content.
            mPreText.setVisibility(View.GONE);
        } else {
            mPreText.setVisibility(View.VISIBLE);
            mPreText.setText(strText);
        }
    }

    // Set editText content
    public void setEditText(@NonNull String strText) {
        mEditText.setText(strText);
    }

    // Get editText content
    public String getEditText() {
        // Returns the current contents as a plain String, which is "" when the field is empty.
        return mEditText.getText().toString();
    }

    // Set click listener for click area
    public void setEditClickListener(OnClickListener listener) {
        // Null only hides the area; any listener set earlier stays attached but cannot be clicked
        // while the area is GONE.
        if (null != listener) {
            mClickArea.setVisibility(View.VISIBLE);
            mClickArea.setOnClickListener(listener);
        } else {
            mClickArea.setVisibility(View.GONE);
        }
    }

    // Set click listener for delete click
    public void setDeleteClickListener(OnClickListener listener) {
        // Replaces the default clear-text listener, so after this call a tap no longer empties the
        // field unless the new listener does so.
        mDeleteBtn.setOnClickListener(listener);
    }
}
