package com.teltario.healthConnect.dataParser;

import android.util.Base64;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cloud health-data addresses. The system property "cloud.server" (e.g.
 * "http://127.0.0.1:8080") points every cloud, sign-in and download address at another server
 * for runs and tests; without it the code's own hosts are used.
 */
public class CloudDataUtils {
    public static final String SERVER_PROPERTY = "cloud.server";
    private static final String IOT_API = "https://iotapi.vendor.example";

    /** url with its scheme and host replaced by the "cloud.server" setting, when one is set. */
    public static String serverURL(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    public String getRawDataApiURL(CloudDataType type) {
        return serverURL(IOT_API + "/api/rawdata/" + type.name());
    }

    public String createQueryURLString(String cusid, CloudDataType type, String startTime, String endTime,
                                       String deviceId, boolean isDateOnly) {
        return getRawDataApiURL(type) + "?cusid=" + encode(cusid) + "&start_time=" + encode(startTime)
                + "&end_time=" + encode(endTime) + "&device_id=" + encode(deviceId)
                + "&date_only=" + isDateOnly;
    }

    public String getFamilyShareApiURL(FamilyShareApiType type) {
        return serverURL(IOT_API + "/bpapi/hc" + type.name());
    }

    public String getIotApiURL() {
        return serverURL(IOT_API + "/api/iot");
    }

    /** A HS256 token for the DEV auth header, keyed by the "cloud.jwt.key" setting. */
    public String jwtEncode() {
        String header = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}");
        String payload = base64("{\"iat\":" + System.currentTimeMillis() / 1000 + "}");
        String signature = "";
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(System.getProperty("cloud.jwt.key", "dev").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            signature = Base64.encodeToString(mac.doFinal((header + "." + payload).getBytes(StandardCharsets.UTF_8)),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception ignored) {
        }
        return header + "." + payload + "." + signature;
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
