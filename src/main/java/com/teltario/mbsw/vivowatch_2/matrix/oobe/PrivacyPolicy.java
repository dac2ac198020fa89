/*
 * Shows the privacy policy and routes the user by whether they accept it. The extra under
 * ENTER_PAGE_LOGIN_TAG, read once in onCreate, decides where agreeing leads: BackupPage for
 * ENTER_PAGE_LOGIN_BACKUP and UserActivity for anything else. Declining, the back icon and the
 * back key all open Login and finish this screen.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.matrix.UserActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.backup.BackupPage;

public class PrivacyPolicy extends AppCompatActivity {
    /**
     * Callers put ENTER_PAGE_LOGIN_BACKUP or ENTER_PAGE_LOGIN_NORMAL under this key in the intent
     * extras. Only the backup value changes the route.
     */
    public static String ENTER_PAGE_LOGIN_TAG = "enterPageLogin_Tag";
    public static String ENTER_PAGE_LOGIN_NORMAL = "enterPageLogin_Normal";
    public static String ENTER_PAGE_LOGIN_BACKUP = "enterPageLogin_backup";

    private final String TAG = "PriPolicy";

    private TextView mAgreeButton = null;
    private TextView mNotAgreeButton = null;
    private ImageView mBackBtn = null;


    /**
     * Stays as the normal route when the intent has no extras; getString's default also covers a
     * bundle without the key.
     */
    String mEnterPage = ENTER_PAGE_LOGIN_NORMAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        if (null != ab) {
            ab.hide();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        setContentView(R.layout.activity_privacy_policy);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            mEnterPage = bundle.getString(ENTER_PAGE_LOGIN_TAG, ENTER_PAGE_LOGIN_NORMAL);
        }

        mBackBtn = (ImageView)findViewById(R.id.imageView_back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mAgreeButton = (TextView)findViewById(R.id.agree_button);
        mAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // equals matches only the exact backup string. Any other value, including an
                // unknown one, is treated as normal and opens UserActivity.
                if(mEnterPage.equals(ENTER_PAGE_LOGIN_BACKUP)){

                    Intent intent = new Intent();
                    intent.setClass(v.getContext(), BackupPage.class);
                    startActivity(intent);

                }else{

                    Intent intent = new Intent();
                    intent.setClass(v.getContext() , UserActivity.class);
                    startActivity(intent);

                }


                // finish() runs after either branch, so the policy screen is not left under the
                // next page.
                finish();
            }
        });

        mNotAgreeButton = (TextView)findViewById(R.id.notAgree_button);
        // setFlags replaces all paint flags with underline alone; it does not add underline to the
        // existing flags.
        mNotAgreeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mNotAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both branches do the same thing, so declining opens Login whatever the entry
                // route.
                if(mEnterPage.equals(ENTER_PAGE_LOGIN_BACKUP)){

                    Intent intent = new Intent();
                    intent.setClass(v.getContext(), Login.class);
                    startActivity(intent);
                    finish();

                }else{

                    Intent intent = new Intent();
                    intent.setClass(v.getContext() , Login.class);
                    startActivity(intent);
                    finish();

                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back opens Login instead of returning to the previous activity, and the back icon calls this
     * too. If Login cannot be started, the error is logged and the screen stays open.
     */
    @Override
    public void onBackPressed() {
        try{
            Intent intent = new Intent();
            intent.setClass(this , Login.class);
            startActivity(intent);
            finish();
        }catch(Exception ex){
            LogHelper.e(TAG, "[onBackPressed] ex: " + ex.toString());
        }
    }
}
