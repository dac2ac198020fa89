/*
 * Form screen for adding a family-share contact by account and nickname. onCreate reads a type, an
 * account and a nickname from the intent extras, using the keys defined in FamilyShareActivity,
 * and the type decides the mode. ADD_ACCOUNT shows an editable, focused account field with the
 * keyboard up. Any other type shows the given account read-only with the nickname prefilled. In
 * add mode the deliver button checks the network state captured in onResume, then sends the
 * contact to the cloud API. It closes the screen on success and shows an alert otherwise.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.teltario.healthConnect.dataParser.CloudApiConnector;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyAddAccountActivity extends BaseActivity {
    private static final String TAG = FamilyAddAccountActivity.class.getSimpleName();
    private TextView mAccountTextView,mNicknameTextview,mCancelTextView,mDeliverTextview,mShowAccountTextview;
    private EditText mAccountEditText,mNicknameEditText;
    private NetworkInfo mNetworkInfo;
    private String  mAccount,mNickname;
    private int mType;
    private UserConfigs mUserConfig = UserConfigs.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_add_account);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            Log.d(TAG, "bundle != null");
            mType = bundle.getInt(FamilyShareActivity.TYPE);
            mAccount = bundle.getString(FamilyShareActivity.ACCOUNT);
            mNickname = bundle.getString(FamilyShareActivity.NICKNAME);
            Log.d(TAG, "onCreate: mType = " + mType + ", mAccount = " + mAccount + ", mNickname = " + mNickname);
        }
        // With no extras, mType stays 0, and Bundle.getInt also returns 0 for a missing key. Since
        // ADD_ACCOUNT is 1, such a launch falls into read-only mode with no title change.
        if(mType == FamilyShareActivity.ADD_ACCOUNT){
            setTitle(getString(R.string.add_account));
        }

        initView();
        initListener();
    }

    private void initView() {
        mAccountTextView = findViewById(R.id.account_textview);
        mAccountEditText = findViewById(R.id.account_edittext);
        mShowAccountTextview = findViewById(R.id.show_account_textview);
        if(mType == FamilyShareActivity.ADD_ACCOUNT){
            mAccountEditText.setVisibility(View.VISIBLE);
            mShowAccountTextview.setVisibility(View.GONE);
            mAccountEditText.setFocusable(true);
            mAccountEditText.setFocusableInTouchMode(true);
            mAccountEditText.requestFocus();

            // Asks for the soft keyboard to be shown when the window gets focus, so the account
            // can be typed at once.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }else{
            mAccountEditText.setVisibility(View.GONE);
            mShowAccountTextview.setVisibility(View.VISIBLE);
            mShowAccountTextview.setText(mAccount);
        }

        mNicknameTextview = findViewById(R.id.nickname_textview);
        mNicknameEditText = findViewById(R.id.nickname_edittext);
        if(mType == FamilyShareActivity.ADD_ACCOUNT){
            mNicknameEditText.setText("");
        }else{
            mNicknameEditText.setText(mNickname);
        }

        mCancelTextView = findViewById(R.id.cancel_textview);
        mDeliverTextview = findViewById(R.id.deliver_textview);

    }

    private void initListener() {
        mCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the form without sending anything.
                finish();
            }
        });
        mDeliverTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Outside add mode the deliver button does nothing.
                    if(mType == FamilyShareActivity.ADD_ACCOUNT){
                        // Uses the network state captured in onResume rather than a fresh query. A
                        // change while the screen is showing is not seen until the screen resumes
                        // again.
                        if (mNetworkInfo == null || !mNetworkInfo.isConnected()) {
                            Toast mToast = Toast.makeText(FamilyAddAccountActivity.this,getString(R.string.wifi_failed),Toast.LENGTH_LONG);
                            mToast.show();
                        } else {
                            addSphereContacts();
                        }
                    }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the deliver click
        // treats as offline.
        mNetworkInfo = conManager.getActiveNetworkInfo();

    }

    public void addSphereContacts()
    {
        Log.d(TAG, "addSphereContacts: ");
        CloudApiConnector mApiConnector = new CloudApiConnector();
        // The account is trimmed but the nickname is sent as typed. The user id and ticket come
        // from the UserConfigs singleton.
        mApiConnector.hcAddSphereContacts(mUserConfig.getUserCudId(),mUserConfig.getUserTicket(), mAccountEditText.getText().toString().trim(), mNicknameEditText.getText().toString(), (httpStatus, onResponse) -> {
            try {
                Log.d(TAG, "addSphereContacts httpStatus = " + httpStatus + " onResponse = " + onResponse);
                // A null response leaves the screen open with no message. A body that is not JSON,
                // or that lacks status_code, is only logged.
                if(onResponse != null)
                {
                    if("OK".equalsIgnoreCase(new JSONObject(onResponse).getString("status_code")))
                    {
                        finish();
                    }
                    else
                    {

                        showAlertDialog();

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "addSphereContacts onResponse: e = " + e);
            }
            // A Kotlin function type that returns Unit must return Unit.INSTANCE when it is
            // implemented from Java.
            return Unit.INSTANCE;
        });
    }

    private void showAlertDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.setMessage(getString(R.string.acoount_false)).setPositiveButton(R.string.button_confirm,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }}).create();
        alertDialog.show();

        // The message view is looked up after show(), once the dialog's views exist, so its text
        // can be recolored.
        TextView content = alertDialog.getWindow().findViewById(android.R.id.message);
        content.setTextColor(getResources().getColor(R.color.dailyAvgTitle));
    }
}
