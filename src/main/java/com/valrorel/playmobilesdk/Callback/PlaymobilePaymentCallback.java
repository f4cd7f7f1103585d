/*
 * Base for payment callbacks; the default onFailure logs the message as an error.
 */
package com.valrorel.playmobilesdk.Callback;

import android.util.Log;

public abstract class PlaymobilePaymentCallback {
    public void onFailure(String message) {
        Log.e("PlayparkPayment", "onFailure: " + message);
    }
}
