/*
 * Hashes text with MD5 over its UTF-8 bytes and renders the 16-byte result as hex.
 */
package cn.m4399.operate;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Digest {
    /**
     * @return the MD5 digest of the text as 32 lower-case hex characters.
     */
    public static String digest(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // "%02x" pads each byte to two digits, so 0x0a becomes "0a" and the result is
                // always 32 characters. A negative byte is formatted from its unsigned bits, so -1
                // becomes "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 must be present on every Java platform, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
