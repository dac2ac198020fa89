/*
 * Sends the account web-service requests for registration, password login and open-id login, and
 * turns each reply into a result code or login info. Each public method fills two maps: an inner
 * map of user fields, which getJsonString flattens into JSON text, and an outer map holding the
 * app id, the app key, a decrypted API id and that JSON text. The outer map goes to a callable
 * that runs on a new thread through a FutureTask, and the caller blocks on get until the reply
 * string arrives. Each reply is first checked against known transport error texts and is handed to
 * the XML parser only when none match.
 */
package com.teltario.mbsw.vivowatch_2.account;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.jni.ndk.NDK_util;
import com.teltario.mbsw.vivowatch_2.utils.aes.EncryptAES;

import java.util.HashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class AccountServiceInteface {
    private String m_AppID = "";
    private String m_AppKey = "";
    /**
     * Turns resource names into key strings, which mEncryptAES then decrypts into the API ids and
     * the service URL.
     */
    NDK_util mNDK = new NDK_util();
    EncryptAES mEncryptAES;
    Context mContext;

    public AccountServiceInteface(Context context, String AppID, String AppKey) {
        mEncryptAES = new EncryptAES(context);
        mContext = context;
        m_AppID = AppID;
        m_AppKey = AppKey;
    }

    public WSResultCode RegisterASUSAccount(AsusAccountManager.SSO_TYPE sso_type, String login, String password, String countryCode, String brandCode) {
        WSResultCode result;
        try {
            HashMap<String, String> jsonInputs = new HashMap<String, String>();
            jsonInputs.put(mContext.getString(R.string.login), login);
            jsonInputs.put(mContext.getString(R.string.country), countryCode);
            jsonInputs.put(mContext.getString(R.string.ip), brandCode);
            // For any type other than ASUS, the password argument is sent as the open-id uid
            // together with the type's short code, so no password field is sent.
            if (sso_type != AsusAccountManager.SSO_TYPE.ASUS) {
                jsonInputs.put(mContext.getString(R.string.openid_type), sso_type.getType());
                jsonInputs.put(mContext.getString(R.string.openid_uid), password);
            } else {
                jsonInputs.put(mContext.getString(R.string.passwd), password);
            }
            HashMap<String, String> inputs = new HashMap<String, String>();
            inputs.put(mContext.getString(R.string.AppID), m_AppID);
            inputs.put(mContext.getString(R.string.AppKey), m_AppKey);
            // The API id is looked up from a resource through getKeyString and then decrypted.
            // Each public method picks a different resource, so this value is what tells the
            // server which operation to run.
            inputs.put(mContext.getString(R.string.ApiID), mEncryptAES.getDecryptString(mEncryptAES.getDecryptIv("ENCRYPTION_IV_PLACEHOLDER"), mEncryptAES.getDecryptKey("ENCRYPTION_KEY_PLACEHOLDER"), mNDK.getKeyString(mContext.getString(R.string.ApiID_register))));
            inputs.put(mContext.getString(R.string.ParaJson), getJsonString(jsonInputs));

            // The service URL is decrypted the same way and passed as the service name, which
            // AccountTaskCallable appends to its base URL.
            FutureTask<String> loginTask = new FutureTask<String>(new AccountTaskCallable(mContext, mEncryptAES.getDecryptString(mEncryptAES.getDecryptIv("ENCRYPTION_IV_PLACEHOLDER"), mEncryptAES.getDecryptKey("ENCRYPTION_KEY_PLACEHOLDER"), mNDK.getKeyString(mContext.getString(R.string.defaultServiceURL))), inputs));
            Thread t = new Thread(loginTask);
            t.start();
            // get blocks this thread until the callable returns. An exception from the task, an
            // interrupt or the wait running out is caught below and reported as EXCEPTION.
            String res_xml = loginTask.get(20000, TimeUnit.SECONDS);
            // The order of the checks matters, because AccountTaskCallable returns plain error
            // texts instead of XML when a call fails. A null reply is treated as a timeout, and an
            // exception text containing "timed out" is treated the same way.
            if (res_xml == null) {
                result = WSResultCode.ACCESS_NETWORK_TIMEOUT;
            } else if (res_xml.equals("access network problem")) {
                result = WSResultCode.NO_NETWORK_ERROR;
            } else if (res_xml.contains("timed out")) {
                result = WSResultCode.ACCESS_NETWORK_TIMEOUT;
            } else if (res_xml.contains("This account already registered")) {
                result = WSResultCode.ALREADY_REGISTERED;
            } else {
                result = WSParserXML.ReadCommonXML(res_xml);
            }
        } catch (Exception e) {
            result = WSResultCode.EXCEPTION;
        }
        return result;
    }

    /**
     * Both maps are built before the try, so an exception while reading resources or decrypting
     * the API id is thrown to the caller instead of becoming EXCEPTION.
     */
    public WSLoginResponseInfo Login(String loginName, String passwd) {
        WSLoginResponseInfo info = new WSLoginResponseInfo();
        HashMap<String, String> jsonInputs = new HashMap<String, String>();
        jsonInputs.put(mContext.getString(R.string.login), loginName);
        jsonInputs.put(mContext.getString(R.string.passwd), passwd);
        HashMap<String, String> inputs = new HashMap<String, String>();
        inputs.put(mContext.getString(R.string.AppID), m_AppID);
        inputs.put(mContext.getString(R.string.AppKey), m_AppKey);
        inputs.put(mContext.getString(R.string.ApiID), mEncryptAES.getDecryptString(mEncryptAES.getDecryptIv("ENCRYPTION_IV_PLACEHOLDER"), mEncryptAES.getDecryptKey("ENCRYPTION_KEY_PLACEHOLDER"), mNDK.getKeyString(mContext.getString(R.string.ApiID_login))));
        inputs.put(mContext.getString(R.string.ParaJson), getJsonString(jsonInputs));
        try {
            FutureTask<String> loginTask = new FutureTask<String>(new AccountTaskCallable(mContext, mEncryptAES.getDecryptString(mEncryptAES.getDecryptIv("ENCRYPTION_IV_PLACEHOLDER"), mEncryptAES.getDecryptKey("ENCRYPTION_KEY_PLACEHOLDER"), mNDK.getKeyString(mContext.getString(R.string.defaultServiceURL))), inputs));
            Thread t = new Thread(loginTask);
            t.start();
            String res_xml = loginTask.get(20000, TimeUnit.SECONDS);
            if (res_xml == null) {
                info.setResultCode(WSResultCode.ACCESS_NETWORK_TIMEOUT);
            } else if (res_xml.equals("access network problem")) {
                info.setResultCode(WSResultCode.NO_NETWORK_ERROR);
            } else if (res_xml.contains("timed out")) {
                info.setResultCode(WSResultCode.ACCESS_NETWORK_TIMEOUT);
            } else {
                // On a parsed reply the prepared info object is replaced by the parser's object,
                // so the result code comes from the XML.
                info = WSParserXML.ReadLoginXML(res_xml);
            }
        } catch (Exception e) {
            info.setResultCode(WSResultCode.EXCEPTION);
        }
        return info;
    }

    public WSLoginResponseInfo OpenIdSSOLogin(String openId_type, String openId_uid, String openId_email) {
        WSLoginResponseInfo info = new WSLoginResponseInfo();
        HashMap<String, String> inputs = new HashMap<String, String>();
        inputs.put(mContext.getString(R.string.AppID), m_AppID);
        inputs.put(mContext.getString(R.string.AppKey), m_AppKey);
        inputs.put(mContext.getString(R.string.ApiID), mEncryptAES.getDecryptString(mEncryptAES.getDecryptIv("ENCRYPTION_IV_PLACEHOLDER"), mEncryptAES.getDecryptKey("ENCRYPTION_KEY_PLACEHOLDER"), mNDK.getKeyString(mContext.getString(R.string.ApiID_openLogin))));
        HashMap<String, String> jsonInputs = new HashMap<String, String>();
        jsonInputs.put(mContext.getString(R.string.openid_type), openId_type);
        jsonInputs.put(mContext.getString(R.string.openid_uid), openId_uid);
        jsonInputs.put(mContext.getString(R.string.openid_email), openId_email);
        inputs.put(mContext.getString(R.string.ParaJson), getJsonString(jsonInputs));
        try {
            // Unlike the other two methods, this request goes through SSOLoginTaskCallable, which
            // takes no service name. A null reply from it maps to ACCESS_NETWORK_TIMEOUT below.
            FutureTask<String> ssoLoginTask = new FutureTask<String>(new SSOLoginTaskCallable(mContext, inputs));
            Thread t = new Thread(ssoLoginTask);
            t.start();
            String res_xml = ssoLoginTask.get(20000, TimeUnit.SECONDS);
            if (res_xml == null) {
                info.setResultCode(WSResultCode.ACCESS_NETWORK_TIMEOUT);
            } else if (res_xml.equals("access network problem")) {
                info.setResultCode(WSResultCode.NO_NETWORK_ERROR);
            } else if (res_xml.contains("timed out")) {
                info.setResultCode(WSResultCode.ACCESS_NETWORK_TIMEOUT);
            } else {
                info = WSParserXML.ReadSSOLoginXML(res_xml);
            }
        } catch (Exception e) {
            info.setResultCode(WSResultCode.EXCEPTION);
        }
        return info;
    }

    /**
     * Builds a flat JSON object of string pairs by concatenation. A comma is added after every
     * pair except the last, found by counting against size(). Key order follows HashMap iteration,
     * so it is not fixed. An empty map gives {}, and a single key k with value v gives {"k":"v"}.
     */
    private String getJsonString(HashMap<String, String> inputs) {
        String json = "{";
        int length = inputs.size();
        int i = 0;
        for (String key : inputs.keySet()) {
            json += "\"" + escapeJson(key) + "\":" + "\"" + escapeJson(inputs.get(key)) + "\"";
            if (++i != length) {
                json += ",";
            }
        }
        json += "}";
        return json;
    }

    // Escapes backslashes and quotes so values cannot break out of the JSON string
    private String escapeJson(String value) {
        // Null is passed through unchanged, and the caller's concatenation then writes it as the
        // letters null inside quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped. In the reverse order, the backslash
        // added before each quote would itself be doubled. For example, a"b\ becomes a\"b\\.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
