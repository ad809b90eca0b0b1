/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, taking both the IV and
 * the key from one hex string. The public encrypt and decrypt methods only choose the cipher mode
 * and pass the call to the shared crypt routine. That keeps the two directions symmetric: encrypt
 * turns UTF-16LE bytes into Base64 text, and decrypt undoes exactly those steps in reverse order.
 */
package com.brarovan.android.support;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static String encrypt(String valueToEncrypt, String securityKey) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return crypt(valueToEncrypt, securityKey, Cipher.ENCRYPT_MODE);
    }


    /**
     * Parses the hex string two characters at a time. A securityKey shorter than 32 characters,
     * with an odd number of characters after the first 32, or with non-hex digits fails with a
     * runtime exception before any cipher work starts.
     */
    private static String crypt(String value, String securityKey, int cryptMode) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // the hex key string holds the IV in its first 32 characters and the key after them
        byte[] key = new byte[(securityKey.substring(32).length() / 2)];
        for (int i = 0, j = 0; i < securityKey.substring(32).length(); i += 2, j++) {
            // Each pair becomes one byte, so "0a" gives 10 and "ff" parses to 255, which the cast
            // wraps to -1. For example, 64 hex characters after the IV give a 32-byte key.
            byte b = (byte) Integer.parseInt(securityKey.substring(32).substring(i, i + 2), 16);
            key[j] = b;
        }

        // The first 32 hex characters give 16 bytes, which is one AES block and the IV size that
        // CBC requires.
        byte[] iv = new byte[(securityKey.substring(0, 32).length() / 2)];
        for (int i = 0, j = 0; i < securityKey.substring(0, 32).length(); i += 2, j++) {
            byte b = (byte) Integer.parseInt(securityKey.substring(0, 32).substring(i, i + 2), 16);
            iv[j] = b;
        }

        SecretKeySpec newKey = new SecretKeySpec(key, "AES");
        IvParameterSpec paramSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // AES accepts only 16, 24 or 32 byte keys, so init rejects any other key length with
        // InvalidKeyException.
        cipher.init(cryptMode, newKey, paramSpec);

        if (cryptMode == Cipher.ENCRYPT_MODE) {

            // The text is encoded as UTF-16LE, so decrypt must decode with the same charset to get
            // the original string back.
            byte[] utf8EncodedValue = value.getBytes("UTF-16LE");

            byte[] encryptedValue = cipher.doFinal(utf8EncodedValue);

            // NO_WRAP keeps the Base64 output on a single line with no line breaks, which is the
            // same flag decrypt uses when decoding.
            return Base64.encodeToString(encryptedValue, Base64.NO_WRAP);
        } else {
            byte[] decodedData = Base64.decode(value.getBytes("UTF-8"), Base64.NO_WRAP);
            byte[] decrypted = cipher.doFinal(decodedData);
            return new String(decrypted, "UTF-16LE");
        }
    }

    public static String decrypt(String decodedEncryptedValue, String securityKey) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return crypt(decodedEncryptedValue, securityKey, Cipher.DECRYPT_MODE);
    }

}
