/*
 * Base callback whose default onFailure logs the message as an error.
 */
package com.evvinex.playparksdk.internal;

import android.util.Log;

public abstract class PPSCallback {
    public void onFailure(String message) {
        Log.e(PPSConstants.LOG_TAG, "onFailure: " + message);
    }
}
