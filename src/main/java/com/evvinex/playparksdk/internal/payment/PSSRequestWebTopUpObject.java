/*
 * Pairs a web top-up mode with the callback that should hear the outcome, so both can be handed on
 * as one value. The fields are set only in the constructor and read through the two getters.
 */
package com.evvinex.playparksdk.internal.payment;

import com.evvinex.playparksdk.internal.PPSConstants;
import com.evvinex.playparksdk.internal.PlayparkSDKInternal;

public class PSSRequestWebTopUpObject {
	private PPSConstants.WebTopUpMode _webTopUpMode;
	private PlayparkSDKInternal.RequestWebTopUpCallback _requestWebTopUpCallback;

	public PSSRequestWebTopUpObject(PPSConstants.WebTopUpMode webTopUpMode, PlayparkSDKInternal.RequestWebTopUpCallback requestWebTopUpCallback) {
		_webTopUpMode = webTopUpMode;
		_requestWebTopUpCallback = requestWebTopUpCallback;
	}

	public PPSConstants.WebTopUpMode getWebTopUpMode() {
		return _webTopUpMode;
	}

	public PlayparkSDKInternal.RequestWebTopUpCallback getRequestWebTopUpCallback() {
		return _requestWebTopUpCallback;
	}
}
