/*
 * Posts the CMD-3001 command with merchant and device fields through HttpRequest and turns the
 * JSON reply into an error code, description, token and decoded pgw_url for the caller. Sandbox
 * mode switches the endpoint and turns off certificate verification, while production verifies
 * certificates. The request object is kept in the inherited field so abort() can cancel it.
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

public class PaymentHttpRequest extends BaseHttpRequest {
    /**
     * Holds 0, the value to compare the errorCode against; this class passes the code on without
     * checking it.
     */
    public static final int SUCCESS = 0;

    public static abstract class GetPaymentDataCallback extends PPSCallback {
        public abstract void onSuccess(int errorCode, String errorDescription, String token, String pgwUrl);
    }
    
    public void getPaymentData(String merchantCode,
            String merchantKey,
            String merchantTransactionId,
            String merchantCustomerId,
            final GetPaymentDataCallback callback) {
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

        // Sent as form pairs in this order. The merchant values are passed as given, with no
        // validation here.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("command", "CMD-3001"));

        nameValuePairs.add(new BasicNameValuePair("merchant_code", merchantCode));
        nameValuePairs.add(new BasicNameValuePair("merchant_key", merchantKey));
        nameValuePairs.add(new BasicNameValuePair("merchant_transaction_id", merchantTransactionId));
        nameValuePairs.add(new BasicNameValuePair("merchant_customer_id", merchantCustomerId));

        nameValuePairs.add(new BasicNameValuePair("device_platform", "Android"));
        nameValuePairs.add(new BasicNameValuePair("device_platform_version", versionCode));
        nameValuePairs.add(new BasicNameValuePair("device_name", deviceName));
        nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));

        // Certificate verification follows the mode: false in sandbox, true in production.
        boolean verifySSLCertificate = false;
        if (!PlayparkSDKInternal.INSTANCE.isSandbox()) {
            verifySSLCertificate = true;
        }
        // Stored before sending so abort() can cancel this request. A second call replaces the
        // reference, so abort() then reaches only the newest request.
        _httpRequest = new HttpRequest(verifySSLCertificate);
        _httpRequest.setTimeout(PPSConstants.REQUEST_TIME_OUT);
        _httpRequest.sendRequest(url, nameValuePairs, new HttpRequest.HttpRequestCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                // A null JSON body reaches neither callback, so the caller is never told the
                // outcome.
                if (jsonObject != null) {
                    try {
                        // A missing key makes get return null, and the chained call then throws;
                        // the catch turns that into onFailure. A nonzero errorCode still arrives
                        // through onSuccess.
                        int errorCode = jsonObject.get("error_code").getAsInt();
                        String errorDescription = jsonObject.get("error_description").getAsString();
                        String token = jsonObject.get("token").getAsString();
                        String pgwUrl = jsonObject.get("pgw_url").getAsString();
                        // The value is percent-decoded as UTF-8, so a%2Fb becomes a/b. A malformed
                        // escape throws and ends in onFailure.
                        pgwUrl = URLDecoder.decode(pgwUrl, "UTF-8");

                        if (callback != null) {
                            callback.onSuccess(errorCode, errorDescription, token, pgwUrl);
                        }
                    } catch (Exception err) {
                        Log.e("PlayparkSDK", "Exception error: ", err);
                        if (callback != null) {
                            // An exception thrown by callback.onSuccess itself also lands here, so
                            // a caller can see onSuccess start and then receive onFailure.
                            String error = PlayparkSDKInternal.INSTANCE.getFailureMessage(PPSConstants.ERROR_CODE_EXCEPTION, err.getMessage());
                            callback.onFailure(error);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    // Transport errors are forwarded unchanged with the message HttpRequest
                    // produced.
                    callback.onFailure(error);
                }
            }
        });
    }
}
