/*
 * Keeps the SDK's settings and its pending requests in one enum instance, and turns each game call
 * into a web page, a browser page or a failure. init stores an application context, and every
 * request method first tests that context to see whether init has run. Each request method then
 * stores its request object, so that getCallback can later hand the page's answer to the callback
 * of the matching action mode. Login and account switch open the login URL directly with device
 * parameters. Web top-up, wallet payment and payment first ask the server over HTTP and open the
 * URL it returns.
 */
package com.evvinex.playparksdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.evvinex.playparksdk.internal.auth.PPSRequestLoginObject;
import com.evvinex.playparksdk.internal.auth.PPSRequestSwitchAccountObject;
import com.evvinex.playparksdk.internal.http.PaymentHttpRequest;
import com.evvinex.playparksdk.internal.http.WalletPaymentHttpRequest;
import com.evvinex.playparksdk.internal.http.WebTopUpHttpRequest;
import com.evvinex.playparksdk.internal.payment.PPSRequestPaymentObject;
import com.evvinex.playparksdk.internal.payment.PPSRequestWalletPaymentObject;
import com.evvinex.playparksdk.internal.payment.PSSRequestWebTopUpObject;
import com.evvinex.playparksdk.internal.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * The SDK's entry point: a game calls init once, then login, switchAccount, webTopUp,
 * walletPayment or payment. Each call keeps its request object until the next call of its kind,
 * so that the web view's JavaScript interface can answer it.
 */
public enum PlayparkSDKInternal {
    /**
     * The only instance, so every field below is shared by all callers and keeps its value between
     * calls until something replaces it.
     */
    INSTANCE;

    /**
     * Each callback type adds only its own onSuccess. onFailure(String) comes from PPSCallback,
     * and the methods here call it with getFailureMessage's JSON text or with an HTTP request's
     * message.
     */
    public static abstract class RequestLoginCallback extends PPSCallback {
        public abstract void onSuccess(String userId, String token);
    }

    public static abstract class RequestSwitchAccountCallback extends PPSCallback {
        public abstract void onSuccess();
    }

    public static abstract class RequestWebTopUpCallback extends PPSCallback {
        public abstract void onSuccess();
    }

    public static abstract class RequestWalletPaymentCallback extends PPSCallback {
        /**
         * Receives the token from the gateway page's answer, not from the server's first reply,
         * whose token the request methods below drop.
         */
        public abstract void onSuccess(String token);
    }

    public static abstract class RequestPaymentCallback extends PPSCallback {
        public abstract void onSuccess(String token);
    }

    /**
     * Also serves as the "initialized" flag: null until init runs, which failIfUninitialized and
     * getLoginStatus test.
     */
    private Context _context;
    private String _partnerCode;
    private String _merchantCode;
    private String _merchantKey;
    private boolean _isSandbox;
    /**
     * Null by default, which leaves sandbox URLs unchanged until setSandboxServer is called.
     */
    private String _sandboxServer;

    /**
     * Each request object is replaced by the next call of its kind and is never cleared here. A
     * second login made before the first page answers makes the first callback unreachable through
     * getCallback.
     */
    private PPSRequestLoginObject _requestLoginObject;
    private PPSRequestSwitchAccountObject _requestSwitchAccountObject;
    private PSSRequestWebTopUpObject _requestWebTopUpObject;
    private PPSRequestWalletPaymentObject _requestWalletPaymentObject;
    private PPSRequestPaymentObject _requestPaymentObject;

    public void init(Context context, String partnerCode, String merchantCode, String merchantKey, boolean isSandbox) {
        // Keeping the application context means the singleton holds no activity that a caller
        // passed in as the context.
        _context = context.getApplicationContext();
        _partnerCode = partnerCode;
        _merchantCode = merchantCode;
        _merchantKey = merchantKey;
        _isSandbox = isSandbox;
    }

    public boolean isSandbox() {
        return _isSandbox;
    }

    /**
     * Sends the sandbox requests to another server, such as "http://127.0.0.1:8089"; null keeps
     * the sandbox URLs as they are.
     */
    public void setSandboxServer(String sandboxServer) {
        _sandboxServer = sandboxServer;
    }

    /**
     * @return the sandbox URL with its scheme and host replaced by the sandbox server's, if one is
     * set
     */
    public String getSandboxUrl(String url) {
        // The pattern matches a lower-case scheme, "://" and everything up to the first slash, so
        // only the origin changes while the path and query stay. A URL with an upper-case scheme
        // or no scheme is not matched and comes back unchanged. The server string is a regex
        // replacement, so a "$" or backslash in it has special meaning.
        return _sandboxServer == null ? url : url.replaceFirst("^[a-z]+://[^/]+", _sandboxServer);
    }

