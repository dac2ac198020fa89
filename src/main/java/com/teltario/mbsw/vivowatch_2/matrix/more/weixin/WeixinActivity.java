/*
 * Screen for linking a Weixin account and toggling auto sync. Tapping the Weixin image reads the
 * stored access token and open id; if either is "none" it starts an SDK login through wxLogin, and
 * otherwise it hands both to WXEntryActivity.isExpireAccessToken. The static mIwxapi is shared by
 * getIwxapi, which creates it lazily, and wxLogin, which replaces it on every call, so getIwxapi
 * returns whichever instance was made last. getIwxapi also uses mContext, which only onCreate
 * sets, so this activity must have been created before getIwxapi is first called.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more.weixin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinActivity extends Activity {
    private static final String TAG = Tag.Companion.getHEADER() + WeixinActivity.class.getSimpleName();
    private static Context mContext;
    public static IWXAPI mIwxapi;

    // 請依自己所申請之APP ID和SECRET做設定
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String WEIXIN_APP_SECREAT = "YOUR_WEIXIN_APP_SECRET";

    public static IWXAPI getIwxapi() {
        // The instance is created once with signature checking off and registered under
        // WEIXIN_APP_ID. Later calls return the cached instance without registering again.
        if (mIwxapi == null) {
            mIwxapi = WXAPIFactory
                    .createWXAPI(mContext, WEIXIN_APP_ID, false);
            Toast.makeText(mContext, "AppID = " + WEIXIN_APP_ID, Toast.LENGTH_LONG).show();
            Log.e(TAG, "AppID = " + WEIXIN_APP_ID);
            //註冊App活動
            mIwxapi.registerApp(WEIXIN_APP_ID);
        }

        return mIwxapi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin);

        mContext = getApplicationContext();


        ImageView backBtn = findViewById(R.id.back_button);
        ImageView weixin_img = findViewById(R.id.weixin_img);
        TextView login_button2 = findViewById(R.id.login_button2);
        Switch autoSync = findViewById(R.id.switch_button);
        weixin_img.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getUserInfoOnlyByToken(WeixinActivity.this);
                    }
                }
        );

        autoSync.setOnCheckedChangeListener(
                new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Each toggle is written to UserConfigs at once. The listener fires only
                        // on later changes, so the switch's starting state comes from the layout.
                        UserConfigs.getInstance().setWatchParamWeixinSwitch(b);
                        if(b)
                            Toast.makeText(mContext, "open auto sync", Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(mContext, "close auto sync", Toast.LENGTH_LONG).show();
                    }
                }
        );

        login_button2.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }
        );

        backBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }
        );
    }

    public static void wxLogin(Activity activity) {
        try {
            // A new API object with signature checking on is made on every call, and it overwrites
            // the shared field.
            mIwxapi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), WEIXIN_APP_ID, true);
            //註冊App活動
            mIwxapi.registerApp(WEIXIN_APP_ID);
            if (!mIwxapi.isWXAppInstalled()) {
                Toast.makeText(activity, activity.getString(R.string.weixin_note_install), Toast.LENGTH_LONG).show();
                Log.d(TAG, activity.getString(R.string.weixin_note_install));
            } else {
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "diandi_wx_login";
                // sendReq only dispatches the request. The SDK delivers the authorization result
                // asynchronously to the app's WXEntryActivity, and the state string comes back
                // with it.
                mIwxapi.sendReq(req);
            }
        } catch (Exception error) {
            // Any exception is only logged, so the caller gets no sign that login failed to start.
            Log.e(TAG, "[wxLogin] error = " + error.toString());
        }
    }

    private void getUserInfoOnlyByToken(Activity activity) {
        String accessToken = UserConfigs.getInstance().getWeixinAccessToken();
        String openId = UserConfigs.getInstance().getWeixinOpenId();

        // The code treats the string "none" as no stored value. If either the token or the id is
        // "none", a fresh login is requested instead of checking the token.
        if (accessToken.equals("none") || openId.equals("none")) {
            wxLogin(activity);
        } else {
            WXEntryActivity.isExpireAccessToken(activity, accessToken, openId);
        }
    }
}
