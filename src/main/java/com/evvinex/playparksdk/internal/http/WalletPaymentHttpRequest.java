/*
 * Posts the CMD-2001 command with merchant, item and device fields through HttpRequest and hands
 * the caller the reply's error code, description, token and decoded pgw_url. The flow matches the
 * plain payment request except for the command and the three item fields. Sandbox mode switches
 * the endpoint and turns off certificate verification. The request is kept in the inherited field
 * so abort() can cancel it.
 */
package com.evvinex.playparksdk.internal.http;

import android.util.Log;

import com.google.gson.JsonObject;
import com.evvinex.playparksdk.internal.PPSCallback;
import com.evvinex.playparksdk.internal.PPSConstants;
import com.evvinex.playparksdk.internal.PlayparkSDKInternal;
import com.evvinex.playparksdk.internal.utils.http.HttpRequest;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WalletPaymentHttpRequest extends BaseHttpRequest {
    /**
     * Holds 0, the value to compare the errorCode against; the response handler below forwards the
     * code without checking it.
     */
    public static final int SUCCESS = 0;

    public static abstract class GetWalletPaymentDataCallback extends PPSCallback {
        public abstract void onSuccess(int errorCode, String errorDescription, String token, String pgwUrl);
    }
    public void getWalletPaymentData(String merchantCode,
            String merchantKey,
            String merchantTransactionId,
            String merchantCustomerId,
            String merchantItemName,
            String merchantItemAmount,
            String merchantItemCurrency,
            final GetWalletPaymentDataCallback callback) {
        String url;
        // Sandbox runs its base address through getSandboxUrl, while production uses a fixed HTTPS
        // endpoint.
        if (PlayparkSDKInternal.INSTANCE.isSandbox()) {
            url = PlayparkSDKInternal.INSTANCE.getSandboxUrl("http://203.0.113.10/ewallet_agent_mobile/api/");
        } else {
            url = "https://sdk.payservice.example/Refill/Agent/api/";
        }

        String versionCode = PlayparkSDKInternal.INSTANCE.getDeviceOSVersion();
        String deviceName = PlayparkSDKInternal.INSTANCE.getDeviceName();
        String deviceId = PlayparkSDKInternal.INSTANCE.getDeviceId();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Only the command value and the item fields differ from the plain payment request; the
        // rest of the pairs are the same.
        nameValuePairs.add(new BasicNameValuePair("command", "CMD-2001"));

        nameValuePairs.add(new BasicNameValuePair("merchant_code", merchantCode));
        nameValuePairs.add(new BasicNameValuePair("merchant_key", merchantKey));
        nameValuePairs.add(new BasicNameValuePair("merchant_transaction_id", merchantTransactionId));
        nameValuePairs.add(new BasicNameValuePair("merchant_customer_id", merchantCustomerId));
        // Item name, amount and currency are sent as the strings passed in. The amount is neither
        // parsed nor formatted here, so the caller decides its format, such as 100.00.
        nameValuePairs.add(new BasicNameValuePair("merchant_item_name", merchantItemName));
        nameValuePairs.add(new BasicNameValuePair("merchant_item_amount", merchantItemAmount));
        nameValuePairs.add(new BasicNameValuePair("merchant_item_currency", merchantItemCurrency));

        nameValuePairs.add(new BasicNameValuePair("device_platform", "Android"));
        nameValuePairs.add(new BasicNameValuePair("device_platform_version", versionCode));
        nameValuePairs.add(new BasicNameValuePair("device_name", deviceName));
        nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));

        // Verification is off in sandbox and on in production.
        boolean verifySSLCertificate = false;
        if (!PlayparkSDKInternal.INSTANCE.isSandbox()) {
            verifySSLCertificate = true;
        }
        // Stored before sending so abort() can cancel it. Calling this method again replaces the
        // reference, leaving the earlier request out of abort()'s reach.
        _httpRequest = new HttpRequest(verifySSLCertificate);
        _httpRequest.setTimeout(PPSConstants.REQUEST_TIME_OUT);
        _httpRequest.sendRequest(url, nameValuePairs, new HttpRequest.HttpRequestCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                // A null body calls neither onSuccess nor onFailure.
                if (jsonObject != null) {
                    try {
                        // Any absent key makes get return null, so the chained getAs call throws
                        // and the catch reports onFailure. A server-side errorCode still goes to
                        // onSuccess.
                        int errorCode = jsonObject.get("error_code").getAsInt();
                        String errorDescription = jsonObject.get("error_description").getAsString();
                        String token = jsonObject.get("token").getAsString();
                        String pgwUrl = jsonObject.get("pgw_url").getAsString();
                        // The value is percent-decoded as UTF-8, so a%3Db becomes a=b. A malformed
                        // escape throws into the catch.
                        pgwUrl = URLDecoder.decode(pgwUrl, "UTF-8");

                        if (callback != null) {
                            callback.onSuccess(errorCode, errorDescription, token, pgwUrl);
                        }
                    } catch (Exception err) {
                        Log.e("PlayparkSDK", "Exception error: ", err);
                        if (callback != null) {
                            // This also catches exceptions thrown inside callback.onSuccess, so
                            // onFailure can follow a partly run onSuccess.
                            String error = PlayparkSDKInternal.INSTANCE.getFailureMessage(PPSConstants.ERROR_CODE_EXCEPTION, err.getMessage());
                            callback.onFailure(error);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    // Network or parse failures reported by HttpRequest are passed straight
                    // through.
                    callback.onFailure(error);
                }
            }
        });
    }
}
