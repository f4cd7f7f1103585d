/*
 * Holds a switch-account request's domain type together with the callback to notify. Both can be
 * replaced after construction through the setters.
 */
package com.evvinex.playparksdk.internal.auth;

import com.evvinex.playparksdk.internal.PPSConstants.DomainType;
import com.evvinex.playparksdk.internal.PlayparkSDKInternal.RequestSwitchAccountCallback;

public class PPSRequestSwitchAccountObject {
	private DomainType _domainType;
	private RequestSwitchAccountCallback _switchAccountCallback;
	
	/**
	 * There is no callback-only constructor here, so a domain type is passed up front, although
	 * null is not rejected.
	 */
	public PPSRequestSwitchAccountObject(DomainType domainType, RequestSwitchAccountCallback switchAccountCallback) {
		_domainType = domainType;
		_switchAccountCallback = switchAccountCallback;
	}
	
	public DomainType getDomainType() {
		return _domainType;
	}
	public void setDomainType(DomainType domainType) {
		_domainType = domainType;
	}
	
	public void setRequestSwitchAccountCallback(RequestSwitchAccountCallback switchAccountCallback) {
		_switchAccountCallback = switchAccountCallback;
	}
	public RequestSwitchAccountCallback getRequestSwitchAccountCallback() {
		return _switchAccountCallback;
	}
}
