/*
 * Compound input row made of an optional prefix label, an editable field, a delete icon, a
 * drop-down icon and a click area, inflated from activity_edit_text_item_v2. The field hides the
 * soft keyboard on Enter, and the delete icon clears the field unless another listener replaces
 * it. Callers attach text watchers and focus and click listeners through wrapper methods that
 * forward them to the inner views. downButtonEnable swaps the drop-down and delete icons so that
 * only one of them is visible.
 */
package com.teltario.mbsw.vivowatch_2.matrix.medication;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltario.mbsw.vivowatch_2.R;

public class EditTextItem extends ConstraintLayout {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Set only by the code-only constructor; it stays null when the view is inflated from XML.
     */
    private Context mContext = null;
    private TextView mPreText = null;
    private EditText mEditText = null;
    private View mClickArea = null;
    private ImageView mDeleteBtn = null;
    private ImageView mDownBtn = null;

    public EditTextItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initDefaultSetting();
    }

    public EditTextItem(Context context) {
        super(context);
        mContext = context;
        initDefaultSetting();
    }

    private void initDefaultSetting() {
        // Inflates with this view as parent, so the ids looked up below are found among its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.activity_edit_text_item_v2, this);
        mPreText = findViewById(R.id.pre_text);
        mEditText = findViewById(R.id.edit_text);
        mClickArea = findViewById(R.id.click_area);
        mDeleteBtn = findViewById(R.id.delete_button);
        mDownBtn = findViewById(R.id.down_button);

        mEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed after hiding the keyboard, so no newline or other Enter
                // handling reaches the field; every other key returns false and gets normal
                // handling.
                if (KeyEvent.KEYCODE_ENTER == keyCode) {
                    hideKeyboard(v);
                    return true;
                }
                // Pass out to activity.
                return false;
            }
        });

        // This default clearing action is replaced when setDeleteClickListener is called; passing
        // null there removes it entirely.
        mDeleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });

    }

    private void hideKeyboard(View view){
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager!=null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setPreText(String text) {
        // Null or empty text collapses the label with GONE so it takes no space in the row.
        if(text == null || text.equals("")) {
            mPreText.setVisibility(GONE);
        }
        else {
            mPreText.setVisibility(VISIBLE);
            mPreText.setText(text);
        }
    }

    public void setEditText(String text) {
        mEditText.setText(text);
    }

    public String getEditText() {
        return mEditText.getText().toString();
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        if (textWatcher != null) {
            mEditText.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Overridden so focus events come from the inner field rather than this container; a null
     * listener is ignored, leaving any earlier one attached.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        if(listener != null) {
            mEditText.setOnFocusChangeListener(listener);
        }
    }

    /**
     * A non-null listener shows the click area and routes taps to it; null only hides the area,
     * and the previous listener stays set on the hidden view.
     */
    public void setEditClickListener(OnClickListener listener) {
        if(listener != null) {
            mClickArea.setVisibility(VISIBLE);
            mClickArea.setOnClickListener(listener);
        }
        else {
            mClickArea.setVisibility(GONE);
        }
    }

    public void setDeleteClickListener(OnClickListener listener) {
        mDeleteBtn.setOnClickListener(listener);
    }

    /**
     * Looks the icons up by id on each call rather than using the cached fields; the views found
     * are the same ones.
     */
    public void downButtonEnable(boolean enable) {
        if(enable) {
            findViewById(R.id.down_button).setVisibility(VISIBLE);
            findViewById(R.id.delete_button).setVisibility(GONE);
        }
        else {
            findViewById(R.id.down_button).setVisibility(GONE);
            findViewById(R.id.delete_button).setVisibility(VISIBLE);
        }
    }

    public void setClickAreaContentDescription(String text) {
        if(mClickArea != null) {
            mClickArea.setContentDescription(text);
        }
    }
}
