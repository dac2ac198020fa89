/*
 * A composite result panel that inflates its own layout in both constructors and binds one icon
 * and four text views. Callers fill it through two independent setters: one sets the icon and the
 * suggestion message, and the other sets the suggestion title, the suggestion value and the
 * average. Each setter checks all of its arguments first and, if any is invalid, logs an error and
 * returns without changing any view, so the panel is never partly updated.
 */
package com.teltario.mbsw.vivowatch_2.matrix.analysis;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class ResultPage extends ConstraintLayout {
    ////
    /// global var
    //--------------------------------------------
    private final String TAG = Tag.Companion.getHEADER() + ResultPage.class.getSimpleName();

    ////
    /// ui var
    //--------------------------------------------
    private ImageView   mIcon           = null;
    private TextView    mText           = null;
    private TextView    mSuggestTitleText   = null;
    private TextView    mSuggestValueText   = null;
    private TextView    mAverageValueText   = null;

    ////
    /// constructor
    //--------------------------------------------
    public ResultPage(Context context) {
        super(context);
        init();
    }

    public ResultPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    ////
    /// init
    //--------------------------------------------
    private void init(){

        //# inflate view
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.analysis_result_page, this);

        //# get views
        mIcon = view.findViewById(R.id.icon);
        mText = view.findViewById(R.id.suggest_text);
        mSuggestTitleText = view.findViewById(R.id.suggestion_total_title);
        mSuggestValueText = view.findViewById(R.id.suggestion_total_value);
        mAverageValueText = view.findViewById(R.id.average_value);
    }




    ////
    /// UI setting
    //--------------------------------------------
    public void setData(int nImageId, String strText){

        // A resource id of zero or below is treated as invalid, just like a null text, and the
        // whole call is ignored.
        if(nImageId <= 0 || null == strText){
            Log.e(TAG, "[setData] Wrong args.");
            return;
        }

        mIcon.setImageResource(nImageId);
        mText.setText(strText);
    }

    public void setSuggestData(String strTitle, String strValue, String strAverage){
        // All three strings are required; if any one of them is null, none of the three views
        // changes.
        if(null == strTitle || null == strValue || null == strAverage){
            Log.e(TAG, "[setSuggestData] Wrong args.");
            return;
        }

        mSuggestTitleText.setText(strTitle);
        mSuggestValueText.setText(strValue);
        mAverageValueText.setText(strAverage);
    }


}
