/*
 * Builds an introduction ViewPager with a row of indicator dots and a skip/finish button, using
 * views from the given Activity. setViewPager sets the adapter and creates one dot per fragment.
 * It also shares currentIndex between the page-change listener and the next button. The button
 * only asks for the next page; onPageSelected then moves the enabled dot, updates the
 * accessibility text and stores the new index. On the last page the button calls setTransferPage,
 * which has an empty body here and can be overridden. An inner zoom-out transformer scales and
 * fades pages by scroll position.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.common.ViewPager.ViewPagerAdapter;
import com.teltario.mbsw.vivowatch_2.libs.widget.Dot;

import java.util.List;

public class IntroductionPagerManager {
    public Activity mActivity;

    TextView nextView;
    LinearLayout LinearLayout_Indicator;
    LinearLayout mLinearLayout_next;
    ViewPager pager;
    /**
     * Index of the page whose dot is enabled; only onPageSelected writes it, so a next-button
     * press changes it once the pager reports the new page.
     */
    int currentIndex = 0;
    /**
     * Alpha values for the highlighted and dimmed dots; at setup only the first dot gets the full
     * value.
     */
    float mDotEnable = 1f;
    float mDotDisable = 0.3f;

    public IntroductionPagerManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Needs at least one fragment, because dot 0 is read after the loop. Call it after the
     * activity's layout is set so that findViewById finds the views. The indicator row and next
     * button are left invisible at the end, so the caller has to show them.
     */
    public void setViewPager(List<Fragment> fragments, FragmentManager fragmentManager){

        ViewPagerAdapter adapter = new ViewPagerAdapter(fragmentManager, fragments);

        pager = (ViewPager) mActivity.findViewById(R.id.viewpager);
        pager.setAdapter(adapter);
        // The listener uses LinearLayout_Indicator and nextView, which are assigned further down.
        // It depends on no selection being reported before they are set.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                Log.i("onPageSelected:  ", String.valueOf(index));

                LinearLayout_Indicator.getChildAt(currentIndex).setEnabled(false);
                LinearLayout_Indicator.getChildAt(index).setEnabled(true);

                // Example: with four fragments, selecting index 1 fills the indicator description
                // with 2 and 4.
                LinearLayout_Indicator.setContentDescription(
                        String.format(
                                mActivity.getResources().getString(R.string.indicator_description),
                                (index + 1),
                                fragments.size()
                        )
                );

                // Resets to the skip label each time and switches to finish only on the last page,
                // so swiping back from the end brings skip back.
                nextView.setText(mActivity.getString(R.string.introduction_skip));

                if (index == fragments.size() - 1) {
                    nextView.setText(mActivity.getString(R.string.introduction_finish));
                }

                currentIndex = index;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        LinearLayout_Indicator = mActivity.findViewById(R.id.LinearLayout_Indicator);
        LinearLayout_Indicator.setContentDescription(
                    String.format(
                            mActivity.getResources().getString(R.string.indicator_description),
                            1,
                            fragments.size()
                    )
                );

        // Each dot is 50 px wide, and each dot after the first gets a 5 px left gap.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(50,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < fragments.size(); i++) {
            Dot dot = new Dot(mActivity);
            dot.changeColor(0xFFFFFFFF);

            dot.setAlpha(mDotDisable);

            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(layoutParams);
            if (i != 0) {
                dotParams.leftMargin = 5;
            }
            // 为小圆点设置属性
            dot.setLayoutParams(dotParams);
            // 将该小圆点，添加到装点的容器中
            LinearLayout_Indicator.addView(dot);
        }
        LinearLayout_Indicator.getChildAt(0).setAlpha(mDotEnable);

        nextView = (TextView) mActivity.findViewById(R.id.next_View);
        mLinearLayout_next = mActivity.findViewById(R.id.LinearLayout_next);
        mLinearLayout_next.setContentDescription(mActivity.getResources().getString(R.string.button_next)
                + mActivity.getResources().getString(R.string.button_description));
        mLinearLayout_next.setOnClickListener(v -> {
            LinearLayout_Indicator.getChildAt(currentIndex).setEnabled(false);
            // Example with four pages: at index 2, which is size minus 2, the label becomes finish
            // and the pager moves to index 3. Pressing again at index 3 calls setTransferPage.
            if (currentIndex != fragments.size() - 1) {
                LinearLayout_Indicator.getChildAt(currentIndex + 1).setEnabled(true);

                if (currentIndex != fragments.size() -2) {
                    nextView.setText(mActivity.getString(R.string.introduction_skip));
                } else {
                    nextView.setText(mActivity.getString(R.string.introduction_finish));
                }
                pager.setCurrentItem(currentIndex + 1, true);

            } else {
                setTransferPage();
            }
        });



        mLinearLayout_next.setVisibility(View.INVISIBLE);
        LinearLayout_Indicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Hook run when next is pressed on the last page.
     */
    public void setTransferPage(){

    }

    /**
     * Scales pages within one page width of the centre between 0.85 and 1 and fades them between
     * 0.5 and 1; pages farther out get zero alpha.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Example at position 0.1: scaleFactor is 0.9 and alpha is 0.5 + (0.05 / 0.15) *
                // 0.5, about 0.67. From position 0.15 outward the scale stays at 0.85 and the
                // alpha at 0.5.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // The shift pulls the shrunken page back toward the centre, so its gap to the next
                // page does not grow as it scales.
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

}
