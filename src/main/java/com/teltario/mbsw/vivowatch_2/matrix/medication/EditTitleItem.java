/*
 * Header row with a title and add and delete icons, inflated from activity_edit_title_item_v2.
 * Setting an add listener also shows and enables the add icon. showAddBtn ties the add icon's
 * enabled state and tint to its visibility, white when enabled and gray when disabled, while the
 * delete icon's visibility is controlled on its own.
 */
package com.teltario.mbsw.vivowatch_2.matrix.medication;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class EditTitleItem extends ConstraintLayout {

    private final String TAG = Tag.Companion.getHEADER() + EditTitleItem.class.getSimpleName();

    private TextView mTitleText = null;
    private ImageView mAddButton = null;
    private ImageView mDelButton = null;

    public EditTitleItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initDefaultSetting();
    }

    public EditTitleItem(Context context) {
        super(context);
        initDefaultSetting();
    }

    private void initDefaultSetting() {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_edit_title_item_v2, this);
        mTitleText = findViewById(R.id.title_text);
        mAddButton = findViewById(R.id.add_button);
        mDelButton = findViewById(R.id.del_button);
    }

    public void setTitleText(String text) {
        mTitleText.setText(text);
    }

    /**
     * Assigning a listener always shows and enables the add icon, so any hiding or greying has to
     * be done after this call.
     */
    public void setAddBtnClickListener(OnClickListener listener) {
        mAddButton.setOnClickListener(listener);
        showAddBtn(true);
    }

    public void showAddBtn(boolean isShow) {
        if(isShow) {
            mAddButton.setVisibility(VISIBLE);
        }
        else {
            mAddButton.setVisibility(GONE);
        }
        // Hiding also disables and showing re-enables, so a visible but disabled icon needs
        // setAddEnable(false) after this call.
        setAddEnable(isShow);
    }

    public void setDelBtnClickListener(OnClickListener listener) {
        mDelButton.setOnClickListener(listener);
    }

    public void showDelBtn(boolean isShow) {
        if(isShow) {
            mDelButton.setVisibility(VISIBLE);
        }
        else {
            mDelButton.setVisibility(GONE);
        }
    }

    /**
     * Disabling stops clicks from reaching the listener, and the gray tint marks that state;
     * enabling restores the white tint.
     */
    public void setAddEnable(boolean enable) {
        mAddButton.setEnabled(enable);
        if(enable) {
            mAddButton.setColorFilter(getResources().getColor(R.color.white));
        }
        else {
            mAddButton.setColorFilter(getResources().getColor(R.color.gray));
        }
    }

}
