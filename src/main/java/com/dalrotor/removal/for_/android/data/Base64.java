package com.dalrotor.removal.for_.android.data;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding), as AesCrypto uses it.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    // Characters outside the alphabet, such as line breaks, are skipped.
    public static byte[] decode(String s) {
        return java.util.Base64.getMimeDecoder().decode(s);
    }
}
