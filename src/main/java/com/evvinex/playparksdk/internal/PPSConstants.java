/*
 * Shared constants for the SDK: the log tag, the request timeout, test and live endpoint URLs,
 * request mode codes, negative error codes, and enums decoded from integer codes.
 */
package com.evvinex.playparksdk.internal;

public class PPSConstants {
	public static final String LOG_TAG = "PlayparkSDK";

	public static final String JS_INTERFACE_NAME = "externalcall";

	/**
	 * Evaluates to 30000, in milliseconds.
	 */
	public static final int REQUEST_TIME_OUT = 30 * 1000;	// 30 sec

    public static final String TEST_LOGIN_URL = "http://testsdk.gameportal.example/play/mobile/";
    public static final String TEST_LOGIN_NEW_RSA_KEY_URL = "http://203.0.113.10/play/mobiletest";
    public static final String TEST_PAYMENT_URL = "http://203.0.113.10/ewallet_agent_mobile/api/";

	public static final String LIVE_LOGIN_URL = "https://sdk.gameportal.example/play/mobile/";
	public static final String LIVE_PAYMENT_URL = "https://sdk.gameportal.example/Refill/Agent/api/";

	/**
	 * Account actions use codes in the 100s and payment actions use codes in the 200s.
	 */
	public static final int ACTION_MODE_LOGIN = 101;
	public static final int ACTION_MODE_AUTO_LOGIN = 102;
	public static final int ACTION_MODE_SWITCH_ACCOUNT = 103;
	public static final int ACTION_MODE_BIND_ACCOUNT = 104;
	public static final int ACTION_MODE_GAME_REQUEST_TOKEN = 105;

	public static final int ACTION_MODE_WEB_TOP_UP = 201;
	public static final int ACTION_MODE_WALLET_PAYMENT = 202;
	public static final int ACTION_MODE_PAYMENT = 203;

	/**
	 * All error codes are negative: -5xx for network problems, -3xx for an exception or a user
	 * cancellation, -1xx for calls made before initialization.
	 */
	public static final int ERROR_CODE_NO_INTERNET_CONNECTION = -500;
	public static final int ERROR_CODE_HTTP_TIME_OUT = -501;
	public static final int ERROR_CODE_HTTP_ABORT = -502;
	public static final int ERROR_CODE_EXCEPTION = -300;
	public static final int ERROR_CODE_USER_CANCELLED = -301;

	public static final int ERROR_CODE_UNINITIALIZED_SDK_LOGIN= -101;
	public static final int ERROR_CODE_UNINITIALIZED_SDK_WALLET_PAYMENT= -102;
	public static final int ERROR_CODE_UNINITIALIZED_SDK_PAYMENT= -103;

	public enum LoginStatus {
		UNINITIALIZED, LOGGED_IN, LOGGED_OUT;

		/**
		 * Maps a code to a constant by declaration order: 0 gives UNINITIALIZED, 1 gives LOGGED_IN
		 * and 2 gives LOGGED_OUT, while 3 or more falls back to UNINITIALIZED.
		 */
		public static LoginStatus fromInt(int code) {
			LoginStatus[] status = LoginStatus.values();

			if (code < status.length) {
				return status[code];
			}

			return UNINITIALIZED;
		}
	}

	public enum WebTopUpMode {
		WEB_BROWSER, WEB_VIEW;

		/**
		 * Maps by declaration order: 0 gives WEB_BROWSER and 1 gives WEB_VIEW, while 2 or more
		 * falls back to WEB_BROWSER.
		 */
		public static WebTopUpMode fromInt(int mode) {
			WebTopUpMode[] mode_values = WebTopUpMode.values();

			if (mode < mode_values.length) {
				return mode_values[mode];
			}

			return WEB_BROWSER;
		}
	}

	public enum DomainType {
		NONE, PLAY_ID, FACEBOOK, LINE, GOOGLE_PLUS, GUEST;

		/**
		 * Maps by declaration order: for example, 3 gives LINE and 5 gives GUEST, while 6 or more
		 * falls back to NONE.
		 */
		public static DomainType fromInt(int code) {
			DomainType[] status = DomainType.values();

			if (code < status.length) {
				return status[code];
			}

			return NONE;
		}
	}
}
