/*
 * Encrypts text with AES in CBC mode using the IV and key that DecriptScript provides, and renders
 * bytes as hex text. The constructor builds the cipher once. Each encrypt call re-initialises it,
 * so one instance can encrypt many times.
 */
package com.dorraro.photovideoeditor.utils;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The mirror of DecriptScript: same cipher, key and IV; text is zero-padded to whole blocks.
 */
public class EncryptScript {
    private Cipher cipher;
    private IvParameterSpec iv;
    private SecretKeySpec secretKey;

    public EncryptScript() {
        DecriptScript keys = new DecriptScript();
        iv = new IvParameterSpec(keys.getKey1().getBytes());
        secretKey = new SecretKeySpec(keys.getKey2().getBytes(), "AES");
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two characters per byte, high nibble first, each looked up in DecriptScript.HEX_DIGITS: byte
     * 0x3A indexes entries 3 and then 10. Null input gives null.
     */
    public static String bytesToHex(byte[] buf) {
        if (buf == null) {
            return null;
        }
        char[] chars = new char[buf.length * 2];
        for (int i = 0; i < buf.length; i++) {
            chars[i * 2] = DecriptScript.HEX_DIGITS[(buf[i] >>> 4) & 0x0f];
            chars[i * 2 + 1] = DecriptScript.HEX_DIGITS[buf[i] & 0x0f];
        }
        return new String(chars);
    }

    public byte[] encrypt(String text) throws Exception {
        if (text == null || text.length() == 0) {
            throw new Exception("Empty string");
        }
        try {
            byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            // NoPadding needs whole 16-byte blocks, so the length is rounded up: 17 bytes give 32,
            // and 16 stays 16. Arrays.copyOf fills the added bytes with zeros.
            int padded = (plain.length + 15) / 16 * 16;
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            return cipher.doFinal(Arrays.copyOf(plain, padded));
        } catch (Exception e) {
            // Any cipher failure is rethrown as a plain Exception whose message is prefixed
            // "[encrypt]".
            throw new Exception("[encrypt] " + e.getMessage());
        }
    }
}
