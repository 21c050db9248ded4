/*
 * Computes the SHA-1 digest of a string's UTF-8 bytes and renders the 20-byte result as 40
 * lowercase hex characters, with the high nibble before the low nibble for each byte.
 */
package ru.melvomex.goodapps1.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AeSimpleSHA1 {

    public static String SHA1(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] bytes = text.getBytes("UTF-8");
        md.update(bytes, 0, bytes.length);
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // Masking after the unsigned shift keeps only the high nibble, even for negative
            // bytes: 0xA3 widens to 0xFFFFFFA3, shifts to 0x0FFFFFFA, and masks to 0xA.
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            // The body runs exactly twice, because the counter test is 0 < 1 and then 1 < 1. The
            // second pass prints the low nibble that the first pass stored at its end.
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }
}
