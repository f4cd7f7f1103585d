package com.evvinex.playparksdk.internal.utils.security;

import android.util.Log;

/**
 * Makes the app key: a fresh AES key, encrypted with RSAEncryption's built-in public key.
 */
public class Encryption {

    /**
     * @return the encrypted key in Base64 on one line, since it goes into URLs and a javascript:
     * call; null when the key cannot be made
     */
    public String generateAppKey() {
        try {
            // Any failure of either cipher ends in the null below, not an exception, so callers
            // must check for null.
            return new RSAEncryption().encrypt(new AESEncryption().getKeyBytes()).replace("\n", "");
        } catch (Exception e) {
            Log.e("PlayparkSDK", "generateAppKey error: ", e);
            return null;
        }
    }
}
