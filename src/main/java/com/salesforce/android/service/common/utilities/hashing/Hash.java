/*
 * Digests a string's UTF-8 bytes with SHA-256 and writes the 32-byte digest as 64 hex characters.
 */
package com.salesforce.android.service.common.utilities.hashing;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex SHA-256 of a string.
 */
public final class Hash {
    private Hash() {
    }

    public static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // A Byte is formatted unsigned, so -1 becomes ff and each byte gives exactly two
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must support SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
