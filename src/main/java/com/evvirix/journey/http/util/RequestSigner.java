/*
 * Signs request text for the journey API.
 */
package com.evvirix.journey.http.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 of the UTF-8 text, keyed with the UTF-8 bytes of the secret, as lowercase hex.
 */
public class RequestSigner {

    public static String sign(String data, String secretKey) {
        try {
            // A null secret is treated like an empty one.
            byte[] key = (secretKey == null ? "" : secretKey).getBytes("UTF-8");
            if (key.length == 0) {
                // HMAC pads the key with zero bytes, so one zero byte signs as the empty key would.
                key = new byte[1];
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            // A null data argument fails here, and the catch below rethrows it.
            byte[] digest = mac.doFinal(data.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the byte non-negative, so -1 prints as "ff" and 10
                // prints as "0a", always two digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Checked failures, such as a missing algorithm, become unchecked.
            throw new IllegalStateException(e);
        }
    }
}
