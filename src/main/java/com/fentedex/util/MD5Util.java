package com.fentedex.util;

import java.security.MessageDigest;

public class MD5Util {

    // Lower-case hex MD5 of the text's UTF-8 bytes.
    public static String MD5Encode(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
