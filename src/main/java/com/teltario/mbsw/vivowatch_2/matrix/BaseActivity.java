/*
 * Base screen that wraps every subclass layout in a shared title bar with a title, a back button
 * and right-hand function buttons. onCreate installs the title_bar layout first, while
 * mContentView is still null, so the overridden setContentView hands it to the framework. Every
 * later setContentView call from a subclass is added into the activity_context container instead
 * of replacing the title bar. Subclasses must therefore call super.onCreate before their own
 * setContentView. They should also set the title before configuring the function or delete
 * buttons, because those buttons' accessibility descriptions are built from the current title
 * text.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public abstract class BaseActivity extends FragmentActivity
{
    private static final String TAG = Tag.Companion.getHEADER() + BaseActivity.class.getSimpleName();
    private TextView mTitle;
    private ImageView mBackButton,mSettingButton;
    private ViewGroup mContentView;

    public BaseActivity() { }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "VivoWatch --> onCreate("+getLocalClassName()+")");
        // Window features must be requested before any content is set, so this comes before the
        // setContentView call below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.title_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        // initView must run after the title bar layout is set, since it looks up views inside it.
        // Assigning mContentView there switches setContentView into add-to-container mode.
        initView();
        initListener();
    }

    private void initView()
    {
        mContentView = findViewById(R.id.activity_context);
        mTitle = findViewById(R.id.title);
        mBackButton = findViewById(R.id.back_button);
        mBackButton.setContentDescription(getResources().getString(R.string.return_description));
        mSettingButton = findViewById(R.id.setting_button);
    }

    protected TextView getTitleView() { return mTitle; }

    protected ImageView getBackBtn() { return mBackButton; }

    protected ImageView getSettingBtn() { return mSettingButton; }

    private void initListener()
    {
        mBackButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                // The qualified super call runs FragmentActivity's back handling directly, so a
                // subclass override of onBackPressed is not reached from this button.
                // setBackButton replaces this listener entirely.
                BaseActivity.super.onBackPressed();
            }
        });
    }

    protected void setBackButton(View.OnClickListener listerner)
    {
        mBackButton.setOnClickListener(listerner);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        LayoutInflater inflater = getLayoutInflater();
        // Inflating with a null parent drops the layout params of the XML root. The two-argument
        // overload then supplies MATCH_PARENT in both directions.
        View view = inflater.inflate(layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view)
    {
        setContentView(view, null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {

        if (params == null)
        {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // A null view is ignored and the screen is left unchanged.
        if (view != null)
        {
            view.setLayoutParams(params);
            if (getContentView() != null)
            {
                getContentView().addView(view);
            }
            else
            {
                super.setContentView(view);
            }
        }
    }

    // Kotlin's "title = ..." calls this form; the title bar shows it through setTitle(String).
    @Override
    public void setTitle(CharSequence title)
    {
        super.setTitle(title);
        // A null title becomes the text "null" here, because String.valueOf(Object) is chosen for
        // a CharSequence argument.
        setTitle(String.valueOf(title));
    }

    /**
     * Java callers passing a String bind to this overload, not the CharSequence one. The framework
     * title is then not updated; only the title bar text and its description change.
     */
    protected void setTitle(String text)
    {
        mTitle.setText(text);
        mTitle.setContentDescription(text + getResources().getString(R.string.title_description));
    }

    protected void setTitle(String text, String desc)
    {
        mTitle.setText(text);
        mTitle.setContentDescription(desc);
    }

    public ViewGroup getContentView() {
        return this.mContentView;
    }

    public void setSettingButtonEnable(int visibility, int src, View.OnClickListener listener)
    {
        // Despite the method name, this configures the delete_button view. The listener is
        // attached only when visibility is VISIBLE, so hiding the button leaves any earlier
        // listener in place.
        ImageView deleteButton = findViewById(R.id.delete_button);
        deleteButton.setImageDrawable(getResources().getDrawable(src));
        // Formats delete_button_description with the current title text, so a title set afterwards
        // is not reflected in the description.
        String deleteTitle = String.format(getString(R.string.delete_button_description), mTitle.getText().toString());
        deleteButton.setContentDescription(deleteTitle);
        deleteButton.setVisibility(visibility);
        if (visibility == View.VISIBLE) deleteButton.setOnClickListener(listener);
    }

    public void setBackButtonVisible(int visibility)
    {
        mBackButton.setVisibility(visibility);
    }

    /**
     * Takes a visibility value despite its name, so passing View.VISIBLE shows the title bar
     * again.
     */
    public void hideTitleBar(int visibility) { ((ConstraintLayout) findViewById(R.id.title_layout)).setVisibility(visibility); }

    public void setFunctionButtonEnable(int visibility, int src, boolean isImage,View.OnClickListener listener) {
        // isImage selects either the image button setting_button, where src is a drawable, or the
        // text button setting_text, where src is a string resource.
        if(isImage)
        {
            ImageView button = findViewById(R.id.setting_button);
            button.setImageDrawable(getResources().getDrawable(src));
            button.setVisibility(visibility);
            if (visibility == View.VISIBLE)
            {
                button.setOnClickListener(listener);

                // The description depends on the drawable and sometimes on the title. For example,
                // title family_share_title with component_ico_add gives
                // family_share_add_contact_description, while any other title with that icon
                // formats add_button_description with the title. A drawable matched by no branch
                // keeps its previous description.
                if(mTitle != null && mTitle.getText() != null)
                {
                    if(mTitle.getText().toString().equals(getString(R.string.woman_health_track)) && (src == R.drawable.settings))
                    {
                        button.setContentDescription(getResources().getString(R.string.setting_description));
                    }
                    else if(src == R.drawable.component_ico_add)
                    {
                        if(mTitle.getText().toString().equals(getString(R.string.family_share_title)))
                        {
                            button.setContentDescription(getString(R.string.family_share_add_contact_description));
                        }
                        else
                        {
                            String addTitle = String.format(getString(R.string.add_button_description), mTitle.getText().toString());
                            button.setContentDescription(addTitle);
                        }
                    }
                    else if(src == R.drawable.asus_vivowatch_icon_share)
                    {
                        button.setContentDescription(getString(R.string.share_information_description));
                    }
                    else if(src == R.drawable.chart_ecg_ppg){
                        button.setContentDescription(getString(R.string.switch_chart_description));
                    }
                    else if(src == R.drawable.info)
                    {
                        button.setContentDescription(getString(R.string.chart_detial_description));
                    }
                    else if(src == R.drawable.component_ico_target)
                    {
                        button.setContentDescription(getString(R.string.toolbar_title_target) + getString(R.string.toolbar_title_settings) + ", " + getString(R.string.button_description));
                    }
                    else if(src == R.drawable.ico_24_about){
                        button.setContentDescription(getString(R.string.covid19_info_title) + ", " + getString(R.string.button_description));
                    }
                }
            }
        }
        else
        {
            TextView textButton = findViewById(R.id.setting_text);
            textButton.setText(getResources().getString(src));
            textButton.setVisibility(visibility);
            // Text mode always sets the label and description; only the listener depends on
            // visibility.
            String btnTitle = getResources().getString(src) + getResources().getString(R.string.button_description);
            textButton.setContentDescription(btnTitle);
            if (visibility == View.VISIBLE) textButton.setOnClickListener(listener);
        }

    }

    /**
     * Unlike setFunctionButtonEnable, active decides the state here. True attaches the listener,
     * enables the view and tints it white. False disables the view and tints it gray, but does not
     * remove a listener set earlier.
     */
    public void setFunctionButtonEnableAndColor(int visibility, boolean active, int src, boolean isImage,View.OnClickListener listener) {
        if(isImage){
            ImageView button = findViewById(R.id.setting_button);
            button.setImageDrawable(getResources().getDrawable(src));
            button.setVisibility(visibility);
            if(active){
                button.setOnClickListener(listener);
                button.setEnabled(true);
                button.setColorFilter(getResources().getColor(R.color.white));
            }
            else {
                button.setEnabled(false);
                button.setColorFilter(getResources().getColor(R.color.gray));
            }

        }else {
            TextView textButton = findViewById(R.id.setting_text);
            textButton.setText(getResources().getString(src));
            textButton.setVisibility(visibility);
            if (active) {
                textButton.setOnClickListener(listener);
                textButton.setEnabled(true);
                textButton.setTextColor(getResources().getColor(R.color.white));
            } else {
                textButton.setEnabled(false);
                textButton.setTextColor(getResources().getColor(R.color.gray));
            }
            // Only save_text gets a spoken description, and any other label clears it to an empty
            // string. The image branch leaves the description unchanged.
            if(src == R.string.save_text){
                textButton.setContentDescription(getString(R.string.save_button_description));
            }else {
                textButton.setContentDescription("");
            }
        }
    }
}
