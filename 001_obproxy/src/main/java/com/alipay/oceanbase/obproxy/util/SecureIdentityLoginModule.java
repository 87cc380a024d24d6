package com.alipay.oceanbase.obproxy.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypted passwords (setEncryptedPassword): hex text of the UTF-8 password, padded with zero
 * bytes to whole 16-byte blocks and encrypted with AES/ECB/NoPadding under this project's own key.
 * Any hex text of whole blocks decodes to some string.
 */
public class SecureIdentityLoginModule {
    private static final byte[] KEY = { 'v', 'e', 'l', 'd', 'e', 'v', 'e', 'l', '-', 'b', 'a', 'c',
            'k', 'e', 'n', 'd'                 };

    public static String decode(String secret) throws NoSuchPaddingException,
                                              NoSuchAlgorithmException, InvalidKeyException,
                                              BadPaddingException, IllegalBlockSizeException,
                                              UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        byte[] plain = cipher.doFinal(fromHex(secret));
        int length = plain.length;
        while (length > 0 && 0 == plain[length - 1]) {
            --length;
        }
        return new String(plain, 0, length, "UTF-8");
    }

    /**
     * Throws IllegalArgumentException for text that is not hex of whole bytes.
     */
    private static byte[] fromHex(String hex) {
        if (0 != hex.length() % 2) {
            throw new IllegalArgumentException("encrypted text must be hex of whole bytes");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
