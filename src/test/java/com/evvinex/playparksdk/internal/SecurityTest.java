/*
 * Checks the app key's lifetime in SharedPreferencesManager and round trips through AESEncryption
 * and RSAEncryption.
 */
package com.evvinex.playparksdk.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.robolectric.RuntimeEnvironment;

import com.evvinex.playparksdk.internal.utils.SharedPreferencesManager;
import com.evvinex.playparksdk.internal.utils.security.AESEncryption;
import com.evvinex.playparksdk.internal.utils.security.RSAEncryption;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void appKeyIsMadeOnceKeptAndRenewed() {
        SharedPreferencesManager sm = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        String key = sm.getAppKey();
        // The first getAppKey makes a key. It must be a single non-empty line and the same on the
        // next read.
        assertFalse(key.isEmpty());
        assertFalse(key.contains("\n"));
        assertEquals(key, sm.getAppKey());

        // resetAppKey returns the new key and stores it, so the next read gives that key.
        String reset = sm.resetAppKey();
        assertNotEquals(key, reset);
        assertEquals(reset, sm.getAppKey());

        // After clearAppKey, the next read makes a fresh key instead of returning an empty one.
        sm.clearAppKey();
        String renewed = sm.getAppKey();
        assertFalse(renewed.isEmpty());
        assertNotEquals(reset, renewed);
    }

    @Test
    public void aesRoundTrip() throws Exception {
        AESEncryption aes = new AESEncryption();
        String key = aes.getKeyBase64();
        String cipherText = aes.encrypt(key, "top up 100");
        assertNotEquals("top up 100", cipherText);
        assertEquals("top up 100", new String(aes.decrypt(key, cipherText), StandardCharsets.UTF_8));
    }

    @Test
    public void rsaRoundTrip() throws Exception {
        // A fresh key pair is made because decrypting needs the private key that matches the
        // public key used to encrypt.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        RSAEncryption rsa = new RSAEncryption();
        // AES key bytes are the same kind of data that generateAppKey encrypts with RSA.
        byte[] plain = new AESEncryption().getKeyBytes();
        byte[] cipher = rsa.encrypt(plain, pair.getPublic(), "RSA/ECB/OAEPPadding");
        assertArrayEquals(plain, rsa.decrypt(cipher, pair.getPrivate(), "RSA/ECB/OAEPPadding"));
    }
}
