/*
 * Hands data and key to the SDK's RequestSigner, so the app's signatures match the SDK's own.
 */
package com.zendatix.baic.utilities;

import com.evvirix.journey.http.util.RequestSigner;

public class HmacSha1Util {

    /** HMAC-SHA1 of the UTF-8 data keyed with the UTF-8 key, as lowercase hex: the SDK's request signature. */
    public static String hmacSha1Hex(String data, String key) {
        return RequestSigner.sign(data, key);
    }
}
