/*
 * Base for web top-up callbacks; the default onFailure logs the message as an error.
 */
package com.valrorel.playmobilesdk.Callback;

import android.util.Log;

public abstract class PlayMobileWebTopupCallback {
    public void onFailure(String message) {
        Log.e("PlayparkSDKWebToup", "onFailure: " + message);
    }
}
