/*
 * A composite row view that inflates its own layout and shows a type icon, an instruction line, a
 * grid progress bar and a finish icon. Both constructors call initDefaultSetting first, so the
 * child views are bound before any setter touches them. The XML constructor then reads three
 * styled attributes (icon, text, progress) and routes them through the public setters. setProgress
 * keeps the finish icon in step with the bar: it is hidden while progress is below max and shown
 * once progress reaches max.
 */
package com.teltario.mbsw.vivowatch_2.matrix.analysis;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.widget.GridProgressBar;

public class CheckItem extends ConstraintLayout {

    ////
    /// global var
    //--------------------------------------------
    private static final String TAG = CheckItem.class.getSimpleName();

    /**
     * Separates the two parts of the progress attribute; for example "3/7" gives progress 3 with a
     * max of 7.
     */
    private static final String ATTR_PROGRESS_SEPARATOR = "/";

    ////
    /// ui var
    //--------------------------------------------
    private View        mBgView         = null;
    private ImageView   mTypeImage      = null;
    private GridProgressBar mProgressBar    = null;
    private TextView    mInstructionText= null;
    private ImageView   mFinishImage    = null;



    ////
    /// constructor
    //--------------------------------------------
    public CheckItem(Context context) {
        super(context);
        initDefaultSetting();
    }

    public CheckItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before attribute parsing, because each setter below dereferences the
        // bound child views.
        initDefaultSetting();

        //# parse attrs.
        TypedArray array = getContext()
                .obtainStyledAttributes(attrs, R.styleable.CheckItem);

        //# get type (icon).
        int nId = array.getResourceId(0, -1);
        // -1 is the fallback when the attribute is absent, so the layout's default icon stays in
        // place.
        if(-1 != nId) setTypeImage(nId);

        //# get instruction text.
        String strInstructionText = array.getString(1);
        if(null != strInstructionText) setInstructionText(strInstructionText);

        //# get progress
        String strProgress = array.getString(2);
        if(null != strProgress){

            //# set default value
            int nProgress   = 0;
            // These defaults cover missing parts; for example "4" alone gives progress 4 of 7.
            int nMax        = 7;

            try{
                //# parse
                String[] strProgressSet = strProgress.split(ATTR_PROGRESS_SEPARATOR);
                // A part that is not a number throws here, and the catch below skips both setMax
                // and setProgress, which leaves the bar unchanged.
                if(strProgressSet.length >= 1 && null != strProgressSet[0]) nProgress = Integer.parseInt(strProgressSet[0]);
                if(strProgressSet.length >= 2 && null != strProgressSet[1]) nMax = Integer.parseInt(strProgressSet[1]);

                //# assign progress value
                mProgressBar.setMax(nMax);
                setProgress(nProgress);
            }catch(Exception exception){
                Log.e(TAG, "[AnalyCheckItem] AttributeFormatEx: " + exception.toString());
            }

        }

        // The TypedArray is recycled after the last read and is not used again.
        array.recycle();
    }

    ////
    /// init
    //--------------------------------------------
    private void initDefaultSetting(){

        //# inflate view
        LayoutInflater.from(getContext())
                .inflate(R.layout.analysis_check_item, this);

        //# get views
        mBgView = findViewById(R.id.bg_view);
        mTypeImage = findViewById(R.id.type_image);
        mProgressBar = findViewById(R.id.progress_bar);
        mInstructionText = findViewById(R.id.instruction_text);
        mFinishImage = findViewById(R.id.finish_image);

        //# init UIs
        mFinishImage.setVisibility(View.INVISIBLE);
    }





    ////
    /// UI setting
    //--------------------------------------------
    public void setTypeImage(int resId){
        mTypeImage.setImageResource(resId);
    }

    public void setInstructionText(String strInstructionText){
        if(null == strInstructionText) return;
        mInstructionText.setText(strInstructionText);
    }

    public int getMaxProgress(){
        return mProgressBar.getMax();
    }

    public int getProgress(){
        return mProgressBar.getProgress();
    }

    public void setProgress(int nProgress){
        // Negative values are ignored, leaving both the bar and the finish icon as they were.
        if(0 > nProgress) return;

        mProgressBar.setProgress(nProgress);

        // This compares the raw argument; with a max of 7, a progress of 6 hides the finish icon
        // and a progress of 7 or more shows it.
        if(nProgress < mProgressBar.getMax()){
            mFinishImage.setVisibility(View.INVISIBLE);
        }else {
            mFinishImage.setVisibility(View.VISIBLE);
        }
    }



}
