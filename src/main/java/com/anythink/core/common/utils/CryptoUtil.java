/*
 * Hashes text with MD5 and returns the digest as hex.
 */
package com.anythink.core.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class CryptoUtil {

    private CryptoUtil() {
    }

    /**
     * The MD5 of the text's UTF-8 bytes, as 32 lowercase hex digits.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Formats each byte as two hex digits; a negative byte such as -1 gives "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including null text, comes out as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
