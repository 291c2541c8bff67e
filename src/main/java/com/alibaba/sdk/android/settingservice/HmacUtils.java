package com.alibaba.sdk.android.settingservice;

import android.text.TextUtils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC签名
 */
public class HmacUtils {

    /**
     * Returns null when encoding or signing throws, so callers cannot tell failure from null
     * input.
     */
    public static String hmacSha1(String str, String sKey) {
        String result;
        try {
            // An explicit UTF-8 keeps the signature independent of the platform charset. A null
            // str throws here and ends up as null.
            byte[] strBytes = str.getBytes("utf-8");
            result = hmacSha1(strBytes, sKey);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Signs with HMAC-SHA1 keyed by the UTF-8 bytes of sKey and returns lowercase hex; null
     * input or empty key gives null.
     */
    public static String hmacSha1(byte[] bytes, String sKey) {
        String result;
        if (bytes == null || TextUtils.isEmpty(sKey)) {
            result = null;
        }else{
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                // The key is also taken as UTF-8 bytes, so non-ASCII keys sign the same on every
                // device.
                SecretKeySpec keySpec = new SecretKeySpec(sKey.getBytes("utf-8"), "HmacSHA1");
                mac.init(keySpec);
                byte[] rawHmac = mac.doFinal(bytes);
                char[] hexChars = toHex(rawHmac);
                if(hexChars == null){
                    result = null;
                }else {
                    result = new String(hexChars);
                }
            } catch (Exception e) {
                // Any exception, including a missing algorithm or an invalid key, collapses to
                // null.
                result = null;
            }
        }
        return result;
    }

    /**
     * The index is the nibble value, 0 to 15.
     */
    public static final char[] HEX_DIGITS =
            { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Two hex chars per byte, high nibble first, so 20-byte SHA-1 MACs give 40-char strings;
     * the byte 0xAB gives "ab".
     */
    public static char[] toHex(byte[] bytes) {
        final int nBytes = bytes.length;
        char[] result = new char[2 * nBytes];

        int j = 0;
        for (int i = 0; i < nBytes; i++) {
            // Masking before the shift keeps the sign bit of negative bytes out of the index.
            result[j++] = HEX_DIGITS[(0xF0 & bytes[i]) >>> 4];
            // The low nibble needs only the mask: 0x0F & 0xAB is 11, which gives 'b'.
            result[j++] = HEX_DIGITS[0x0F & bytes[i]];
        }

        return result;
    }
}
