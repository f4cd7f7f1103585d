/*
 * Holds the two values a login request carries: the domain type to log in against and the callback
 * to notify. Both can be replaced after construction through the setters.
 */
package com.evvinex.playparksdk.internal.auth;

import com.evvinex.playparksdk.internal.PPSConstants.DomainType;
import com.evvinex.playparksdk.internal.PlayparkSDKInternal.RequestLoginCallback;

public class PPSRequestLoginObject {
	private DomainType _domainType;
	private RequestLoginCallback _requestLoginCallback;
	
	/**
	 * This form leaves the domain type null until setDomainType is called, so getDomainType
	 * returns null until then.
	 */
	public PPSRequestLoginObject(RequestLoginCallback requestLoginCallback) {
		_requestLoginCallback = requestLoginCallback;
	}
	
	public PPSRequestLoginObject(DomainType domainType, RequestLoginCallback requestLoginCallback) {
		this(requestLoginCallback);
		_domainType = domainType;
	}
	
	public DomainType getDomainType() {
		return _domainType;
	}
	public void setDomainType(DomainType domainType) {
		_domainType = domainType;
	}
	
	public RequestLoginCallback getRequestLoginCallback() {
		return _requestLoginCallback;
	}
	public void setRequestLoginCallback(RequestLoginCallback requestLoginCallback) {
		_requestLoginCallback = requestLoginCallback;
	}
}
