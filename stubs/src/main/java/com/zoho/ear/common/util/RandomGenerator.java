/*
 * Stand-in for the encryption-at-rest library's random generator (com.zoho.ear), which no registry
 * serves: fresh random AES keys and IVs.
 */
package com.zoho.ear.common.util;

import java.security.SecureRandom;

public class RandomGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random 256-bit AES key.
     */
    public static byte[] getAESKey() {
        byte[] key = new byte[32];
        RANDOM.nextBytes(key);
        return key;
    }

    /**
     * A random 128-bit IV.
     */
    public static byte[] getAESIV() {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        return iv;
    }
}
