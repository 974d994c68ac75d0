/*
 * Decrypts hex strings with AES in CBC mode and no padding, using one natively supplied string as
 * both the IV and the key bytes. AppUtils.decryptJson creates one per call and turns the returned
 * bytes into a String; any failure reaches the caller as an Exception whose message starts with
 * "[decrypt]".
 */
package com.dorraro.photovideoeditor.utils;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DecriptJsonScript {
    static char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private Cipher cipher;
    private IvParameterSpec iv;
    private SecretKeySpec secretKey;

    /**
     * getJsonText is native, so its library must already be loaded before construction. Its bytes
     * must be 16 long for the IV and 16, 24 or 32 long for the key, or cipher.init in decrypt
     * fails. If getInstance throws here, cipher stays null and the failure only surfaces later
     * from decrypt.
     */
    public DecriptJsonScript() {
        iv = new IvParameterSpec(getJsonText().getBytes());
        secretKey = new SecretKeySpec(getJsonText().getBytes(), "AES");
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two hex digits per byte: "0aff" gives {10, -1}. An odd last digit is dropped, a string
     * shorter than 2 yields null, and non-hex characters throw NumberFormatException.
     */
    public static byte[] hexStringToBytes(String str) {
        if (str == null || str.length() < 2) {
            return null;
        }
        int len = str.length() / 2;
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            b[i] = (byte) Integer.parseInt(str.substring(i * 2, (i * 2) + 2), 16);
        }
        return b;
    }

    public byte[] decrypt(String encrypted) throws Exception {
        if (encrypted == null || encrypted.length() == 0) {
            throw new Exception("Empty string");
        }
        try {
            // init runs on every call, so each decryption restarts from the same IV. With
            // NoPadding, doFinal needs a ciphertext that is a multiple of 16 bytes (32 hex
            // characters) or it throws.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            byte[] output = cipher.doFinal(hexStringToBytes(encrypted));
            // NoPadding leaves zero bytes behind; cut as many bytes from the end as zeros were found
            int zeroCount = 0;
            if (output.length > 0) {
                for (int i = output.length - 1; i >= 0; i--) {
                    if (output[i] == 0) {
                        zeroCount++;
                    }
                }
                if (zeroCount > 0) {
                    byte[] returnArray = new byte[(output.length - zeroCount)];
                    System.arraycopy(output, 0, returnArray, 0, output.length - zeroCount);
                    output = returnArray;
                }
            }
            return output;
        } catch (Exception e) {
            // Every failure is rewrapped with only its message, so the original exception type and
            // stack trace are lost here.
            throw new Exception("[decrypt] " + e.getMessage());
        }
    }

    public native String getJsonText();
}
