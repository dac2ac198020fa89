/*
 * Wraps Guava Base64 encoding and builds HMAC-SHA256 signatures, which are returned as Base64
 * text.
 */
package com.teltario.healthConnect.dataParser

import com.google.common.io.BaseEncoding
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

// 用hashkey 跟 digest parameter 產生 signature
class Base64Utils() {
    fun decodeBase64String(dataStr: String): ByteArray {
        // Double quotes and newlines are stripped first, so a JSON-quoted or line-wrapped value
        // decodes.
        return BaseEncoding.base64().decode(dataStr.replace("\"", "")
            .replace("\n", ""))
    }

    fun encodeBase64String(dataByteArray: ByteArray): String {
        return BaseEncoding.base64().encode(dataByteArray)
    }

    fun encodeSHA256HashWithKey(keyStr: String, dataStr: String): String {
        // Key and data are turned into bytes with toByteArray(), which is UTF-8, so the verifying
        // side must use the same encoding.
        val signingKey = SecretKeySpec(keyStr.toByteArray(),
            "HmacSHA256")
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(signingKey)
        val rawHmac = mac.doFinal(dataStr.toByteArray())
        return encodeBase64String(rawHmac)
    }
}
