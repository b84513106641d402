package org.util.crypto;

import java.security.MessageDigest;

import org.util.convert.TotalConverter;

public class Md5 {

    /**
     * Returns the hex MD5 digest of the text's UTF-8 bytes.
     */
    public static String encrypt(String text) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        return TotalConverter.hexString(md.digest(text.getBytes("UTF-8")));
    }
}
