/*
 * Wires a ViewPager to a list of fragments and keeps a row of dots in step with it, with one dot
 * per fragment; the selected page's dot is at full alpha and the rest at 0.3. The page listener
 * shares currentIndex, LinearLayout_Indicator and nextView with setViewPager, which assigns them
 * after registering the listener, so it relies on no page change arriving before setViewPager
 * returns. The next icon shows only on the last page, and tapping the next area calls
 * setTransferPage, which does nothing in this class.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more.tutorial;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.common.ViewPager.ViewPagerAdapter;
import com.teltario.mbsw.vivowatch_2.libs.widget.Dot;

import java.util.List;

public class TutorialPagerManager {

    /**
     * Index of the dot currently at full alpha. It starts at 0 to match the first dot being lit in
     * setViewPager.
     */
    int currentIndex = 0;

    ViewPager pager;

    float mDotEnable = 1.0f;
    float mDotDisable = 0.3f;

    public Activity mActivity;
    LinearLayout LinearLayout_Indicator;
    LinearLayout mLinearLayout_next;
    ImageView nextView;

    public TutorialPagerManager(Activity activity) {
        this.mActivity = activity;
    }

    public void setViewPager(final List<Fragment> fragments, FragmentManager supportFragmentManager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(supportFragmentManager, fragments);
        pager = mActivity.findViewById(R.id.viewpager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.i("onPageSelected:  ", String.valueOf(position) + " fragments.size(): " + fragments.size());
                // The previous dot is dimmed before the new one is lit, so when position equals
                // currentIndex the dot still ends at full alpha.
                LinearLayout_Indicator.getChildAt(currentIndex).setAlpha(mDotDisable);
                LinearLayout_Indicator.getChildAt(position).setAlpha(mDotEnable);
                // With 7 fragments and position 2, the description format receives 3 and 7,
                // because positions count from 0.
                LinearLayout_Indicator.setContentDescription(String.format(
                        mActivity.getResources().getString(R.string.indicator_description),
                        position+1, fragments.size()));

                //Set the last page with button
                nextView.setVisibility(View.GONE);
                // With 7 fragments, for example, the icon is shown only at position 6. It is
                // hidden first, so leaving the last page hides it again.
                if (position == fragments.size() - 1) {
                    nextView.setVisibility(View.VISIBLE);
                }
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        LinearLayout_Indicator = mActivity.findViewById(R.id.LinearLayout_Indicator);
        LinearLayout_Indicator.setContentDescription(String.format(
                mActivity.getResources().getString(R.string.indicator_description),
                1, fragments.size()));
        // The width is 50 pixels, since LayoutParams take raw pixels. With a 5-pixel left margin
        // on every dot after the first, 3 dots span 50+55+55 = 160 pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(50, LinearLayout.LayoutParams.WRAP_CONTENT);

        // add Dot to ContentLayout
        for (int i = 0; i < fragments.size(); i++) {
            Dot dot = new Dot(mActivity);
            dot.changeColor(Color.WHITE);
            dot.setAlpha(mDotDisable);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(params);
            if (i != 0)
                dotParams.leftMargin = 5;
            dot.setLayoutParams(dotParams);
            LinearLayout_Indicator.addView(dot);
        }

        // contentLayout set first dot enable show 100%
        LinearLayout_Indicator.getChildAt(0).setAlpha(mDotEnable);


        // TutorialPage next View
        nextView = mActivity.findViewById(R.id.next_View_icon);
        mLinearLayout_next = (LinearLayout) mActivity.findViewById(R.id.LinearLayout_next);
        mLinearLayout_next.setContentDescription(
                mActivity.getResources().getString(R.string.button_finish) +
                mActivity.getResources().getString(R.string.button_description));
        mLinearLayout_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTransferPage();
            }
        });
    }

    public void setTransferPage(){

    }

}
