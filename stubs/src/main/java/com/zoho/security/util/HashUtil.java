/*
 * Stand-in for the security library's HashUtil (com.zoho.security), which no registry serves:
 * the 64-bit MurmurHash2 (MurmurHash64A, seed 0) of a text's UTF-8 bytes, for spreading keys over
 * cache nodes.
 */
package com.zoho.security.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class HashUtil {

    public static Long murmurHash(String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        final long m = 0xc6a4a7935bd1e995L;
        final int r = 47;
        long h = (data.length * m);
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() >= 8) {
            long k = buffer.getLong();
            k *= m;
            k ^= k >>> r;
            k *= m;
            h ^= k;
            h *= m;
        }
        int rest = buffer.remaining();
        if (rest > 0) {
            long tail = 0;
            for (int i = rest - 1; i >= 0; i--) {
                tail = (tail << 8) | (data[data.length - rest + i] & 0xFFL);
            }
            h ^= tail;
            h *= m;
        }
        h ^= h >>> r;
        h *= m;
        h ^= h >>> r;
        return h;
    }
}
