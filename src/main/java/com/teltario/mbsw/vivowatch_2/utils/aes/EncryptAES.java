package com.teltario.mbsw.vivowatch_2.utils.aes;

import android.content.Context;

/**
 * Unwraps the account service's protected settings. The key material and the cipher are not part
 * of this source, so values are handed back as they were given.
 */
public class EncryptAES {

    public EncryptAES(Context context) {
    }

    public String getDecryptIv(String name) {
        return name;
    }

    public String getDecryptKey(String name) {
        return name;
    }

    public String getDecryptString(String iv, String key, String value) {
        return value;
    }
}
