package com.alipay.oceanbase.obproxy.util.hash;

import com.alipay.oceanbase.obproxy.data.partition.ObCollationType;

import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * Hashes of column values for KEY partitioning. Each hash takes the previous one as its seed, so
 * a row's hash depends on all its key values in order.
 * <p>
 * No file defines the hash the servers use, so one is chosen here: MurmurHash64A (Austin Appleby's
 * public-domain 64-bit MurmurHash2) over a fixed byte form of the value. An integer is hashed as
 * its 8 little-endian bytes, a date or timestamp as the 8 little-endian bytes of its epoch
 * milliseconds, a string as its UTF-8 bytes. Strings compare as their collation does: trailing
 * spaces do not count except under binary collation, and under the case-insensitive collation
 * each character is taken in upper case. Stand-in servers must place KEY-partitioned rows by this
 * same hash.
 */
public class ObHashUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final long    M    = 0xc6a4a7935bd1e995L;
    private static final int     R    = 47;

    public static long longHash(Long value, long seed) {
        return murmurHash64A(toBytes(value), seed);
    }

    public static long timeStampHash(Timestamp value, long seed) {
        return murmurHash64A(toBytes(value.getTime()), seed);
    }

    public static long dateHash(Date value, long seed) {
        return murmurHash64A(toBytes(value.getTime()), seed);
    }

    public static long varcharHash(String value, ObCollationType collationType, long seed) {
        String text = value;
        if (ObCollationType.CS_TYPE_BINARY != collationType) {
            int end = text.length();
            while (end > 0 && ' ' == text.charAt(end - 1)) {
                --end;
            }
            text = text.substring(0, end);
            if (ObCollationType.CS_TYPE_UTF8MB4_BIN != collationType) {
                StringBuilder upper = new StringBuilder(text.length());
                for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
                    upper.appendCodePoint(Character.toUpperCase(text.codePointAt(i)));
                }
                text = upper.toString();
            }
        }
        return murmurHash64A(text.getBytes(UTF8), seed);
    }

    private static byte[] toBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }

    static long murmurHash64A(byte[] data, long seed) {
        int length = data.length;
        long h = seed ^ (length * M);
        int blocks = length / 8;
        for (int i = 0; i < blocks; i++) {
            long k = 0;
            for (int b = 7; b >= 0; b--) {
                k = (k << 8) | (data[8 * i + b] & 0xffL);
            }
            k *= M;
            k ^= k >>> R;
            k *= M;
            h ^= k;
            h *= M;
        }
        int tail = blocks * 8;
        int rest = length & 7;
        if (rest > 0) {
            for (int b = rest - 1; b >= 0; b--) {
                h ^= (data[tail + b] & 0xffL) << (8 * b);
            }
            h *= M;
        }
        h ^= h >>> R;
        h *= M;
        h ^= h >>> R;
        return h;
    }
}
