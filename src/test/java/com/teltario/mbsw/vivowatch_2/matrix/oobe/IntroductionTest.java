/*
 * Pages through the introduction to its end and follows the hand-over. The final next click starts
 * PrivacyPolicyActivity with ENTER_PAGE_OOBE under its entry tag and finishes the introduction.
 * Declining the policy from there still leads on to SetProfileActivity.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.matrix.more.SetProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroductionTest {

    @Test
    public void lastPageHandsOverToThePrivacyPolicyOfFirstUse() {
        Introduction activity = Robolectric.buildActivity(Introduction.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The loop makes one click per page, with the count read from the adapter rather than
        // hard-coded. Starting on page 0, pages − 1 clicks reach the last page and the final click
        // goes past it.
        int pages = pager.getAdapter().getCount();
        for (int i = 0; i < pages; i++) {
            activity.findViewById(R.id.LinearLayout_next).performClick();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PrivacyPolicyActivity.ENTER_PAGE_OOBE,
                next.getStringExtra(PrivacyPolicyActivity.ENTER_PAGE_LOGIN_TAG));
        assertTrue(activity.isFinishing());

        // The intent the introduction produced is passed in, so the policy page sees the same
        // entry tag.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        policy.findViewById(R.id.notAgree_button).performClick();
        assertEquals(SetProfileActivity.class.getName(),
                shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
    }
}
