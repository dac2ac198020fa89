/*
 * Family-share hub screen that shows the user's stored profile image and a two-tab area with the
 * friends list and the authorization list. It also holds entries that open the user's own summary
 * or the add-contact form. While the screen is in front it keeps flagIsFamilyShare set on the
 * Watch02BleAPI singleton, setting it again in onResume and clearing it in onPause. The extra keys
 * and type values declared here are the ones FamilyAddAccountActivity and SummaryActivity are
 * launched with.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.common.GetPhoto;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabHostBase;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabInfo;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;

public class FamilyShareActivity extends BaseActivity {
    private static final String TAG = Tag.Companion.getHEADER() + FamilyShareActivity.class.getSimpleName();
    private TextView mMyRecordButton;
    private ImageView mIconRight, mFamilyImage;
    private ConstraintLayout mConstraintLayoutTodayRecord;
    private final GetPhoto mGetPhoto = new GetPhoto(this);
    private ArrayList<TabInfo> tabInfoList = new ArrayList<>();

    public static final String CUSID = "cusid";
    public static final String ACCOUNT = "account";
    public static final String NICKNAME = "nickname";
    public static final String IMAGE_URL = "image_url";
    public static final String IMAGE_PATH = "image_path";
    public static final String PERSONAL_DATA = "personal_data";
    public static final String TYPE = "type";
    /**
     * MY_SUMMARY and ADD_ACCOUNT share the value 1. They are told apart only by which activity
     * receives the TYPE extra.
     */
    public static final int MY_SUMMARY = 1;
    public static final int PERSONAL_SUMMARY = 2;
    public static final int ADD_ACCOUNT = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        setContentView(R.layout.activity_family_share);

        // The title must be set before initListener, because setFunctionButtonEnable takes the add
        // button's description from the title. family_share_title with component_ico_add gives
        // family_share_add_contact_description.
        setTitle(getString(R.string.family_share_title));
        initView();
        initListener();
    }

    private void initView() {
        mMyRecordButton = findViewById(R.id.my_record_button);
        mIconRight = findViewById(R.id.icon_right);
        mFamilyImage = findViewById(R.id.family_image);
        mConstraintLayoutTodayRecord = findViewById(R.id.constraint_layout_today_record);
        mConstraintLayoutTodayRecord.setContentDescription(getString(R.string.family_share_today_record_description));
        // A missing image is only logged, and the layout's own image stays in place.
        Bitmap bitmap = mGetPhoto.loadImage(this,"HealthConnectUserImage.jpg");
        if(bitmap == null)
        {
            Log.d(TAG, "[initView] UserImage not found.");
        }
        else
        {
            mFamilyImage.setImageBitmap(bitmap);
        }

        Watch02BleAPI.getInstance().flagIsFamilyShare = true;

        // Cleared first so the list holds exactly these two tabs. setTabHost then stores the same
        // list back into tabInfoList.
        tabInfoList.clear();
        tabInfoList.add(new TabInfo("tab1",getString(R.string.friends_list), FriendListFragment.class));
        tabInfoList.add(new TabInfo("tab2",getString(R.string.authorization_list), AuthorizationListFragment.class));

        setTabHost(tabInfoList,"fragmentDiary");
    }

    private void initListener() {
        // Login state is read only here, during onCreate. Logging in while this screen exists does
        // not enable the add button until the activity is created again.
        if(!UserConfigs.getInstance().getAppIsLogin())
        {
            // When logged out, the add icon is shown gray and disabled, with a listener that does
            // nothing.
            setFunctionButtonEnableAndColor(View.VISIBLE,false, R.drawable.component_ico_add, true, new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
        }
        else
        {
            setFunctionButtonEnable(View.VISIBLE, R.drawable.component_ico_add, true, new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra(TYPE,ADD_ACCOUNT);
                    intent.setClass(v.getContext(),FamilyAddAccountActivity.class);
                    FamilyShareActivity.this.startActivity(intent);
                }
            });
        }
        // The record button and the right-hand icon both open the same summary screen with TYPE
        // set to MY_SUMMARY.
        mMyRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FamilyShareActivity.this, SummaryActivity.class);
                intent.putExtra(TYPE,MY_SUMMARY);
                startActivity(intent);
            }
        });
        mIconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FamilyShareActivity.this, SummaryActivity.class);
                intent.putExtra(TYPE, MY_SUMMARY);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume because onPause clears it whenever another screen comes to the
        // front.
        Watch02BleAPI.getInstance().flagIsFamilyShare = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Watch02BleAPI.getInstance().flagIsFamilyShare = false;
    }

    /**
     * Replaces tabInfoList with the given list. Each call commits a TabHostBase fragment that
     * replaces any fragment in tab_container, under the given tag.
     */
    protected void setTabHost(ArrayList<TabInfo> tabList,String tag) {
        tabInfoList = tabList;
        TabHostBase mTabHost;
        FragmentManager mFragmentManager;

        mTabHost = new TabHostBase(tabInfoList);
        mFragmentManager = this.getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.tab_container, mTabHost, tag);
        mFragmentTransaction.commit();

    }
}
