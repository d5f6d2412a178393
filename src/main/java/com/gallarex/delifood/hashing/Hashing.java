package com.gallarex.delifood.hashing;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Hashing {
    /**
     * Returns the lower-case hex digest of text using the algorithm named by algorithm,
     * or an empty string if that algorithm is not available.
     */
    public static final String hash(String text, String algorithm) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            // getBytes() uses the platform default charset, so non-ASCII input may hash
            // differently across devices.
            md.update(text.getBytes());
            byte[] mdbytes = md.digest();

            StringBuilder sb = new StringBuilder();
            for (byte mdbyte : mdbytes) {
                // Masking turns a negative byte such as -1 into 255 ("ff"); without it toHexString
                // yields eight digits.
                String hex = Integer.toHexString(0xff & mdbyte);
                while (hex.length() < 2) hex = "0" + hex;
                sb.append(hex);
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        return "";
    }
}
