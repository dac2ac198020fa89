/*
 * Provides the account sign-in screen reached from the backup flow. The log-in button captures the
 * typed account and password and runs the account manager's sign-in on a new thread behind a
 * progress mask. On success it stores the customer id, ticket and account in UserConfigs, then
 * opens the privacy policy page tagged as a backup login. On failure it shows a network or
 * invalid-credentials message. Sign-up and forgot-password open web pages in a browser, and skip
 * opens the privacy policy page untagged.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more.backup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.account.AsusAccountManager;
import com.teltario.mbsw.vivowatch_2.account.WSLoginResponseInfo;
import com.teltario.mbsw.vivowatch_2.account.WSResultCode;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.matrix.oobe.PrivacyPolicy;
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager.DefaultProgressMask;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;

public class BackupLoginPage extends AppCompatActivity {
    private final String LOG_TAG = BackupLoginPage.class.getSimpleName();
    private ImageView mLogo = null;
    private TextView mTitleText = null;
    private TextView mSignUpButton = null;
    private TextView mHaveAccountText = null;
    private TextView mLogInButton = null;
    private TextView mForgetPasswordText = null;
    private TextView mSkipButton = null;
    private EditText mEditAccount;
    private EditText mEditTextCypher;
    private LinearLayout mFacebookLayout;
    private LinearLayout mGoogleLayout;
    private LinearLayout mQQLayout;
    private LinearLayout mWeChatLayout;
    /**
     * Kept so the background sign-in thread and SignInFinishedTask can reach the context,
     * resources and runOnUiThread.
     */
    private Activity mActivity = null;
    private DefaultProgressMask mProgressMask;
    /**
     * Credentials captured from the edit fields at the moment log-in is tapped.
     */
    String mUserAccount = "";
    String mUserPassWord = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar aBar = getSupportActionBar();
        if(aBar != null) {
            aBar.hide();
        }
        if (Build.VERSION.SDK_INT >= 21) {
            int c = 0xFF_000000;
            getWindow().setStatusBarColor(c);
        }
        setContentView(R.layout.activity_backup_login);
        mActivity = this;
        mLogo = (ImageView) findViewById(R.id.logo);
        // The logo's background must be an AnimationDrawable in the layout, or this cast throws.
        AnimationDrawable logoAnimation= (AnimationDrawable) mLogo.getBackground();
        logoAnimation.start();
        mTitleText = (TextView)findViewById(R.id.title_text);
        mSignUpButton = (TextView)findViewById(R.id.sign_up_button);
        mHaveAccountText = (TextView)findViewById(R.id.have_account_text);
        mLogInButton = (TextView)findViewById(R.id.log_in_button);
        mForgetPasswordText = (TextView)findViewById(R.id.forget_password_text);
        mSkipButton = (TextView)findViewById(R.id.skip_button);
        mEditAccount = (EditText)findViewById(R.id.editTextAccount);
        mEditTextCypher = (EditText)findViewById(R.id.editTextCypher);

        mFacebookLayout = (LinearLayout)findViewById(R.id.layout_facebook);
        mGoogleLayout = (LinearLayout)findViewById(R.id.layout_google);
        mQQLayout = (LinearLayout)findViewById(R.id.layout_google);
        mWeChatLayout = (LinearLayout)findViewById(R.id.layout_google);
        // Adds the underline flag while keeping the text's existing paint flags.
        mForgetPasswordText.setPaintFlags(mForgetPasswordText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://account.vendor.example/signup.aspx?lang=en-us");
                Intent signUpIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(signUpIntent);
            }
        });
        mLogInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserAccount = mEditAccount.getText().toString();
                mUserPassWord = mEditTextCypher.getText().toString();
                // A new mask is built on each tap, before startSignInProcess, which shows and
                // later hides it.
                mProgressMask = new DefaultProgressMask(mActivity, SerialTaskManager.getInstance());
                startSignInProcess(AsusAccountManager.SSO_TYPE.ASUS, mUserAccount, mUserPassWord);

            }
        });
        mForgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://account.vendor.example/forgot.aspx"));
                startActivity(intent);

            }
        });
        mFacebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mGoogleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mQQLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mWeChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy policy page without the login extra and finishes, so back does
                // not return to this screen.
                Intent intent = new Intent();
                intent.setClass(v.getContext(), PrivacyPolicy.class);
                startActivity(intent);
                finish();
            }
        });
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
    }


    private void startSignInProcess(final AsusAccountManager.SSO_TYPE ssoType, final String strAccount, final String strPassword) {
        // An empty account or password returns without showing the mask or contacting the server.
        if (strAccount.equals("") || strAccount == null || strPassword.equals("") || strPassword == null)
            return;
        mProgressMask.showProgressMask();
        // The sign-in request runs off the UI thread, and results are handed back through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WSLoginResponseInfo loginInfo = AsusAccountManager.instance(mActivity).signIn(ssoType,strAccount, strPassword);
                if (loginInfo.getResultCode() == WSResultCode.SUCCESS) {
                    // A successful sign-in of the account type is always accepted, while other SSO
                    // types also need a non-empty login in the returned info.
                    if (ssoType == AsusAccountManager.SSO_TYPE.ASUS || !loginInfo.getInfo().login.equals("")) {
                        UserConfigs uc = UserConfigs.getInstance(mActivity);
                        uc.setUserCusId(loginInfo.getInfo().cus_id);
                        uc.setUserTicket(loginInfo.getInfo().ticket);
                        uc.setUserAccount(strAccount);
                        mActivity.runOnUiThread(new SignInFinishedTask(true, loginInfo.getInfo().cus_id));
                    }
                } else if (loginInfo.getResultCode() == WSResultCode.SSO_UNREGISTERED) {
                } else {
                    String errorMessage;
                    // Timeout, no-network and exception codes map to the network error text, and
                    // any other failure maps to the invalid-login text.
                    if (loginInfo.getResultCode() == WSResultCode.ACCESS_NETWORK_TIMEOUT ||
                            loginInfo.getResultCode() == WSResultCode.NO_NETWORK_ERROR ||
                            loginInfo.getResultCode() == WSResultCode.EXCEPTION)
                        errorMessage = mActivity.getResources().getString(R.string.login_failed_error_network);
                    else
                        errorMessage = mActivity.getResources().getString(R.string.login_failed_error_invalid);
                    mActivity.runOnUiThread(new SignInFinishedTask(false, errorMessage));
                }

            }
        }).start();
    }
    /**
     * Runs on the UI thread after sign-in. The second argument is the customer id on success and
     * the error message on failure, and the failure toast shows it.
     */
    private class SignInFinishedTask implements Runnable {
        private boolean m_bSuccess = false;
        private String m_cusId = "";
        public SignInFinishedTask(boolean bSuccess, String cus_id) {
            m_bSuccess = bSuccess;
            m_cusId = cus_id;
        }

        @Override
        public void run() {
            // The mask is hidden only while the activity is not finishing.
            if (!mActivity.isFinishing())
                mProgressMask.hideProgressMask();
            if (m_bSuccess) {
                Toast.makeText(mActivity, "Success", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                // Tags the privacy policy page with where it was entered from, unlike the skip
                // path, which sends no tag.
                intent.putExtra(PrivacyPolicy.ENTER_PAGE_LOGIN_TAG, PrivacyPolicy.ENTER_PAGE_LOGIN_BACKUP);
                intent.setClass(mActivity, PrivacyPolicy.class);
                startActivity(intent);
                finish();

            } else {
                Toast.makeText(mActivity, m_cusId, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
