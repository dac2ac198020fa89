/*
 * Provides a header row with a title and an "add" button. Both constructors inflate
 * report_title_item and look up its two children, which the setters need. The add button's
 * visibility is set only through showAddBtn, and setting a click listener also makes it visible.
 */
package com.teltario.mbsw.vivowatch_2.matrix.report;

import android.content.Context;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;

public class ReportEditTitleItem extends ConstraintLayout {
    private static final String LOG_TAG = ReportEditTitleItem.class.getSimpleName();

    // *********************************************************************************************
    // Class members
    // *********************************************************************************************
    private TextView mTitleText = null;
    private ImageView mAddButton = null;

    // *********************************************************************************************
    // Class methods
    // *********************************************************************************************
    public ReportEditTitleItem(Context context) {
        super(context);
        initDefaultSetting();
    }

    public ReportEditTitleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultSetting();
    }

    private void initDefaultSetting() {
        LayoutInflater.from(getContext()).inflate(R.layout.report_title_item, this);

        mTitleText = (TextView) findViewById(R.id.title_text);
        // Both lookups must follow the inflate call, because the ids belong to the inflated
        // layout.
        mAddButton = (ImageView) findViewById(R.id.add_button);
    }

    // Set title content
    public void setTitleText(String strText) {
        mTitleText.setText(strText);
    }

    // Set click listener for add button click
    public void setAddBtnClickListener(OnClickListener listener) {
        // Attaching a listener also makes the button visible, so a caller that wants a hidden
        // button must call showAddBtn(false) after this.
        mAddButton.setOnClickListener(listener);
        showAddBtn(true);
    }

    // Show or hide the "add" button
    public void showAddBtn(boolean bShow) {
        // False uses GONE instead of INVISIBLE, so the hidden button leaves no gap in the row.
        if (bShow) {
            mAddButton.setVisibility(View.VISIBLE);
        } else {
            mAddButton.setVisibility(View.GONE);
        }
    }
}
