/*
 * Concrete base for logout callbacks; its onFailure only logs the message.
 */
package com.valrorel.playmobilesdk.Callback;

import android.util.Log;

public class PlayMobileLogoutCallback {
    public void onFailure(String message) {
        Log.e("PlayparkLoginSDK", "onFailure: " + message);
    }
}
