package com.teltario.mbsw.vivowatch_2.matrix.oobe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.matrix.more.tutorial.TutorialPageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * First screen of first use: pages through the introduction and, on finish, hands over to the
 * privacy policy in its first-use mode, which leads on to sign-in and the profile.
 */
public class Introduction extends AppCompatActivity {
    private static final int PAGE_COUNT = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar supportBar = getSupportActionBar();
        if (supportBar != null) {
            supportBar.hide();
        }
        setContentView(R.layout.activity_introduction);

        List<Fragment> fragments = new ArrayList<>();
        for (int i = 1; i <= PAGE_COUNT; i++) {
            fragments.add(TutorialPageFragment.newInstance("TutorialFragment" + i));
        }

        IntroductionPagerManager pagerManager = new IntroductionPagerManager(this) {
            @Override
            public void setTransferPage() {
                Intent intent = new Intent();
                intent.putExtra(PrivacyPolicyActivity.ENTER_PAGE_LOGIN_TAG, PrivacyPolicyActivity.ENTER_PAGE_OOBE);
                intent.setClass(Introduction.this, PrivacyPolicyActivity.class);
                startActivity(intent);
                finish();
            }
        };
        pagerManager.setViewPager(fragments, getSupportFragmentManager());
        // The pager manager leaves the button and the dots hidden; they show once the pages are in.
        pagerManager.mLinearLayout_next.setVisibility(View.VISIBLE);
        pagerManager.LinearLayout_Indicator.setVisibility(View.VISIBLE);
    }
}
