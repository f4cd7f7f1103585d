/*
 * Carries the data of one wallet payment request: the transaction and customer ids, the item's
 * name, amount and currency, and the callback to report to. All of it is set once in the
 * constructor and only read afterwards through the getters.
 */
package com.evvinex.playparksdk.internal.payment;

import com.evvinex.playparksdk.internal.PlayparkSDKInternal;

public class PPSRequestWalletPaymentObject {

	private String _transactionId;
	private String _customerId;
	private String _itemName;
	/**
	 * The amount is kept as a String, so no numeric parsing or range check happens here; its
	 * format is whatever the caller passed.
	 */
	private String _itemAmount;
	private String _itemCurrency;
	private PlayparkSDKInternal.RequestWalletPaymentCallback _requestWalletPaymentCallback;

	public PPSRequestWalletPaymentObject(String transactionId, String customerId,
										 String itemName, String itemAmount,
										 String itemCurrency, PlayparkSDKInternal.RequestWalletPaymentCallback requestWalletPaymentCallback) {
		_transactionId = transactionId;
		_customerId = customerId;
		_itemName = itemName;
		_itemAmount = itemAmount;
		_itemCurrency = itemCurrency;
		_requestWalletPaymentCallback = requestWalletPaymentCallback;
	}

	public String getTransactionId() {
		return _transactionId;
	}

	public String getCustomerId() {
		return _customerId;
	}

	public String getItemName() {
		return _itemName;
	}

	public String getItemAmount() {
		return _itemAmount;
	}

	public String getItemCurrency() {
		return _itemCurrency;
	}

	public PlayparkSDKInternal.RequestWalletPaymentCallback getRequestWalletPaymentCallback() {
		return _requestWalletPaymentCallback;
	}
}