    public PPSConstants.LoginStatus getLoginStatus() {
        if (_context == null) {
            return PPSConstants.LoginStatus.UNINITIALIZED;
        }
        // Reads the flag afresh from SharedPreferencesManager on every call; nothing is cached in
        // this class.
        return new SharedPreferencesManager(_context).isLoggedIn() ? PPSConstants.LoginStatus.LOGGED_IN : PPSConstants.LoginStatus.LOGGED_OUT;
    }

    /**
     * @return true, after giving the callback the error code, when init has not been called
     */
    private boolean failIfUninitialized(PPSCallback callback, int errorCode) {
        if (_context != null) {
            return false;
        }
        callback.onFailure(getFailureMessage(errorCode, "SDK is not initialized"));
        return true;
    }

    public void login(Activity activity, RequestLoginCallback callback) {
        // Login and switchAccount share the login error code. webTopUp and payment share
        // ERROR_CODE_UNINITIALIZED_SDK_PAYMENT, and walletPayment has its own code.
        if (failIfUninitialized(callback, PPSConstants.ERROR_CODE_UNINITIALIZED_SDK_LOGIN)) {
            return;
        }
        // Stored before the page opens, so that the page's answer, delivered through getCallback,
        // finds this callback.
        _requestLoginObject = new PPSRequestLoginObject(callback);
        openLoginPage(activity, PPSConstants.ACTION_MODE_LOGIN);
    }

    public void switchAccount(Activity activity, RequestSwitchAccountCallback callback) {
        if (failIfUninitialized(callback, PPSConstants.ERROR_CODE_UNINITIALIZED_SDK_LOGIN)) {
            return;
        }
        _requestSwitchAccountObject = new PPSRequestSwitchAccountObject(PPSConstants.DomainType.NONE, callback);
        openLoginPage(activity, PPSConstants.ACTION_MODE_SWITCH_ACCOUNT);
    }

    private void openLoginPage(Activity activity, int mode) {
        // The live URL ignores the sandbox server. Only the test login URL goes through
        // getSandboxUrl.
        String url = _isSandbox ? getSandboxUrl(PPSConstants.TEST_LOGIN_URL) : PPSConstants.LIVE_LOGIN_URL;

        // URLEncodedUtils.format encodes each name and value as UTF-8 and joins the pairs with "&"
        // in this order. The app key comes from SharedPreferencesManager, which makes one when
        // none is stored.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("partner_code", _partnerCode));
        nameValuePairs.add(new BasicNameValuePair("device_platform", "Android"));
        nameValuePairs.add(new BasicNameValuePair("device_platform_version", getDeviceOSVersion()));
        nameValuePairs.add(new BasicNameValuePair("device_name", getDeviceName()));
        nameValuePairs.add(new BasicNameValuePair("device_id", getDeviceId()));
        nameValuePairs.add(new BasicNameValuePair("app_key", new SharedPreferencesManager(_context).getAppKey()));

        // Appends "?" without checking the base URL, so the base must not already carry a query.
        PPSWebViewActivity.start(activity, url + "?" + URLEncodedUtils.format(nameValuePairs, "UTF-8"), mode);
    }

