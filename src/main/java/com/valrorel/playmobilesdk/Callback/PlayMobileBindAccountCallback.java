/*
 * Base for bind-account callbacks; the default onFailure logs the message as an error.
 */
package com.valrorel.playmobilesdk.Callback;

import android.util.Log;

public abstract class PlayMobileBindAccountCallback {
    public void onFailure(String message) {
        Log.e("PlayparkSDKBindAccount", "onFailure: " + message);
    }
}
