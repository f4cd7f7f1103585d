/*
 * Holds the abstract callbacks a caller subclasses, one per request kind. Each adds an onSuccess
 * carrying that flow's payload, while failures come through onFailure from its base class. Login
 * passes a user id and token, logout a result string, receive and bind an id with data, and both
 * payment kinds a token. Web top-up passes nothing.
 */
package com.valrorel.playmobilesdk.Callback;

public class PlayMobileSDKInternal {
    public abstract static class RequestLoginCallback extends PlayMobileLoginCallback {
        public abstract void onSuccess(String userId, String token);
    }

    public abstract static class RequestLogoutCallback extends PlayMobileLogoutCallback {
        public abstract void onSuccess(String result);
    }

    public abstract static class RequestReceiveCallback extends PlayMobileReceiveCallback{
        public abstract void onSuccess(String id,String data);
    }

    public abstract static class RequestBinderAccountCallback extends PlayMobileBindAccountCallback{
        public abstract void onSuccess(String id,String data);
    }

    public abstract static class RequestWebTopupCallback extends PlayMobileWebTopupCallback{
        public abstract void onSuccess();
    }

    public abstract static class RequestWalletPaymentCallback extends PlayMobileWalletPaymentCallback{
        public abstract void onSuccess(String token);
    }

    public abstract static class RequestPaymentCallback extends PlaymobilePaymentCallback{
        public abstract void onSuccess(String token);
    }


}
