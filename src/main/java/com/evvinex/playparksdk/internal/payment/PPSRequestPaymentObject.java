/*
 * Bundles the transaction id, customer id and completion callback of one payment request into a
 * single object. The constructor sets all three fields, and the getters only read them, as no
 * setter exists.
 */
package com.evvinex.playparksdk.internal.payment;

import com.evvinex.playparksdk.internal.PlayparkSDKInternal;

public class PPSRequestPaymentObject {
	
	private String _transactionId;
	private String _customerId;
	private PlayparkSDKInternal.RequestPaymentCallback _requestPaymentCallback;
	
	public PPSRequestPaymentObject(String transactionId, String customerId, PlayparkSDKInternal.RequestPaymentCallback requestPaymentCallback) {
		_transactionId = transactionId;
		_customerId = customerId;
		_requestPaymentCallback = requestPaymentCallback;
	}

	public String getTransactionId() {
		return _transactionId;
	}

	public String getCustomerId() {
		return _customerId;
	}

	public PlayparkSDKInternal.RequestPaymentCallback getRequestPaymentCallback() {
		return _requestPaymentCallback;
	}
}
