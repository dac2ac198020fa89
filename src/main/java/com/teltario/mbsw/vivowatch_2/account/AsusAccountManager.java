/*
 * Decrypts the app id and key once at construction and routes sign-in and sign-up to
 * AccountServiceInteface. It keeps the customer id from the last successful sign-in. A single
 * instance is created lazily by the synchronized instance method, using the first caller's
 * context.
 */
package com.teltario.mbsw.vivowatch_2.account;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.jni.ndk.NDK_util;
import com.teltario.mbsw.vivowatch_2.utils.aes.EncryptAES;

import java.util.Locale;

public class AsusAccountManager {
    private String APP_ID;
    private String APP_KEY;
    static AsusAccountManager mInstance = null;
    private final long TASK_TIME_OUT = 10000;
    private AccountServiceInteface m_account = null;
    private Context mContext;
    private String m_cusId = "";

    public AsusAccountManager(Context context) {
        mContext = context;
        NDK_util mNDK = new NDK_util();
        EncryptAES ea = new EncryptAES(context);
        APP_ID = mNDK.getKeyString(context.getString(R.string.APP_ID_value));
        APP_KEY = mNDK.getKeyString(context.getString(R.string.APP_KEY_value));
        APP_ID = ea.getDecryptString(ea.getDecryptIv("ENCRYPTION_IV_PLACEHOLDER"), ea.getDecryptKey("ENCRYPTION_KEY_PLACEHOLDER"), APP_ID);
        APP_KEY = ea.getDecryptString(ea.getDecryptIv("ENCRYPTION_IV_PLACEHOLDER"), ea.getDecryptKey("ENCRYPTION_KEY_PLACEHOLDER"), APP_KEY);
        m_account = new AccountServiceInteface(context, APP_ID, APP_KEY);
    }

    /**
     * Once the instance exists, later calls ignore their context argument.
     */
    public static synchronized AsusAccountManager instance(Context context) {
        if (mInstance == null) {
            mInstance = new AsusAccountManager(context);
        }
        return mInstance;
    }

    /**
     * Each constant carries the short code sent as the open-id type. ASUS selects password login
     * and registration instead.
     */
    public enum SSO_TYPE {
        ASUS("ASUS"),
        Facebook("FB"),
        Google("GM"),
        WEIBO("WEIBO"),
        QQ("QQ");

        private String mType;

        SSO_TYPE(String type) {
            mType = type;
        }

        public String getType() {
            return mType;
        }
    }

    public String getCusId() {
        return m_cusId;
    }

    public WSLoginResponseInfo signIn(SSO_TYPE type, String account, String password) {
        WSLoginResponseInfo info;
        if (type == SSO_TYPE.ASUS) {
            info = m_account.Login(account, password);
        } else {
            // For open-id types, the password argument is passed as the uid and the account as the
            // email, in that order.
            info = m_account.OpenIdSSOLogin(type.getType(), password, account);
        }

        // m_cusId changes only on SUCCESS, so a failed sign-in keeps the previous id. A null code
        // from the parser is reported as a network timeout.
        if (info.getResultCode() == WSResultCode.SUCCESS) {
            m_cusId = info.getInfo().cus_id;
        } else if (info.getResultCode() == null) {
            info.setResultCode(WSResultCode.ACCESS_NETWORK_TIMEOUT);
        }
        return info;
    }

    public WSResultCode signUp(SSO_TYPE sso_Type, String account, String password) {
        WSResultCode info = m_account.RegisterASUSAccount(sso_Type, account, password, getUserNation(), "");
        if (info == null) {
            info = WSResultCode.ACCESS_NETWORK_TIMEOUT;
        }
        return info;
    }

    /**
     * Returns the three-letter country code of the default locale, such as FRA for Locale.FRANCE.
     * It is empty when the locale has no country.
     */
    private String getUserNation() {
        Locale locate = Locale.getDefault();
        return locate.getISO3Country();
    }
}
