/*
 * Shows the privacy policy and sends the user on to a different screen depending on which screen
 * opened it, read from the ENTER_PAGE_LOGIN_TAG extra into mEnterPage. Tapping Agree forwards six
 * of the entry pages to LoginActivity with a matching EnterPage value. For the other pages it
 * posts consent through CloudApiConnector, and on success it saves the app's policy version in
 * UserConfigs before opening the next screen. The Back key, the toolbar back button and Don't
 * Agree all run one handler that, per entry page, clears the stored login, returns to a fixed
 * screen, asks for confirmation or just closes. Two static helpers compare a server GsonUserAgree
 * against the app's built-in policy version and need no instance.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.teltario.healthConnect.dataParser.CloudApiConnector;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.cloud.GsonOnlyStatus;
import com.teltario.mbsw.vivowatch_2.libs.cloud.GsonUserAgree;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity;
import com.teltario.mbsw.vivowatch_2.matrix.FamilyShareActivity;
import com.teltario.mbsw.vivowatch_2.matrix.MainPageActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.SetProfileActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.backup.BackupActivity;
import com.teltario.mbsw.vivowatch_2.utils.EnterPage;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Calendar;

import kotlin.Unit;

public class PrivacyPolicyActivity extends BaseActivity {
    private static final String TAG = Tag.Companion.getHEADER() + PrivacyPolicyActivity.class.getSimpleName();
    /**
     * The first constant is the Intent extra key; the rest are the values callers put under it to
     * say where this screen was opened from. The values are compared with equals against
     * mEnterPage in both click handlers.
     */
    public static String ENTER_PAGE_LOGIN_TAG = "enterPageLogin_Tag";
    public static String ENTER_PAGE_LOGIN_NORMAL = "enterPageLogin_Normal";
    public static String ENTER_PAGE_LOGIN_LAUNCH = "enterPageLogin_Launch";
    public static String ENTER_PAGE_LOGIN_LAUNCH_UPDATE_PRIVACY = "enterPageLogin_LaunchUpdatePrivacy";
    public static String ENTER_PAGE_LOGIN_BACKUP = "enterPageLogin_backup";
    public static String ENTER_PAGE_LOGIN_FAMILY = "enterPageLogin_family";
    public static String ENTER_PAGE_OOBE = "enterPageOOBE";
    public static String ENTER_PAGE_LOGIN_PROFILE = "enterPageLogin_profile";
    public static String ENTER_PAGE_LOGIN_TOKEN_REFRESH = "enterPageLoginTokenRefresh";
    public static String ENTER_PAGE_LOGIN_STRAVA_CONNECT = "enterPageLoginStravaConnect";

    private TextView mAgreeButton = null;
    private TextView mNotAgreeButton = null;
    /**
     * Defaults to the normal entry page when no extra is supplied. With that value, Back finishes
     * the screen and Agree goes through the cloud upload path.
     */
    String mEnterPage = ENTER_PAGE_LOGIN_NORMAL;

    /**
     * Parsed with Integer.parseInt in three places, so it must remain a digits-only string that
     * fits in an int. It is stored in UserConfigs after a successful upload and compared with both
     * the server's newVersion and that stored value.
     */
    private static final String VIVOWATCH_PRIVACY_VERSION = "20210322";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setTitle(getString(R.string.toolbar_title_privacy_policy));

        Bundle gotBundle = getIntent().getExtras();
        if(gotBundle != null) {
            // Bundle.getString with a default returns the default both when the key is absent and
            // when it maps to null, so mEnterPage is never null for the equals checks below.
            mEnterPage = gotBundle.getString(ENTER_PAGE_LOGIN_TAG, ENTER_PAGE_LOGIN_NORMAL);
        }
        Log.d(TAG, "Enter Page = " + mEnterPage);

        //Content Description
        ((TextView) findViewById(R.id.textPolicy_0)).setContentDescription(getResources().getString(
                R.string.policy_rule_200507_0) + getResources().getString(R.string.content_description));

        ((TextView) findViewById(R.id.textPolicy_1_1)).setContentDescription(getResources().getString(
                R.string.policy_rule_200507_1_1) + getResources().getString(R.string.content_description));
        ((TextView) findViewById(R.id.textPolicy_1_2)).setContentDescription(getResources().getString(
                R.string.policy_rule_200507_1_2) + getResources().getString(R.string.content_description));
        ((TextView) findViewById(R.id.textPolicy_1_3)).setContentDescription(getResources().getString(
                R.string.policy_rule_200507_1_3) + getResources().getString(R.string.content_description));
        ((TextView) findViewById(R.id.textPolicy_1_4)).setContentDescription(getResources().getString(
                R.string.policy_rule_200507_1_4) + getResources().getString(R.string.content_description));

        ((TextView) findViewById(R.id.textPolicy_1_5)).setContentDescription(getResources().getString(
                R.string.policy_rule_200507_1_5) + getResources().getString(R.string.content_description));
        ((TextView) findViewById(R.id.textPolicy_1_6)).setContentDescription(getResources().getString(
                R.string.policy_rule_200507_1_6) + getResources().getString(R.string.content_description));
        ((TextView) findViewById(R.id.textPolicy_1_7)).setContentDescription(getResources().getString(
                R.string.policy_rule_200507_1_7) + getResources().getString(R.string.content_description));
        ((TextView) findViewById(R.id.textPolicy_1_8)).setContentDescription(getResources().getString(
                R.string.policy_rule_200507_1_8) + getResources().getString(R.string.content_description));
        ((TextView) findViewById(R.id.textPolicy_1_9)).setContentDescription(getResources().getString(
                R.string.policy_rule_200507_1_9) + getResources().getString(R.string.content_description));
        ((TextView) findViewById(R.id.textPolicy_1_10)).setContentDescription(getResources().getString(
                R.string.policy_rule_200507_1_10) + getResources().getString(R.string.content_description));
        ((TextView) findViewById(R.id.textPolicy_1_11)).setContentDescription(getResources().getString(
                R.string.policy_rule_200507_1_11) + getResources().getString(R.string.content_description));
        ((TextView) findViewById(R.id.textPolicy_1_12)).setContentDescription(getResources().getString(
                R.string.policy_rule_200507_1_12) + getResources().getString(R.string.content_description));
        ((TextView) findViewById(R.id.textPolicy_1_13)).setContentDescription(getResources().getString(
                R.string.policy_rule_200507_1_13) + getResources().getString(R.string.content_description));

        //Agree
        mAgreeButton = (TextView) findViewById(R.id.agree_button);
        // The spoken label is the button text plus the shared button_description suffix, the same
        // pattern the policy paragraphs above use with content_description.
        mAgreeButton.setContentDescription(getResources().getString(R.string.policy_agree)+  getResources().getString(R.string.button_description));
        mAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All Agree routing and the network request live in setUserAgreeTask.
                setUserAgreeTask();
            }
        });

        //Don't Agree
        mNotAgreeButton = (TextView) findViewById(R.id.notAgree_button);
        mNotAgreeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mNotAgreeButton.setContentDescription(getResources().getString(R.string.policy_do_not_agree) +  getResources().getString(R.string.button_description));
        mNotAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBackOrDisagree();
            }
        });

        //Toolbar Back
        setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back button, the Back key and Don't Agree all call the same handler,
                // so for a given mEnterPage all three behave the same.
                clickBackOrDisagree();
            }
        });
    }


    //-----------------------------------------------------------------------------------------//

    //Back&DisAgree
    private void clickBackOrDisagree() {
        // Each entry page has its own exit. An mEnterPage value matched by no branch does nothing,
        // and the screen stays open.
        if (mEnterPage.equals(ENTER_PAGE_LOGIN_BACKUP)) { //Backup
            UserConfigs profileConfig = UserConfigs.getInstance();
            // Clearing the ticket, the login flag and the last login time together leaves the app
            // logged out before this screen closes.
            profileConfig.setUserTicket("");
            profileConfig.setAppIsLogin(false);
            profileConfig.setAppLastLoginTime(0);
            finish();
        } else if (mEnterPage.equals(ENTER_PAGE_LOGIN_FAMILY)) { //Family share
            Intent intent = new Intent();
            // Opens FamilyShareActivity explicitly instead of just finishing, then closes this
            // screen.
            intent.setClass(PrivacyPolicyActivity.this, FamilyShareActivity.class);
            startActivity(intent);
            finish();
        } else if (mEnterPage.equals(ENTER_PAGE_LOGIN_PROFILE) || mEnterPage.equals(ENTER_PAGE_OOBE)) { //Profile
            Intent intent = new Intent();
            intent.setClass(PrivacyPolicyActivity.this, SetProfileActivity.class);
            startActivity(intent);
            finish();
        } else if (mEnterPage.equals(ENTER_PAGE_LOGIN_LAUNCH_UPDATE_PRIVACY) || mEnterPage.equals(ENTER_PAGE_LOGIN_TOKEN_REFRESH)) { //Launch update privacy / token refresh
            // Does not finish here. The screen closes only if the user confirms in the dialog.
            showDisagreeDialog();
        } else if (mEnterPage.equals(ENTER_PAGE_LOGIN_STRAVA_CONNECT)) {
            finish();
        } else if (mEnterPage.equals(ENTER_PAGE_LOGIN_LAUNCH) || mEnterPage.equals(ENTER_PAGE_LOGIN_NORMAL)) {
            finish();
        }
    }

    private void showDisagreeDialog() {
        // Confirm logs the user out the same way the backup branch does, then opens
        // MainPageActivity. Cancel has a null listener, so the dialog only dismisses and the
        // policy screen stays.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.privacy_disagree_title))
                .setMessage(getString(R.string.privacy_disagree_message))
                .setPositiveButton(getString(R.string.button_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserConfigs profileConfig = UserConfigs.getInstance();
                        profileConfig.setUserTicket("");
                        profileConfig.setAppIsLogin(false);
                        profileConfig.setAppLastLoginTime(0);
                        Intent intent = new Intent();
                        intent.setClass(PrivacyPolicyActivity.this, MainPageActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.button_cancel), null).show();
    }

    /**
     * Checks run top to bottom, so any entry page matched here never reaches the cloud upload in
     * the final else. Each branch passes EnterPage's equivalent value under EnterPage's own tag
     * key, then finishes.
     */
    private void setUserAgreeTask() {
        if (mEnterPage.equals(ENTER_PAGE_LOGIN_FAMILY)) {
            Intent intent = new Intent();
            intent.putExtra(EnterPage.Companion.getENTER_PAGE_TAG(), EnterPage.Companion.getENTER_PAGE_FAMILY());
            intent.setClass(PrivacyPolicyActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else if (mEnterPage.equals(ENTER_PAGE_LOGIN_BACKUP)) {
            Intent intent = new Intent();
            intent.putExtra(EnterPage.Companion.getENTER_PAGE_TAG(), EnterPage.Companion.getENTER_PAGE_BACKUP());
            intent.setClass(PrivacyPolicyActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else if (mEnterPage.equals(ENTER_PAGE_OOBE)) {
            Intent intent = new Intent();
            intent.putExtra(EnterPage.Companion.getENTER_PAGE_TAG(), EnterPage.Companion.getENTER_PAGE_OOBE());
            intent.setClass(PrivacyPolicyActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else if (mEnterPage.equals(ENTER_PAGE_LOGIN_PROFILE)) {
            Intent intent = new Intent();
            intent.putExtra(EnterPage.Companion.getENTER_PAGE_TAG(), EnterPage.Companion.getENTER_PAGE_PROFILE());
            intent.setClass(PrivacyPolicyActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else if (mEnterPage.equals(ENTER_PAGE_LOGIN_TOKEN_REFRESH)) {
            Intent intent = new Intent();
            intent.putExtra(EnterPage.Companion.getENTER_PAGE_TAG(), EnterPage.Companion.getENTER_PAGE_TOKEN_REFRESH());
            intent.setClass(PrivacyPolicyActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else if (mEnterPage.equals(ENTER_PAGE_LOGIN_STRAVA_CONNECT)) {
            Intent intent = new Intent();
            intent.putExtra(EnterPage.Companion.getENTER_PAGE_TAG(), EnterPage.Companion.getENTER_PAGE_STRAVA_CONNECT());
            intent.setClass(PrivacyPolicyActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Reached for LAUNCH, LAUNCH_UPDATE_PRIVACY, NORMAL or any unrecognised mEnterPage.
            final UserConfigs profileConfig = UserConfigs.getInstance();
            GsonUserAgree newAgree = new GsonUserAgree();
            newAgree.setCusID(profileConfig.getUserCudId());
            newAgree.setPrivacyAgree("true");
            newAgree.setPrivacyVersion("3");
            newAgree.setModelName("VivoWatch");
            Calendar calendar = Calendar.getInstance();
            newAgree.setTime(CommonFunction.getStringTimeFromCalendar(calendar));
            // The request uses the stored user id and ticket. The lambda receives the network
            // status and the raw response body, and it must return Unit because the callback is a
            // Kotlin function type.
            new CloudApiConnector().setUserPrivacyAgree(profileConfig.getUserCudId(), profileConfig.getUserTicket(),  newAgree.getModelName(), true, (status, response) -> {
                GsonOnlyStatus gsonStatus;
                try {
                    // A malformed body throws JsonParseException and is turned into null. A null
                    // body also gives null from Gson, so both cases fall into the failure branch
                    // below.
                    gsonStatus = new Gson().fromJson(response, GsonOnlyStatus.class);
                } catch (JsonParseException e) {
                    gsonStatus = null;
                }
                // Failure means any one of these: an abnormal network status, a body that could
                // not be parsed, or a status field other than "OK". The toast is shown and nothing
                // is saved, so the screen stays and Agree can be tapped again.
                if (!CommonFunction.isNormalNetworkStatus(status) || gsonStatus == null || !gsonStatus.getStatus().equals("OK")) {
                    Toast.makeText(this, getString(R.string.setting_fail_msg), Toast.LENGTH_LONG).show();
                } else {
                    // The version is saved only after the server accepts. isAuthorizeLastPrivacy
                    // turns this int back into text and compares it with the constant, so saving
                    // parseInt of the same constant makes them match as long as the constant has
                    // no leading zero.
                    profileConfig.setUserAgreePrivacyVersion(Integer.parseInt(VIVOWATCH_PRIVACY_VERSION));

                    // This branch does not call finish(), so the policy screen remains in the back
                    // stack under ChooseBackupMode.
                    if(mEnterPage.equals(ENTER_PAGE_LOGIN_LAUNCH)) {
                        Intent intent = new Intent();
                        intent.setClass(PrivacyPolicyActivity.this, ChooseBackupMode.class);
                        startActivity(intent);
                    } else if(mEnterPage.equals(ENTER_PAGE_LOGIN_LAUNCH_UPDATE_PRIVACY) || mEnterPage.equals(ENTER_PAGE_LOGIN_TOKEN_REFRESH)) {
                        // Opens the main page and closes this screen.
                        Intent intent = new Intent();
                        intent.setClass(this, MainPageActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // NORMAL, or any value that reached the else and matched nothing above,
                        // goes on to BackupActivity.
                        Intent intent = new Intent();
                        intent.setClass(PrivacyPolicyActivity.this, BackupActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                // Returning Unit.INSTANCE satisfies the Kotlin callback's return type from Java.
                return Unit.INSTANCE;
            });
        }
    }
    //-----------------------------------------------------------------------------------------//

    public static boolean hasNewPrivacyVersionOnServer(GsonUserAgree userAgree){
        // Returns true only when newVersion parses to an int strictly greater than the app
        // constant. A null argument, a null or empty newVersion, an equal or lower number, or a
        // non-numeric value all return false. For example, "abc" throws NumberFormatException,
        // which is logged and caught. If newVersion equals the constant's text, both parse to the
        // same int, so the comparison is false and the result is false.
        if(userAgree!=null) {
            String newVersion = userAgree.getNewVersion();
            if(newVersion!=null && !newVersion.equals("")) {
                try {
                    int serverPrivacyVersion = Integer.parseInt(newVersion);
                    int currentAppPrivacyVersion = Integer.parseInt(VIVOWATCH_PRIVACY_VERSION);
                    if (currentAppPrivacyVersion < serverPrivacyVersion) {
                        return true;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "[hasNewPrivacyVersionOnServer] error: " + e.toString());
                }
            }
        }

        return false;
    }

    /**
     * Returns true only when all three conditions hold: the server has no newer version, the
     * server's privacyVersion is non-empty, and the locally stored agreed version, as text, equals
     * the constant. If the user never agreed and the stored value is 0, then "0" does not equal
     * the constant, and the result is false.
     */
    public static boolean isAuthorizeLastPrivacy(GsonUserAgree userAgree){
        if(userAgree!=null) {
            if( !hasNewPrivacyVersionOnServer(userAgree) ){
                String newVersion = userAgree.getNewVersion();
                String userAgreeVersion = userAgree.getPrivacyVersion();
                String userConfigVersion = "0";
                // If UserConfigs has no instance, the stored version stays "0", which cannot match
                // the constant, so the method returns false.
                if(UserConfigs.getInstance()!=null){
                    userConfigVersion = UserConfigs.getInstance().getUserAgreePrivacyVersion()+"";
                }
                if( userAgreeVersion!=null && !userAgreeVersion.equals("") ){
                    if(userConfigVersion.equals(VIVOWATCH_PRIVACY_VERSION)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * These lifecycle overrides only delegate to BaseActivity.
     */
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
     * The default back behaviour is replaced without calling super. Back therefore follows
     * clickBackOrDisagree, and for an unrecognised mEnterPage it leaves the screen open.
     */
    @Override
    public void onBackPressed() {
        clickBackOrDisagree();
    }
}