    /**
     * Asks the server for the top-up page and opens it in the browser or in the SDK's web view,
     * as the answer says; onSuccess follows the opening.
     */
    public void webTopUp(final Activity activity, PPSConstants.WebTopUpMode mode, final RequestWebTopUpCallback callback) {
        if (failIfUninitialized(callback, PPSConstants.ERROR_CODE_UNINITIALIZED_SDK_PAYMENT)) {
            return;
        }
        // The requested mode goes to the server, but the mode in the server's answer decides
        // between the browser and the web view.
        _requestWebTopUpObject = new PSSRequestWebTopUpObject(mode, callback);
        new WebTopUpHttpRequest(_context).getWebTopUpData(_partnerCode, mode, new WebTopUpHttpRequest.GetWebTopUpDataCallback() {
            @Override
            public void onSuccess(int errorCode, String errorDescription, String token, String url, PPSConstants.WebTopUpMode webTopUpMode) {
                // Builds the failure from the server's own code and description, so the game sees
                // the same fields it would in a server answer.
                if (errorCode != WebTopUpHttpRequest.SUCCESS) {
                    callback.onFailure(getFailureMessage(errorCode, errorDescription));
                    return;
                }
                if (webTopUpMode == PPSConstants.WebTopUpMode.WEB_BROWSER) {
                    // ACTION_VIEW lets whichever app handles the URL open it. The SDK's JavaScript
                    // interface is not present there, so no page answer comes back on this path.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    PPSWebViewActivity.start(activity, url, PPSConstants.ACTION_MODE_WEB_TOP_UP);
                }
                callback.onSuccess();
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        });
    }

    /**
     * Opens the payment gateway's page for a wallet payment; the page's paymentCallback gives
     * onSuccess.
     */
    public void walletPayment(final Activity activity, String transactionId, String customerId, String itemName,
                              String itemAmount, String itemCurrency, final RequestWalletPaymentCallback callback) {
        if (failIfUninitialized(callback, PPSConstants.ERROR_CODE_UNINITIALIZED_SDK_WALLET_PAYMENT)) {
            return;
        }
        _requestWalletPaymentObject = new PPSRequestWalletPaymentObject(transactionId, customerId, itemName, itemAmount, itemCurrency, callback);
        // The server's token is not used here. The callback's onSuccess comes only from the
        // gateway page opened in ACTION_MODE_WALLET_PAYMENT.
        new WalletPaymentHttpRequest().getWalletPaymentData(_merchantCode, _merchantKey, transactionId, customerId,
                itemName, itemAmount, itemCurrency, new WalletPaymentHttpRequest.GetWalletPaymentDataCallback() {
            @Override
            public void onSuccess(int errorCode, String errorDescription, String token, String pgwUrl) {
                openPaymentPage(activity, errorCode, errorDescription, pgwUrl, PPSConstants.ACTION_MODE_WALLET_PAYMENT, callback);
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        });
    }

    /**
     * Opens the payment gateway's page; the page's requestPaymentCallback gives onSuccess.
     */
    public void payment(final Activity activity, String transactionId, String customerId, final RequestPaymentCallback callback) {
        if (failIfUninitialized(callback, PPSConstants.ERROR_CODE_UNINITIALIZED_SDK_PAYMENT)) {
            return;
        }
        _requestPaymentObject = new PPSRequestPaymentObject(transactionId, customerId, callback);
        new PaymentHttpRequest().getPaymentData(_merchantCode, _merchantKey, transactionId, customerId, new PaymentHttpRequest.GetPaymentDataCallback() {
            @Override
            public void onSuccess(int errorCode, String errorDescription, String token, String pgwUrl) {
                openPaymentPage(activity, errorCode, errorDescription, pgwUrl, PPSConstants.ACTION_MODE_PAYMENT, callback);
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        });
    }

    /**
     * Serves both payment flows and compares against PaymentHttpRequest.SUCCESS for both. For
     * example, a payment with an empty transaction ID gets error_code 1 from the test server, and
     * onFailure receives {"error_code":1,"error_description":"merchant_transaction_id is
     * required"}.
     */
    private void openPaymentPage(Activity activity, int errorCode, String errorDescription, String pgwUrl, int mode, PPSCallback callback) {
        if (errorCode == PaymentHttpRequest.SUCCESS) {
            PPSWebViewActivity.start(activity, pgwUrl, mode);
        } else {
            callback.onFailure(getFailureMessage(errorCode, errorDescription));
        }
    }

    /**
     * There is no getter for the web top-up request; its callback is reached only through
     * getCallback.
     */
    public PPSRequestLoginObject getRequestLoginObject() {
        return _requestLoginObject;
    }

    public PPSRequestSwitchAccountObject getRequestSwitchAccountObject() {
        return _requestSwitchAccountObject;
    }

    public PPSRequestWalletPaymentObject getRequestWalletPaymentObject() {
        return _requestWalletPaymentObject;
    }

    public PPSRequestPaymentObject getRequestPaymentObject() {
        return _requestPaymentObject;
    }

    /**
     * @return the callback of the pending request of an ACTION_MODE_*, or null
     */
    public PPSCallback getCallback(int mode) {
        // Login and auto-login share the login request. The result is null when no request of that
        // mode has been made, and also for any mode not listed here.
        switch (mode) {
            case PPSConstants.ACTION_MODE_LOGIN:
            case PPSConstants.ACTION_MODE_AUTO_LOGIN:
                return _requestLoginObject == null ? null : _requestLoginObject.getRequestLoginCallback();
            case PPSConstants.ACTION_MODE_SWITCH_ACCOUNT:
                return _requestSwitchAccountObject == null ? null : _requestSwitchAccountObject.getRequestSwitchAccountCallback();
            case PPSConstants.ACTION_MODE_WEB_TOP_UP:
                return _requestWebTopUpObject == null ? null : _requestWebTopUpObject.getRequestWebTopUpCallback();
            case PPSConstants.ACTION_MODE_WALLET_PAYMENT:
                return _requestWalletPaymentObject == null ? null : _requestWalletPaymentObject.getRequestWalletPaymentCallback();
            case PPSConstants.ACTION_MODE_PAYMENT:
                return _requestPaymentObject == null ? null : _requestPaymentObject.getRequestPaymentCallback();
            default:
                return null;
        }
    }

    /**
     * @return JSON text with the same field names as the server's answers
     */
    public String getFailureMessage(int code, String message) {
        // Gson escapes the message, so quotes in the description do not break the JSON. For
        // example, code 5 with message "x" gives {"error_code":5,"error_description":"x"}.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("error_code", code);
        jsonObject.addProperty("error_description", message);
        return jsonObject.toString();
    }

    public String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * Uses the stored context, so calling this before init throws NullPointerException.
     * openLoginPage only reaches it after the init check.
     */
    public String getDeviceId() {
        return Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
