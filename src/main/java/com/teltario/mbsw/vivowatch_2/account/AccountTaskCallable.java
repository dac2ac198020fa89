/*
 * Performs one SOAP 1.1 call to the account web service and returns the reply as text, or an error
 * text when the call fails. Each constructor reads the namespace, SOAP action, base URL, app id
 * and app key through NDK_util.getKeyString, decrypts the id and key with EncryptAES, and then
 * appends a path to the base URL. That path is either the caller's service name or a second
 * resource value. call wraps every map entry as a string property of a "call" request, adds an
 * AuthHeader carrying the id and key, and posts it with a fixed timeout.
 */
package com.teltario.mbsw.vivowatch_2.account;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.jni.ndk.NDK_util;
import com.teltario.mbsw.vivowatch_2.utils.aes.EncryptAES;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.repackage.ksoap2.SoapEnvelope;
import org.repackage.ksoap2.serialization.PropertyInfo;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.repackage.ksoap2.transport.HttpTransportSE;

public class AccountTaskCallable implements Callable<String> {
    /**
     * NAMESPACE and SOAP_ACTION are static and are overwritten by every constructor, so all
     * instances share the values read by the most recent construction.
     */
    private static String NAMESPACE;
    private static String SOAP_ACTION;
    private String URL;
    protected String m_AppID;
    protected String m_AppKey;
    private HashMap<String, String> m_params = null;
    /**
     * Passed to HttpTransportSE as its timeout in milliseconds.
     */
    public static final int TASK_TIME_OUT = 20000;
    private Context mContext;

    public AccountTaskCallable(Context context, String serviceName, HashMap<String, String> para) {
        mContext = context;
        NDK_util mNDK = new NDK_util();
        EncryptAES ea = new EncryptAES(context);
        NAMESPACE = mNDK.getKeyString(context.getString(R.string.NAMESPACE));
        SOAP_ACTION = mNDK.getKeyString(context.getString(R.string.SOAP_ACTION));
        URL = mNDK.getKeyString(context.getString(R.string.serviceURL1));
        m_AppID = mNDK.getKeyString(context.getString(R.string.APP_ID_value));
        m_AppKey = mNDK.getKeyString(context.getString(R.string.APP_KEY_value));
        m_AppID = ea.getDecryptString(ea.getDecryptIv("ENCRYPTION_IV_PLACEHOLDER"), ea.getDecryptKey("ENCRYPTION_KEY_PLACEHOLDER"), m_AppID);
        m_AppKey = ea.getDecryptString(ea.getDecryptIv("ENCRYPTION_IV_PLACEHOLDER"), ea.getDecryptKey("ENCRYPTION_KEY_PLACEHOLDER"), m_AppKey);
        // The service name is joined directly with no separator, so it must carry any slash the
        // base URL lacks.
        URL += serviceName;
        m_params = para;
    }

    /**
     * Same setup as the other constructor, except that the path comes from a second resource
     * instead of from the caller.
     */
    public AccountTaskCallable(Context context, HashMap<String, String> para) {
        mContext = context;
        NDK_util mNDK = new NDK_util();
        EncryptAES ea = new EncryptAES(context);
        NAMESPACE = mNDK.getKeyString(context.getString(R.string.NAMESPACE));
        SOAP_ACTION = mNDK.getKeyString(context.getString(R.string.SOAP_ACTION));
        URL = mNDK.getKeyString(context.getString(R.string.serviceURL1));
        m_AppID = mNDK.getKeyString(context.getString(R.string.APP_ID_value));
        m_AppKey = mNDK.getKeyString(context.getString(R.string.APP_KEY_value));
        m_AppID = ea.getDecryptString(ea.getDecryptIv("ENCRYPTION_IV_PLACEHOLDER"), ea.getDecryptKey("ENCRYPTION_KEY_PLACEHOLDER"), m_AppID);
        m_AppKey = ea.getDecryptString(ea.getDecryptIv("ENCRYPTION_IV_PLACEHOLDER"), ea.getDecryptKey("ENCRYPTION_KEY_PLACEHOLDER"), m_AppKey);
        URL += mNDK.getKeyString(context.getString(R.string.serviceURL2));
        m_params = para;
    }

    @Override
    public String call() throws Exception {
        SoapObject request = new SoapObject(NAMESPACE, "call");
        // Properties are added in the map's iteration order. A null map makes this loop throw
        // before any request is sent.
        for (String para : m_params.keySet()) {
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName(para);
            propertyInfo.setValue(m_params.get(para));
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        Element[] header = new Element[1];
        header[0] = new Element().createElement(NAMESPACE, "AuthHeader");
        header[0].setAttribute("", "xmlns", NAMESPACE);
        Element username = new Element().createElement(NAMESPACE, mContext.getString(R.string.AppID));
        username.addChild(Node.TEXT, m_AppID);
        header[0].addChild(Node.ELEMENT, username);
        Element password = new Element().createElement(NAMESPACE, mContext.getString(R.string.AppKey));
        password.addChild(Node.TEXT, m_AppKey);
        header[0].addChild(Node.ELEMENT, password);
        envelope.headerOut = header;
        // dotNet mode changes how ksoap2 writes parameter namespaces, to suit .NET-style services.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TASK_TIME_OUT);
        // Callers compare against this exact text to detect a missing network. It stays as the
        // result only if the call below never completes.
        String resTxt = "access network problem";
        try {
            // The action is the configured prefix with the method name "call" appended, matching
            // the request element name.
            androidHttpTransport.call(SOAP_ACTION + "call", envelope);
            Object response = envelope.getResponse();
            // A null response would throw here and be caught below, so its exception text is
            // returned instead.
            resTxt = response.toString();
        } catch (UnknownHostException ue) {
            resTxt = "access network problem";
        } catch (Exception e) {
            e.printStackTrace();
            resTxt = e.toString();
        }
        return resTxt;
    }
}
