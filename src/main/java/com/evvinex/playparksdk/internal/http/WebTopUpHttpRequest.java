/*
 * Asks the top-up service for a token and a page URL by sending the partner code, requested mode,
 * device fields and stored app key. All of these are encoded into the URL query, and an empty pair
 * list is passed. The app key comes from a SharedPreferencesManager built on the constructor's
 * Context. The reply's mode flag is mapped back to a WebTopUpMode, so the caller learns which mode
 * the service chose. Sandbox switches the endpoint and turns off certificate verification, and the
 * request stays in the inherited field for abort().
 */
package com.evvinex.playparksdk.internal.http;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.evvinex.playparksdk.internal.PPSCallback;
import com.evvinex.playparksdk.internal.PPSConstants;
import com.evvinex.playparksdk.internal.PlayparkSDKInternal;
import com.evvinex.playparksdk.internal.utils.SharedPreferencesManager;
import com.evvinex.playparksdk.internal.utils.http.HttpRequest;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class WebTopUpHttpRequest extends BaseHttpRequest {
    public static final int SUCCESS = 0;

    /**
     * Used only to build the SharedPreferencesManager that supplies app_key.
     */
    private Context _context;

    public static abstract class GetWebTopUpDataCallback extends PPSCallback {
        public abstract void onSuccess(int errorCode, String errorDescription, String token, String url, PPSConstants.WebTopUpMode webTopUpMode);
    }

    public WebTopUpHttpRequest(Context context) {
        _context = context;
    }

    public void getWebTopUpData(String partnerCode,
            PPSConstants.WebTopUpMode webTopUpMode,
            final GetWebTopUpDataCallback callback) {
        String url;
        // Sandbox runs its base through getSandboxUrl, while production uses a fixed HTTPS
        // address. Both bases end in a slash and carry no query yet.
        if (PlayparkSDKInternal.INSTANCE.isSandbox()) {
            url = PlayparkSDKInternal.INSTANCE.getSandboxUrl("http://testsdk.payservice.example/play/mobile/");
        } else {
            url = "https://sdk.payservice.example/play/mobile/";
        }
        String webTopUp;
        // WEB_BROWSER maps to YES. Every other mode, including null, maps to NO.
        if (webTopUpMode == PPSConstants.WebTopUpMode.WEB_BROWSER) {
            webTopUp = "YES";
        } else {
            webTopUp = "NO";
        }

        String versionCode = PlayparkSDKInternal.INSTANCE.getDeviceOSVersion();
        String deviceName = PlayparkSDKInternal.INSTANCE.getDeviceName();
        String deviceId = PlayparkSDKInternal.INSTANCE.getDeviceId();
        // A new manager is built on each call to read the app key.
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(_context);
        String appKey = sharedPreferencesManager.getAppKey();

        // Build request parameters
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("command", "REQUESTWEBTOPUP"));
        nameValuePairs.add(new BasicNameValuePair("action_type", "Mobile"));
        nameValuePairs.add(new BasicNameValuePair("partner_code", partnerCode));
        nameValuePairs.add(new BasicNameValuePair("web_topup_mode", webTopUp));
        nameValuePairs.add(new BasicNameValuePair("device_platform", "Android"));
        nameValuePairs.add(new BasicNameValuePair("device_platform_version", versionCode));
        nameValuePairs.add(new BasicNameValuePair("device_name", deviceName));
        nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
        nameValuePairs.add(new BasicNameValuePair("app_key", appKey));

        // Each pair is URL-encoded as UTF-8 and joined with &. For example, partner_code "A B"
        // becomes partner_code=A+B. Because the base has no query, the string is appended after ?.
        String query = URLEncodedUtils.format(nameValuePairs, "UTF-8");
        url += "?" + query;

        boolean verifySSLCertificate = false;
        if (!PlayparkSDKInternal.INSTANCE.isSandbox()) {
            verifySSLCertificate = true;
        }

        // Verification is off in sandbox and on in production. The request is stored before
        // sending so abort() can cancel it.
        _httpRequest = new HttpRequest(verifySSLCertificate);
        _httpRequest.setTimeout(PPSConstants.REQUEST_TIME_OUT);
        // Every parameter already travels in the URL, so the pair list passed here is empty.
        _httpRequest.sendRequest(url, new ArrayList<NameValuePair>(), new HttpRequest.HttpRequestCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                // A null body calls neither callback, so the caller gets no result.
                if (jsonObject != null) {
                    try {
                        // A missing key makes get return null and the chained call throw, which
                        // ends in onFailure. A nonzero errorCode is still delivered through
                        // onSuccess.
                        int errorCode = jsonObject.get("error_code").getAsInt();
                        String errorDescription = jsonObject.get("error_description").getAsString();
                        String token = jsonObject.get("token").getAsString();
                        // This local url hides the request URL above. It holds the page address
                        // from the reply, percent-decoded as UTF-8, so a%2Fb becomes a/b.
                        String url = jsonObject.get("url").getAsString();
                        url = URLDecoder.decode(url, "UTF-8");
                        String webTopUpMode = jsonObject.get("web_topup_mode").getAsString();
                        // Only the exact string YES selects WEB_BROWSER; NO, yes or any other
                        // value gives WEB_VIEW. The reply therefore decides the mode, not the mode
                        // that was requested.
                        PPSConstants.WebTopUpMode webTopUpModeType = webTopUpMode.equals("YES") ? PPSConstants.WebTopUpMode.WEB_BROWSER : PPSConstants.WebTopUpMode.WEB_VIEW;

                        if (callback != null) {
                            callback.onSuccess(errorCode, errorDescription, token, url, webTopUpModeType);
                        }
                    } catch (Exception err) {
                        Log.e("PlayparkSDK", "Exception error: ", err);
                        if (callback != null) {
                            // Exceptions from callback.onSuccess itself are caught here too, so
                            // onFailure may follow a partly run onSuccess.
                            String error = PlayparkSDKInternal.INSTANCE.getFailureMessage(PPSConstants.ERROR_CODE_EXCEPTION, err.getMessage());
                            callback.onFailure(error);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    // Transport failures reach the caller with HttpRequest's message unchanged.
                    callback.onFailure(error);
                }
            }
        });
    }
}
