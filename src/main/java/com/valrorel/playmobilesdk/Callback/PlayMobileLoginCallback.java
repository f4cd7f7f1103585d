/*
 * Base for login callbacks; its default onFailure only logs the message.
 */
package com.valrorel.playmobilesdk.Callback;

import android.util.Log;

public abstract class PlayMobileLoginCallback {
    public void onFailure(String message) {
        Log.e("PlayparkLoginSDK", "onFailure: " + message);
    }
}
