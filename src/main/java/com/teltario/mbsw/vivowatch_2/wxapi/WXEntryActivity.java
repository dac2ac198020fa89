/*
 * Receives WeChat SDK results for a login request and runs the OAuth chain that follows. onCreate
 * and onNewIntent hand the intent to the shared IWXAPI, which calls back onReq or onResp. On
 * success, the auth code is exchanged for tokens, the openid and tokens are saved in UserConfigs,
 * and the user profile is fetched and logged. isExpireAccessToken starts from a stored token. A
 * valid token goes straight to the profile request and an invalid one goes to the refresh request.
 * A missing or failed refresh restarts login through WeixinActivity.wxLogin. Each network step is
 * an asynchronous HttpHelper call chained through callbacks, and most error paths finish the
 * activity.
 */
package com.teltario.mbsw.vivowatch_2.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.matrix.more.weixin.HttpHelper;
import com.teltario.mbsw.vivowatch_2.matrix.more.weixin.WeixinActivity;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity  implements IWXAPIEventHandler{
    private final static String TAG = Tag.Companion.getHEADER() + WXEntryActivity.class.getSimpleName();

    private IWXAPI mWeixinAPI;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared IWXAPI from WeixinActivity is used rather than a new instance; handleIntent
        // parses the SDK intent and calls this handler.
        WeixinActivity.getIwxapi().handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the one that
        // first created the activity.
        setIntent(intent);
        WeixinActivity.getIwxapi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        //微信請求
        Log.e(TAG, "onReq...............");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Each listed SDK result code shows its own toast, and any other code falls to "UNKNOWN".
        int result = baseResp.errCode;

        Log.d(TAG, "onResponse=================================");
        switch (result) {
            case BaseResp.ErrCode.ERR_OK:
                Toast.makeText(this, "用户同意", Toast.LENGTH_LONG).show();
                //登入成功，開始取accessToken
                getAccessToken(this, ((SendAuth.Resp) baseResp).code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "用户取消", Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                Toast.makeText(this, "发送失败", Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "认证被否决", Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                Toast.makeText(this, "不支持错误", Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_COMM:
                Toast.makeText(this, "一般錯誤", Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_BAN:
                Toast.makeText(this, "Ban", Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(this, "UNKNOWN", Toast.LENGTH_LONG).show();
                break;
        }
        // finish runs on every branch, so on success it follows right after the async token
        // request starts; the callbacks keep their own activity reference.
        finish();
    }

    /**
     * 以授權code取得access_token
     */
    private static void getAccessToken(final Activity activity, final String code) {
        // The query exchanges the one-time code (grant_type authorization_code) for tokens, and
        // the body goes to processGetAccessTokenResult.
        String getCodeUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="
                + code
                + "&grant_type=authorization_code";

        HttpHelper httpHelper = new HttpHelper();
        httpHelper.httpRequest(getCodeUrl, new HttpHelper.ApiCallback(){
            @Override
            public <T> void onSuccess(T response) {
                // HttpHelper's generic result is cast to String; any other type would throw
                // ClassCastException.
                processGetAccessTokenResult(activity, (String) response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.d(TAG, errorMessage);
                activity.finish();
            }

            @Override
            public void onFailure(IOException e) {
                Log.d(TAG, e.getMessage());
                activity.finish();
            }
        });
    }


    /**
     * Used both after the first code exchange and after a refresh, since both responses are read
     * for openid, access_token and refresh_token.
     */
    private static void processGetAccessTokenResult(Activity activity, String response) {
        // Request token failed
        if(!validateSuccess(response)) {
            Log.e(TAG, "[processGetAccessTokenResult] response message is error:" );
            Toast.makeText(activity, "错误信息", Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }
        try {
            Log.d(TAG, "[processGetAccessTokenResult]");
            JSONObject jsonObject = new JSONObject(response);

            // 將openId & accessToken & refreshToken等資料記錄在phone configs中
            String openId = jsonObject.getString("openid").toString().trim();
            // getString throws JSONException for any missing key, which reaches the catch and
            // finishes the activity; the extra toString on a String is a no-op.
            String accessToken = jsonObject.getString("access_token").toString().trim();
            String refreshToke = jsonObject.getString("refresh_token").toString().trim();
            // Values are stored only when both openid and access token are non-empty after
            // trimming; the refresh token is saved with them without its own check. getUserInfo
            // runs either way.
            if(!openId.equals("") && !accessToken.equals("")){
                Log.d(TAG,"set setWeixinOpenId & setWeixinAccessToken");
                UserConfigs userConfigs = UserConfigs.getInstance();
                userConfigs.setWeixinOpenId(openId);
                userConfigs.setWeixinAccessToken(accessToken);
                userConfigs.setWeixinRefreshToken(refreshToke);
            }

            Log.d(TAG, "get token success, openid =" + openId +", ThreadID = " + Thread.currentThread().getId());
            //透過access token取得使用者資料
            getUserInfo(activity, accessToken, openId);

        } catch (JSONException e) {
            e.printStackTrace();
            activity.finish();
        }
    }

    /**
     * A body counts as success if it has "errmsg" together with the quoted text "ok", or has
     * neither "errcode" nor "errmsg". Examples: a token body with no error fields gives true;
     * {"errcode":0,"errmsg":"ok"} gives true; {"errcode":40001,"errmsg":"invalid credential"}
     * gives false. These are plain substring tests, so the same words inside any field value count
     * too.
     */
    private static boolean validateSuccess(String response) {
        boolean successFlag = true;
        Log.d(TAG, "[validateSuccess]");
        // If it is failed, it will have "errcode" and "errmsg" fields in response.
        if((response.contains("errmsg") && response.contains("\"ok\"")) ||
                (!response.contains("errcode") && !response.contains("errmsg")))  {
            successFlag = true;
        }else{
            successFlag=false;
        }
        if(successFlag){
            Log.d(TAG, "[validateSuccess] PASS");
        }else{
            Log.d(TAG, "[validateSuccess] Failed");
        }
        return successFlag;
    }

    /**
     * 檢查access token是否過期，未過期則取得用戶資料，已過期則刷新token
     */
    public static void isExpireAccessToken(final Activity activity, String token, String openId) {

        // The parameter token is copied into the final accessToken so the anonymous callback can
        // read it. openId is read there directly, which compiles because it is never reassigned.
        // The sns/auth result then picks the profile request or a refresh.
        Log.d(TAG, "has token, but need to check whether overdue");
        final String accessToken = token;
        String checkStatusUrl = "https://api.weixin.qq.com/sns/auth?access_token="
                + token
                + "&openid="
                + openId;

        HttpHelper httpHelper = new HttpHelper();
        httpHelper.httpRequest(checkStatusUrl, new HttpHelper.ApiCallback() {
            @Override
            public <T> void onSuccess(T result) {
                boolean validFlag = validateSuccess((String) result);
                if(validFlag) {
                    Log.d(TAG, "[isExpireAccessToken] NOT overdue, and get userInfo");
                    getUserInfo(activity, accessToken, openId);

                } else {
                    refreshAccessToken(activity);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.d(TAG, "[isExpireAccessToken] onError : " + errorMessage);
                activity.finish();
            }

            @Override
            public void onFailure(IOException e) {
                Log.d(TAG, "[isExpireAccessToken] onFailure");
                activity.finish();
            }
        });
    }

    private static void refreshAccessToken(final Activity activity) {
        Log.d(TAG, "token overdue, start refresh.....");
        final UserConfigs userConfigs = UserConfigs.getInstance();
        String reToken = userConfigs.getWeixinRefreshToken();
        // The string "none" marks that no refresh token is stored, and in that case a full WeChat
        // login starts instead of a refresh.
        if(reToken.equals("none")){
            WeixinActivity.wxLogin(activity);
        }else{

            String refreshTokenUrl = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=YOUR_WX_APP_ID&grant_type=refresh_token&refresh_token="
                    + reToken;
            HttpHelper httpHelper = new HttpHelper();
            // A successful refresh reuses processGetAccessTokenResult to store the new tokens and
            // fetch the profile. Error and failure start a new login instead of finishing the
            // activity.
            httpHelper.httpRequest(refreshTokenUrl, new HttpHelper.ApiCallback() {
                @Override
                public <T> void onSuccess(T result) {
                    processGetAccessTokenResult(activity, (String) result);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "[refreshAccessToken] onError:" + errorMessage);
                    WeixinActivity.wxLogin(activity);
                }

                @Override
                public void onFailure(IOException e) {
                    Log.e(TAG, "[refreshAccessToken] onFailure:" );
                    WeixinActivity.wxLogin(activity);
                }
            });
        }
    }

    private static void getUserInfo(final Activity activity, final String accessToken,
                                 final String openId) {
        // The profile request needs both the access token and the openid it was issued for.
        String getUserInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="
                + accessToken
                + "&openid="
                + openId;
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.httpRequest(getUserInfoUrl, new HttpHelper.ApiCallback() {
            @Override
            public <T> void onSuccess(T result) {
                String responseStr = (String) result;
                try {
                    Log.d(TAG, "[getUserInfo] Response: "+ responseStr);
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String nickName = jsonObject.getString("nickname");
                    // sex is parsed from the value's string form, so a JSON number 1 and a string
                    // "1" both give 1.
                    int gender = Integer.parseInt(jsonObject.get("sex").toString());
                    String headImgUrl = jsonObject.getString("headimgurl");
                    Log.d(TAG, "User Info:");
                    Log.d(TAG, "nickname:" +nickName);
                    Log.d(TAG, "sex:"+gender);
                    Log.d(TAG, "headimgurl:"+headImgUrl);

                } catch (JSONException e) {
                    // A parse error here only prints the stack trace; unlike onError and onFailure
                    // below, it does not finish the activity.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "[getUserInfo] onError: " + errorMessage);
                activity.finish();
            }

            @Override
            public void onFailure(IOException e) {
                Log.e(TAG, "[getUserInfo] onFailure:" );
                activity.finish();
            }
        });
    }
}
