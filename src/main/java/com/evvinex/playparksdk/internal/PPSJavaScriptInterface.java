/*
 * Bridges page script to the SDK. Each @JavascriptInterface method is called from the page and
 * posts its work to the activity's UI thread. There it parses the JSON string the page sent and
 * passes the outcome to the callback stored on the pending request in
 * PlayparkSDKInternal.INSTANCE. The login, payment and account-switch handlers finish the hosting
 * activity on success; on any failure they report ERROR_CODE_EXCEPTION through onFailure and leave
 * the activity open. Login state and the app key are kept through SharedPreferencesManager. The
 * request object must already be stored on the singleton before the page calls back, or the
 * outcome reaches no callback.
 */
package com.evvinex.playparksdk.internal;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.evvinex.playparksdk.internal.auth.PPSRequestLoginObject;
import com.evvinex.playparksdk.internal.auth.PPSRequestSwitchAccountObject;
import com.evvinex.playparksdk.internal.payment.PPSRequestPaymentObject;
import com.evvinex.playparksdk.internal.payment.PPSRequestWalletPaymentObject;
import com.evvinex.playparksdk.internal.utils.SharedPreferencesManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PPSJavaScriptInterface {
    /**
     * Activity that hosts the page; every handler runs on its UI thread, and finishing it closes
     * the page.
     */
    private Activity _activity;
    /**
     * Used only by resetAppKey, to run script back in the page.
     */
    private WebView _webView;
    /**
     * Used only by closeWebView, to look up which callback receives the cancellation.
     */
    private int _mode;

    public PPSJavaScriptInterface(Activity activity, WebView webView, int mode) {
        _activity = activity;
        _webView = webView;
        _mode = mode;
    }

    /**
     * Receives JSON holding userid and token. On success it marks the user logged in, calls
     * onSuccess(userId, token) and finishes the activity.
     */
    @JavascriptInterface
    public void loginCallback(final String result) {
        Log.i(PPSConstants.LOG_TAG, "JavascriptInterface-loginCallback ==> called");
        Log.i(PPSConstants.LOG_TAG, "Edition : 16");
        // Bridge calls arrive off the main thread, so the work is posted to the UI thread, where
        // finish and the callbacks then run.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(PPSConstants.LOG_TAG, "PPSJavaScriptInterface.loginCallback ==> run");
                PPSRequestLoginObject requestLoginObject = PlayparkSDKInternal.INSTANCE.getRequestLoginObject();
                // Stays null when no login request is pending; parsing and finishing still happen,
                // but no caller hears the result.
                PlayparkSDKInternal.RequestLoginCallback requestLoginCallback = null;
                if (requestLoginObject != null) {
                    requestLoginCallback = requestLoginObject.getRequestLoginCallback();
                }

                String userId = "";
                String token = "";
                try {
                    JSONObject jsonObjectResult = new JSONObject(result);
                    if(jsonObjectResult !=null){
                        Log.i(PPSConstants.LOG_TAG, "jsonObject not null");
                        // getString throws JSONException when a key is missing, so a result
                        // without userid or token never sets the logged-in flag and reports a
                        // failure instead.
                        userId = jsonObjectResult.getString("userid");
                        token = jsonObjectResult.getString("token");
                        Log.i(PPSConstants.LOG_TAG, "userId : "+userId);
                        SharedPreferencesManager sm = new SharedPreferencesManager(_activity);
                        sm.setIsLoggedIn(true);
                    }

                    if (requestLoginCallback != null) {
                        Log.i(PPSConstants.LOG_TAG, "PPSJavaScriptInterface.loginCallback ==> Callback not null Before trigger to callback with userID: " + userId);
                        requestLoginCallback.onSuccess(userId, token);
                        Log.i(PPSConstants.LOG_TAG, "PPSJavaScriptInterface.loginCallback ==> Callback not null After trigger to callback with userID: " + userId);
                    }else{
                        Log.i(PPSConstants.LOG_TAG, "PPSJavaScriptInterface.loginCallback ==> Callback is null");
                    }
                    // Anything thrown earlier in this block, including from onSuccess, goes to the
                    // catches below and skips finish, so only a full success closes the page.
                    _activity.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (requestLoginCallback != null) {
                        // Both catches report ERROR_CODE_EXCEPTION with the exception's message;
                        // for example, text such as abc already fails in the JSONObject
                        // constructor.
                        String failure_message = PlayparkSDKInternal.INSTANCE.getFailureMessage(PPSConstants.ERROR_CODE_EXCEPTION, e.getMessage());
                        requestLoginCallback.onFailure(failure_message);
                    }
                } catch (Exception e) {
                    Log.i(PPSConstants.LOG_TAG, "Exception error: ", e);
                    if (requestLoginCallback != null) {
                        String failure_message = PlayparkSDKInternal.INSTANCE.getFailureMessage(PPSConstants.ERROR_CODE_EXCEPTION, e.getMessage());
                        requestLoginCallback.onFailure(failure_message);
                    }
                }
            }
        });
    }

    /**
     * Receives JSON holding token for the wallet payment flow and hands it to the callback of the
     * pending wallet payment request.
     */
    @JavascriptInterface
    public void paymentCallback(final String result) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                PPSRequestWalletPaymentObject walletPaymentRequest = PlayparkSDKInternal.INSTANCE.getRequestWalletPaymentObject();
                PlayparkSDKInternal.RequestWalletPaymentCallback walletPaymentCallback = null;
                if (walletPaymentRequest != null) {
                    walletPaymentCallback = walletPaymentRequest.getRequestWalletPaymentCallback();
                }

                String token = "";
                try {
                    // Malformed text throws a JsonParseException subclass. A value that is not an
                    // object makes getAsJsonObject throw, and a missing token key makes get return
                    // null so getAsString throws; the general catch handles both.
                    JsonElement jsonElement = new JsonParser().parse(result);
                    if (jsonElement != null) {
                        JsonObject jsonObj = jsonElement.getAsJsonObject();
                        if (jsonObj != null) {
                            token = jsonObj.get("token").getAsString();
                        }
                    }

                    if (walletPaymentCallback != null) {
                        walletPaymentCallback.onSuccess(token);
                    }
                    // Reached only after the token was read and delivered; the failure paths keep
                    // the page open.
                    _activity.finish();
                } catch (JsonParseException e) {
                    Log.e(PPSConstants.LOG_TAG, "Json parsing error: ", e);
                    if (walletPaymentCallback != null) {
                        String failure_message = PlayparkSDKInternal.INSTANCE.getFailureMessage(PPSConstants.ERROR_CODE_EXCEPTION, e.getMessage());
                        walletPaymentCallback.onFailure(failure_message);
                    }
                } catch (Exception e) {
                    Log.e(PPSConstants.LOG_TAG, "Exception error: ", e);
                    if (walletPaymentCallback != null) {
                        String failureMessage = PlayparkSDKInternal.INSTANCE.getFailureMessage(PPSConstants.ERROR_CODE_EXCEPTION, e.getMessage());
                        walletPaymentCallback.onFailure(failureMessage);
                    }
                }
            }
        });
    }

    /**
     * Same flow as paymentCallback, but the token goes to the pending payment request rather than
     * the wallet payment request.
     */
    @JavascriptInterface
    public void requestPaymentCallback(final String result){
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                PPSRequestPaymentObject paymentRequest = PlayparkSDKInternal.INSTANCE.getRequestPaymentObject();
                PlayparkSDKInternal.RequestPaymentCallback paymentCallback = null;

                if (paymentRequest != null ){
                    paymentCallback = paymentRequest.getRequestPaymentCallback();
                }

                String token="";
                try{
                    JsonElement jsonElement = new JsonParser().parse(result);
                    if (jsonElement != null) {
                        JsonObject jsonObj = jsonElement.getAsJsonObject();
                        if (jsonObj != null ){
                            token = jsonObj.get("token").getAsString();
                        }
                    }

                    if(paymentCallback != null){
                        paymentCallback.onSuccess(token);
                    }
                    _activity.finish();
                }catch (JsonParseException e) {
                    Log.e(PPSConstants.LOG_TAG, "Json parsing error: ", e);
                    if (paymentCallback != null) {
                        String failure_message = PlayparkSDKInternal.INSTANCE.getFailureMessage(PPSConstants.ERROR_CODE_EXCEPTION, e.getMessage());
                        paymentCallback.onFailure(failure_message);
                    }
                } catch (Exception e) {
                    Log.e(PPSConstants.LOG_TAG, "Exception error: ", e);
                    if (paymentCallback != null) {
                        String failureMessage = PlayparkSDKInternal.INSTANCE.getFailureMessage(PPSConstants.ERROR_CODE_EXCEPTION, e.getMessage());
                        paymentCallback.onFailure(failureMessage);
                    }
                }
            }
        });
    }


    /**
     * Receives JSON naming a JSONP function. It resets the stored app key, clears the login flag
     * and passes the key returned by resetAppKey to that function in the page.
     */
    @JavascriptInterface
    public void resetAppKey(final String result) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String jsonpCallback = null;
                // Parse failures are only logged: the key is still reset and the flag cleared
                // below, but without a callback name nothing is sent back to the page.
                try {
                    JsonElement jsonElement = new JsonParser().parse(result);
                    if (jsonElement != null) {
                        JsonObject jsonObj = jsonElement.getAsJsonObject();
                        if (jsonObj != null) {
                            jsonpCallback = jsonObj.get("callback").getAsString(); // getting jsonp callback's name.
                        }
                    }
                } catch (JsonParseException e) {
                    Log.e(PPSConstants.LOG_TAG, "Json parsing error: ", e);
                } catch (Exception e) {
                    Log.e(PPSConstants.LOG_TAG, "Exception error: ", e);
                }

                SharedPreferencesManager sm = new SharedPreferencesManager(_activity);
                String resetKey = sm.resetAppKey();
                sm.clearIsLoggedIn();

                // below KitKat the key is URL-encoded before going into the javascript: URL
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    try {
                        resetKey = URLEncoder.encode(resetKey, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Log.e(PPSConstants.LOG_TAG, "Url encode error: ", e);
                    }
                }

                // Example: a callback named myFn and a key K load javascript:myFn('K'), which runs
                // myFn in the page with the key as a string argument.
                if (_webView != null && jsonpCallback != null) {
                    _webView.loadUrl("javascript:" + jsonpCallback + "('" + resetKey + "')");
                }
            }
        });
    }

    /**
     * Clears the stored app key and login flag before notifying the switch-account callback; this
     * handler has no failure path and always finishes the activity.
     */
    @JavascriptInterface
    public void switchAccountCallback() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferencesManager sm = new SharedPreferencesManager(_activity);
                sm.clearAppKey();
                sm.clearIsLoggedIn();

                PPSRequestSwitchAccountObject requestSwitchAccountObject = PlayparkSDKInternal.INSTANCE.getRequestSwitchAccountObject();
                PlayparkSDKInternal.RequestSwitchAccountCallback requestSwitchAccountCallback = null;
                if (requestSwitchAccountObject != null){
                    requestSwitchAccountCallback = requestSwitchAccountObject.getRequestSwitchAccountCallback();
                }
                if(requestSwitchAccountCallback != null){
                    requestSwitchAccountCallback.onSuccess();
                }
                _activity.finish();
            }
        });
    }

    /**
     * Treats the page closing itself as a cancellation. The callback for this instance's mode gets
     * ERROR_CODE_USER_CANCELLED (-301) with the message User cancelled, then the activity
     * finishes.
     */
    @JavascriptInterface
    public void closeWebView() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // When no callback is found, only the activity is closed.
                PPSCallback callback = PlayparkSDKInternal.INSTANCE.getCallback(_mode);
                if (callback != null) {
                    String failure_message = PlayparkSDKInternal.INSTANCE.getFailureMessage(PPSConstants.ERROR_CODE_USER_CANCELLED, "User cancelled");
                    callback.onFailure(failure_message);
                }

                _activity.finish();
            }
        });
    }
}
