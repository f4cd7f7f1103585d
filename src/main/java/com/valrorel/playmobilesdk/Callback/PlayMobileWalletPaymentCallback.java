/*
 * Base for wallet payment callbacks; onFailure logs the message by default.
 */
package com.valrorel.playmobilesdk.Callback;

import android.util.Log;

public abstract class PlayMobileWalletPaymentCallback {
    public void onFailure(String message){
        Log.e("PlayparkWalletPayment","onFailure: "+message);
    }
}
