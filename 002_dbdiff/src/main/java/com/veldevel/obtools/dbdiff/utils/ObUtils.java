/*
 * Reads OceanBase binary data. Stream is a forward-only cursor over a byte array with
 * variable-length integer, raw-byte and skip reads, and resolveColumnExtendedTypeInfo uses it to
 * turn a buffer into a list of strings. A map from OceanBase charset names to Java charset names
 * is also kept here.
 */
package com.veldevel.obtools.dbdiff.utils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObUtils {


    /**
     * oceanbase binary stream
     */
    public static class Stream {
        private final byte[] buffer;
        private int position;

        public Stream(byte[] bytes) {
            this.buffer = bytes;
            this.position = 0;
        }

        /**
         * 读取一个可变长整数
         *
         * @return
         */
        public long readObVarInt64() {
            // Each byte contributes its low 7 bits, least significant group first, and a set high
            // bit means another byte follows: 0x96 0x01 gives 0x16 + (1 << 7) = 150. Reading past
            // the end throws ArrayIndexOutOfBoundsException.
            long result = 0;
            int shift = 0;
            byte b;
            do {
                b = buffer[position++];
                long longValue = b & 0x7F;
                result |= longValue << shift;
                shift += 7;
            } while ((b & 0x80) != 0);
            return result;
        }


        public byte[] readBytes(long length) {
            if (length > Integer.MAX_VALUE) {
                throw new UnsupportedOperationException("The read length cannot exceed Integer.MAX_VALUE");
            }

            int l = (int) length;
            byte[] bytes = new byte[l];
            // A length beyond the remaining bytes makes System.arraycopy throw
            // IndexOutOfBoundsException before position moves.
            System.arraycopy(buffer, position, bytes, 0, l);
            position += l;
            return bytes;
        }

        /**
         * 跳转位置，跳过接下来的 length 个字节
         *
         * @param length 跳过的长度
         */
        public void skip(long length) {
            if (length > available()) {
                String errMsg = String.format("Available [%s] bytes is less than [%s] bytes to skip.", available(), length);
                throw new UnsupportedOperationException(errMsg);
            }
            this.position += length;
        }

        public int position() {
            return this.position;
        }

        public int available() {
            return this.buffer.length - this.position;
        }
    }


    public static List<String> resolveColumnExtendedTypeInfo(byte[] bytes, Charset charset) {
        if (bytes == null) {
            throw new NullPointerException("byte array can't be null");
        }

        List<String> result = new ArrayList<>();
        // 使用独立的读取位置，不影响外部
        Stream stream = new Stream(bytes);
        // 跳过开头的可变长整数
        if (stream.available() > 0) {
            // The leading integer is read only to move past it; its value is not used.
            stream.readObVarInt64();
        }

        // 每一个子元素可变长度字符串字节数组, 最后一位是 0，必须不读取
        while (stream.available() > 0) {
            long byteLength = stream.readObVarInt64();
            byte[] buffer = stream.readBytes(byteLength);
            // 跳过子元素字节数组最后一位为 0 字节
            stream.skip(1);
            result.add(new String(buffer, charset));
        }
        return result;
    }


    /**
     * OB 的 charset 映射到 java 的 charset
     */
    public static final Map<String, String> OB_JAVA_CHARSET_MAPPING;

    static {
        OB_JAVA_CHARSET_MAPPING = new HashMap<>();
        OB_JAVA_CHARSET_MAPPING.put("utf8mb4", "utf8");
        OB_JAVA_CHARSET_MAPPING.put("gbk", "gbk");
        OB_JAVA_CHARSET_MAPPING.put("utf16", "utf16");
        OB_JAVA_CHARSET_MAPPING.put("gb18030", "gb18030");
        OB_JAVA_CHARSET_MAPPING.put("gb18030_2022", "gb18030");
        OB_JAVA_CHARSET_MAPPING.put("latin1", "ISO-8859-1");
    }

}
