package com.evvinex.playparksdk.internal.utils.security;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * Encompasses methods for RSA encryption and decryption.
 * Provides a public key for the encryption side to use for sending a symmetric key, for example
 */

public class RSAEncryption {

    //Default asymmetric encryption transformation
    private static final String DEFAULT_TRANSFORMATION = "RSA/ECB/OAEPPadding";

    /**
     * Hardcoded public key (Base64 modulus and exponent). A public key is needed to perform the encryption
     */
    private static final String PUBLIC_KEY_MODULUS =
			"z/mSoJN9fLcdrLb9FaNJC1i1ACr1jDdYkPL+G+FVAsBZWvhkO3l8kv8tdeN46GPEho3hHvQRGkhqBf+LEoLCARDvh10Zi3K0IhQcHCDtzjtUtc3dIU5RCmDvL1xbU3htSFEvYLbfUl9dJ6k/jkJmA4trZPh8Av/+zv/9mKttzK0=";
	/**
	 * The modulus and exponent are both unsigned big-endian Base64 values and must come from the
	 * same key pair.
	 */
	private static final String PUBLIC_KEY_EXPONENT = "AQAB";

    /**
     * Encrypts a plain text string using an RSA public key and outputs in Base64 format
     *
     * @param plainText plain text string to be encrypted
     * @return encrypted text string in Base64 format
     * @throws Exception
     */
    public String encrypt(String plainText) throws Exception {
        return encrypt(plainText, DEFAULT_TRANSFORMATION);
    }

    /**
     * Encrypts a plain text string with the RSA public key and outputs in Base64 format
     *
     * @param plainText      plain text string to be encrypted
     * @param transformation name of the cipher (how to encrypt) used for encrypting the text
     * @return encrypted text string in Base64 format
     * @throws Exception
     */
    public String encrypt(String plainText, String transformation) throws Exception {
        String cipherText = null;
        // A null plaintext returns null instead of throwing, and no encryption is attempted.
        if (plainText != null) {
            byte[] bytes = plainText.getBytes("UTF-8");
            cipherText = encrypt(bytes, transformation);
        }

        return cipherText;
    }

    /**
     * Encrypts a plain text bytes using an RSA public key and outputs in Base64 format
     *
     * @param plainRawBytes plain text bytes array to be encrypted
     * @return encrypted text string in Base64 format
     * @throws Exception
     */
	public String encrypt(byte[] plainRawBytes) throws Exception {
        return encrypt(plainRawBytes, DEFAULT_TRANSFORMATION);
    }

    /**
     * Encrypts plain text bytes with the RSA public key and outputs in Base64 format
     *
     * @param plainRawBytes plain text bytes array to be encrypted
     * @param transformation name of the cipher (how to encrypt) used for encrypting the text
     * @return encrypted text string in Base64 format
     * @throws Exception
     */
    public String encrypt(byte[] plainRawBytes, String transformation) throws Exception {
        String cipherText = null;
        if (plainRawBytes != null) {
	    	// The public key is rebuilt from the constants on every call.
	    	PublicKey publicKey = getPublicKey();
			byte[] cipherRawBytes = encrypt(plainRawBytes, publicKey, transformation);
			// Base64.DEFAULT inserts line breaks every 76 characters and appends a newline, so the
			// receiver must accept wrapped Base64.
			cipherText = Base64.encodeToString(cipherRawBytes, Base64.DEFAULT);
        }

        return cipherText;
    }

    /**
     * Encrypts a byte array using a public key
     *
     * @param bytes          plain text byte array to be encrypted
     * @param key            public key to be used for encryption
     * @param transformation name of the cipher (how to encrypt) used for encrypting the byte array
     * @return encrypted byte array
     * @throws Exception
     */
    @SuppressLint("TrulyRandom")
    public byte[] encrypt(byte[] bytes, PublicKey key, String transformation) throws Exception {
        // The transformation must match the one the private-key side uses to decrypt. The
        // one-argument overloads always use OAEP.
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // The output length equals the modulus length. OAEP with its default SHA-1 digest allows
        // at most (modulus bytes − 42) bytes of input. For a 128-byte modulus that is 86 bytes;
        // longer input throws.
        return cipher.doFinal(bytes);
    }

    /**
     * Decrypts an encrypted cipher text with a private key
     *
     * @param cipherBytes    cipher byte array to be decrypted
     * @param privateKey     private key matching the public key used for encryption
     * @param transformation name of the cipher (how to decrypt) used for decrypting the byte array
     * @return decrypted byte array
     * @throws Exception
     */
    public byte[] decrypt(byte[] cipherBytes, PrivateKey privateKey, String transformation) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // This throws if the private key does not match the public key or the transformation
        // differs from the one used to encrypt.
        return cipher.doFinal(cipherBytes);
    }

    /**
     * Generates a public key using modulus and exponent
     *
     * @return public key
     * @throws Exception
     */
    public PublicKey getPublicKey() throws Exception {
	    byte[] modulusByte = Base64.decode(PUBLIC_KEY_MODULUS, Base64.DEFAULT);
	    byte[] publicExponentByte = Base64.decode(PUBLIC_KEY_EXPONENT, Base64.DEFAULT);
	    // Signum 1 makes the bytes read as a positive number. Without it, a first byte of 0x80 or
	    // higher would produce a negative modulus.
	    BigInteger modulus = new BigInteger(1, modulusByte);
	    BigInteger publicExponent = new BigInteger(1, publicExponentByte);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, publicExponent);
        return keyFactory.generatePublic(keySpec);
    }
}
