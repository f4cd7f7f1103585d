package com.evvinex.playparksdk.internal.utils.security;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encompasses methods for AES encryption and decryption.
 * <p>
 * Always use secure random generator to generate a secret key.
 * See {@link #getKeyBytes() getKeyBytes} or {@link #getKeyBase64() getKeyBase64} for getting a secret key
 */

public class AESEncryption {

    /**
     * The same string is also passed as the key algorithm name in SecretKeySpec below, so changing
     * it affects both the cipher and the key spec.
     */
    public final static String DEFAULT_X_FORM = "AES/ECB/PKCS7Padding";

    //Key size in bits
    public final static int KEY_SIZE = 128;


    /**
     * Generate a secret key with default key size and encode it into Base64 format
     *
     * @return secret key with Base64 format
     */
    public String getKeyBase64() {
        String secretKey = null;
        byte[] keyBytes = getKeyBytes();
        if (keyBytes != null) {
            // Returns null when getKeyBytes could not create a key, so callers must check for null
            // before passing the result to encrypt or decrypt.
            secretKey = Base64.encodeToString(keyBytes, Base64.DEFAULT);
        }
        return secretKey;
    }

    /**
     * Generate a secret key with default key size
     *
     * @return secret key bytes
     */
    @SuppressLint("TrulyRandom")
    public byte[] getKeyBytes() {
        byte raw[] = null;
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
            // Key generation takes its randomness from this SecureRandom instance and produces a
            // key of exactly KEY_SIZE bits.
            kgen.init(KEY_SIZE, sr);
            SecretKey skey = kgen.generateKey();
            raw = skey.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // This is still null if either algorithm lookup threw; the exception is printed, not
        // rethrown.
        return raw;
    }

    /**
     * Encrypts plain text string into Base64 encoded encrypted string
     *
     * @param keyBase64 generated secret key in string
     * @param plainText Plain text string to be encrypted
     * @return Encrypted text string in Base64
     * @throws Exception
     */
    public String encrypt(String keyBase64, String plainText) throws Exception {
        byte[] secKey = Base64.decode(keyBase64, Base64.DEFAULT);
        return encrypt(secKey, plainText);
    }

    /**
     * Encrypts plain text into Base64 encoded encrypted string
     *
     * @param keyBytes  generated secret key bytes
     * @param plainText Plain text string to be encrypted
     * @return Encrypted text string in Base64
     * @throws Exception
     */
    public String encrypt(byte[] keyBytes, String plainText) throws Exception {

        // The text is encoded as UTF-8, so callers must decode the decrypted bytes as UTF-8 to get
        // the same string back.
        byte[] clear = plainText.getBytes("UTF-8");
        byte[] encrypted = encrypt(keyBytes, clear);
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    /**
     * Encrypts plain byte array into encrypted byte array
     *
     * @param keyBytes     generated secret key bytes array
     * @param plainBytes plain bytes to be encrypted
     * @return Encrypted bytes
     * @throws Exception
     */
    public byte[] encrypt(byte[] keyBytes, byte[] plainBytes) throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, DEFAULT_X_FORM);

        Cipher cipher = Cipher.getInstance(DEFAULT_X_FORM);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        // Padding always adds 1 to 16 bytes, rounding up to the next 16-byte block. For example,
        // 20 bytes become 32, and 16 bytes also become 32.
        return cipher.doFinal(plainBytes);
    }

    /**
     * Decrypts Base64 encoded encrypted string into original plain bytes array
     *
     * @param keyBase64        generated secret key in string
     * @param cipherText encrypted string to be decrypted
     * @return plain bytes
     * @throws Exception
     */
    public byte[] decrypt(String keyBase64, String cipherText) throws Exception {
        byte[] rawKey = Base64.decode(keyBase64, Base64.DEFAULT);
        byte[] encrypted = Base64.decode(cipherText, Base64.DEFAULT);
        return decrypt(rawKey, encrypted);
    }

    /**
     * Decrypts encrypted Base64 string into original plain bytes array
     *
     * @param keyBytes        generated secret key bytes
     * @param base64CipherText encrypted string to be decrypted
     * @return plain bytes
     * @throws Exception
     */
    public byte[] decrypt(byte[] keyBytes, String base64CipherText) throws Exception {
        byte[] encrypted = Base64.decode(base64CipherText, Base64.DEFAULT);
        return decrypt(keyBytes, encrypted);
    }

    /**
     * Decrypts encrypted byte array into original plain bytes array
     *
     * @param keyBytes        generated secret key bytes
     * @param encryptedBytes encrypted bytes to be decrypted
     * @return plain bytes
     * @throws Exception
     */
    public byte[] decrypt(byte[] keyBytes, byte[] encryptedBytes) throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, DEFAULT_X_FORM);
        Cipher cipher = Cipher.getInstance(DEFAULT_X_FORM);
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        // The input length must be a multiple of 16. A wrong key or corrupted data usually fails
        // here with a padding exception instead of returning garbage.
        return cipher.doFinal(encryptedBytes);
    }

}
