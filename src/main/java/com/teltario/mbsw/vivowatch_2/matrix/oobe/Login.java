/*
 * Signs a user in with an account name and password typed on the screen. On success it saves the
 * customer id, ticket and account name in UserConfigs and moves on to PrivacyPolicy. The login
 * button copies the fields into mUserAccount and mUserPassWord, creates a progress mask and calls
 * startSignInProcess. That method does the sign-in on a new background thread and hands the
 * outcome to SignInFinishedTask on the UI thread. Sign-up and forgot-password open web pages
 * through ACTION_VIEW, and skip goes straight to PrivacyPolicy without signing in.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.MainThread;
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
import com.teltario.mbsw.vivowatch_2.libs.task.MultipleTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager.DefaultProgressMask;

public class Login extends AppCompatActivity {

    private final String TAG = "Login";

    private ImageView mLogo = null;
    private TextView mTitleText = null;
    private TextView mSignUpButton;
    private TextView mHaveAccountText = null;
    private TextView mLogInButton;
    private TextView mForgetPasswordText;
    private TextView mSkipButton;

    /**
     * Holds this activity so the worker thread and SignInFinishedTask can reach its resources,
     * runOnUiThread and isFinishing.
     */
    private Activity mActivity = null;

    private EditText mEditAccount;
    private EditText mEditTextCypher;

    private LinearLayout mFacebookLayout;
    private LinearLayout mGoogleLayout;
    private LinearLayout mQQLayout;
    private LinearLayout mWeChatLayout;

    /**
     * Overwritten with the field text on each login click and passed to startSignInProcess as
     * arguments.
     */
    String mUserAccount = "";
    String mUserPassWord = "";

    /**
     * Created anew on each login click before startSignInProcess shows it, so the mask that
     * SignInFinishedTask hides belongs to the latest attempt.
     */
    private DefaultProgressMask mProgressMask;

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
        setContentView(R.layout.activity_backup_login);
        mActivity = this;

        mLogo = (ImageView)findViewById(R.id.logo);
        // The logo's background must be an AnimationDrawable or this cast throws. start() runs its
        // frames from the moment the screen is created.
        AnimationDrawable logoAnimation = (AnimationDrawable) mLogo.getBackground();
        logoAnimation.start();
        mTitleText = (TextView)findViewById(R.id.title_text);
        mSignUpButton = (TextView)findViewById(R.id.sign_up_button);
        mHaveAccountText = (TextView)findViewById(R.id.have_account_text);
        mLogInButton = (TextView)findViewById(R.id.log_in_button);
        mForgetPasswordText = (TextView)findViewById(R.id.forget_password_text);
        // OR-ing keeps the text view's existing paint flags and only adds underlining.
        mForgetPasswordText.setPaintFlags(mForgetPasswordText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mSkipButton = (TextView)findViewById(R.id.skip_button);

        mEditAccount = (EditText)findViewById(R.id.editTextAccount);
        mEditTextCypher =(EditText)findViewById(R.id.editTextCypher);
        mFacebookLayout = (LinearLayout)findViewById(R.id.layout_facebook);
        mGoogleLayout = (LinearLayout)findViewById(R.id.layout_google);
        mQQLayout = (LinearLayout)findViewById(R.id.layout_google);
        mWeChatLayout = (LinearLayout)findViewById(R.id.layout_google);

        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up happens in whatever app handles ACTION_VIEW. This screen gets nothing
                // back, so the user returns and logs in by hand.
                Uri uri = Uri.parse("https://account.vendor.example/signup.aspx?lang=en-us");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        mLogInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mUserAccount = mEditAccount.getText().toString();
                mUserPassWord = mEditTextCypher.getText().toString();
                // The mask is built here instead of in onCreate, so each attempt gets its own.
                mProgressMask = new DefaultProgressMask(mActivity, null);
                startSignInProcess( AsusAccountManager.SSO_TYPE.ASUS,mUserAccount,mUserPassWord);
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


        // Skip bypasses sign-in completely, and finish() keeps Login off the back stack.
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), PrivacyPolicy.class);
                startActivity(intent);
                finish();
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


    private void loginTask (final Context context , final String strAccount ,final String strPassword){
        if(strAccount.equals("") || strAccount == null
            || strPassword.equals("") || strPassword == null){
        }else{

            NormalWork work = new NormalWork(context) {
                @Override
                public Object doInBackground() {

                    return AsusAccountManager.instance(context).signIn(AsusAccountManager.SSO_TYPE.ASUS, strAccount, strPassword);
                }
                    @MainThread
                    @Override
                    public void onPostExecute(final Object bResult) {
                        super.onPostExecute(bResult);
                        if ((boolean)bResult){
                            Toast.makeText(context, "" , Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.setClass(context, PrivacyPolicy.class);
                            startActivity(intent);

                            finish();
                        }

            }};
            MultipleTaskManager.getInstance().execute(work);
        }

    }

    /**
     * With an empty account or password this returns at once: no mask, no thread and no message.
     */
    private void startSignInProcess(final  AsusAccountManager.SSO_TYPE ssoType, final String strAccount , final String strPassword){
        if(strAccount.equals("") || strAccount == null
                || strPassword.equals("") || strPassword == null){
        }else{

            mProgressMask.showProgressMask();
            // signIn returns its result directly, so it is called on a separate thread. Every view
            // change is sent back through mActivity.runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WSLoginResponseInfo accountInfo = AsusAccountManager.instance(mActivity).signIn(ssoType, strAccount, strPassword);
                    if (accountInfo.getResultCode() == WSResultCode.SUCCESS) {
                        // For SSO types other than the one the login button passes, an empty login
                        // name in the reply ends the thread here, before anything is saved and
                        // before any task is posted.
                        if (ssoType != AsusAccountManager.SSO_TYPE.ASUS) {
                            if (accountInfo.getInfo().login.equals("")) {
                                return;
                            }
                        }
                        // The customer id, ticket and typed account are stored before the success
                        // task is posted, so they are already saved when PrivacyPolicy opens.
                        UserConfigs UserCache = UserConfigs.getInstance(mActivity);
                        UserCache.setUserCusId(accountInfo.getInfo().cus_id);
                        UserCache.setUserTicket(accountInfo.getInfo().ticket);
                        UserCache.setUserAccount(strAccount);

                        // On success the second argument is the customer id. SignInFinishedTask
                        // shows that argument only on failure, so the id is never displayed.
                        Runnable runnable = new SignInFinishedTask(true, accountInfo.getInfo().cus_id);

                        mActivity.runOnUiThread(runnable);
                    }
                    else if (accountInfo.getResultCode() == WSResultCode.SSO_UNREGISTERED) {

                    }
                    else {
                        String strMessage;
                        // Timeout, no-network and exception codes get the network-error text. Any
                        // other code besides SUCCESS and SSO_UNREGISTERED gets the invalid-login
                        // text.
                        if (accountInfo.getResultCode() == WSResultCode.ACCESS_NETWORK_TIMEOUT
                                || accountInfo.getResultCode() == WSResultCode.NO_NETWORK_ERROR
                                || accountInfo.getResultCode() == WSResultCode.EXCEPTION){
                            strMessage = mActivity.getResources().getString(R.string.login_failed_error_network);
                        }
                        else {
                            strMessage = mActivity.getResources().getString(R.string.login_failed_error_invalid);
                        }
                        SignInFinishedTask runnable = new SignInFinishedTask(false, strMessage);

                        mActivity.runOnUiThread(runnable);
                    }

                }
            }).start();
        }
    }

    /**
     * Runs on the UI thread after a sign-in attempt. Its second field is the customer id on
     * success and the localized error message on failure.
     */
    private class SignInFinishedTask implements Runnable {
        private boolean m_bSuccess = false;
        private String m_cusId = "";

        public SignInFinishedTask(boolean success, String cusId){
            m_bSuccess= success;
            m_cusId = cusId;
        }

        @MainThread
        public void run() {

            // isFinishing skips hiding the mask when the activity is already closing.
            if (!mActivity.isFinishing())
            {
                mProgressMask.hideProgressMask();
            }


            // On success it shows a short toast, opens PrivacyPolicy and finishes Login, so back
            // from the policy screen does not return to the sign-in form.
            if(m_bSuccess)
            {
                Toast.makeText(mActivity , "Success" , Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                intent.setClass(mActivity, PrivacyPolicy.class);
                startActivity(intent);
                finish();
            }else {
                // On failure m_cusId holds the message built by the worker thread, so the user
                // sees the network or invalid-login text.
                Toast.makeText(mActivity , m_cusId , Toast.LENGTH_SHORT).show();
            }

        }
    }

}
