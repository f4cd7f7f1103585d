/*
 * Keeps the request a subclass last started, so abort() can cancel it; abort() does nothing before
 * one exists.
 */
package com.evvinex.playparksdk.internal.http;

import com.evvinex.playparksdk.internal.utils.http.HttpRequest;

public class BaseHttpRequest {
    protected HttpRequest _httpRequest;
    
    public void abort() {
        if (_httpRequest != null) {
            _httpRequest.abort();
        }
    }
}
