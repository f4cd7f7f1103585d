/*
 * Runs the SDK singleton under Robolectric against PaymentServerStub, which is started on a free
 * loopback port for each test and set as the sandbox server. Login, account switch, top-up and
 * both payment flows therefore go through real HTTP and the real web view activity. Each test
 * calls the SDK with a bare activity as the game and catches the intent the SDK starts. It then
 * opens PPSWebViewActivity from that intent and plays the page's part by calling the registered
 * JavaScript interface directly. Callbacks write what they receive into events, in order. The last
 * two tests drive HttpRequest alone for its failure codes.
 */
package com.evvinex.playparksdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evvinex.playparksdk.internal.utils.SharedPreferencesManager;
import com.evvinex.playparksdk.internal.utils.http.HttpRequest;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import paymentserver.PaymentServerStub;

@RunWith(RobolectricTestRunner.class)
public class PlayparkSDKInternalTest {
    /**
     * The enum's instance outlives each test, so its state carries over; setUp resets what the
     * tests depend on.
     */
    private static final PlayparkSDKInternal SDK = PlayparkSDKInternal.INSTANCE;

    private final List<String> events = new ArrayList<String>();
    private Activity game;
    private HttpServer server;
    private String serverUrl;

    @Before
    public void setUp() throws Exception {
        // Setting _context back to null by reflection makes every test start uninitialized. The
        // pending request objects are left as they are, since each test makes its own requests.
        Field context = PlayparkSDKInternal.class.getDeclaredField("_context");
        context.setAccessible(true);
        context.set(SDK, null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Port 0 lets the system pick a free port; serverUrl is built from the port actually
        // bound.
        server = PaymentServerStub.start(0);
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // Set before init, which does not touch the sandbox server, so it survives the init calls
        // in the tests.
        SDK.setSandboxServer(serverUrl);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void init() {
        // Sandbox is true, so the login URL goes through getSandboxUrl and points at the test
        // server.
        SDK.init(RuntimeEnvironment.getApplication(), "partner1", "merchant1", "secret1", true);
    }

    // --- callbacks that write what they are given into events ---

    private PlayparkSDKInternal.RequestLoginCallback loginCallback() {
        return new PlayparkSDKInternal.RequestLoginCallback() {
            @Override public void onSuccess(String userId, String token) { events.add(userId + "/" + token); }
            @Override public void onFailure(String message) { events.add(message); }
        };
    }

    private PlayparkSDKInternal.RequestWebTopUpCallback webTopUpCallback() {
        return new PlayparkSDKInternal.RequestWebTopUpCallback() {
            @Override public void onSuccess() { events.add("success"); }
            @Override public void onFailure(String message) { events.add(message); }
        };
    }

    private PlayparkSDKInternal.RequestWalletPaymentCallback walletPaymentCallback() {
        return new PlayparkSDKInternal.RequestWalletPaymentCallback() {
            @Override public void onSuccess(String token) { events.add(token); }
            @Override public void onFailure(String message) { events.add(message); }
        };
    }

    private PlayparkSDKInternal.RequestPaymentCallback paymentCallback() {
        return new PlayparkSDKInternal.RequestPaymentCallback() {
            @Override public void onSuccess(String token) { events.add(token); }
            @Override public void onFailure(String message) { events.add(message); }
        };
    }

    private static int errorCode(String failureMessage) {
        return JsonParser.parseString(failureMessage).getAsJsonObject().get("error_code").getAsInt();
    }

    /** Idles the main looper until an HTTP answer has given a started activity or a callback. */
    private Intent awaitAnswer() throws InterruptedException {
        // The 10-second deadline keeps a lost answer from hanging the test. Each pass idles the
        // main looper so that queued work from the answer can run, then checks for either a
        // started activity or a callback. A null return therefore means that only a callback
        // fired, which the server-error test relies on.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // seen once.
            Intent intent = shadowOf(game).getNextStartedActivity();
            if (intent != null || !events.isEmpty()) {
                return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer");
    }

    /** Opens the SDK's web view as Android would from the intent that the SDK started. */
    private static PPSWebViewActivity open(Intent intent, int mode) {
        assertEquals(PPSWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(mode, intent.getIntExtra(PPSWebViewActivity.EXTRA_MODE, 0));
        // setup runs onCreate, which registers the interface and loads the URL from the intent.
        return Robolectric.buildActivity(PPSWebViewActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity activity) {
        // The web view is the only child of the content view because onCreate passes it to
        // setContentView.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The JavaScript interface as the page sees it. */
    private static PPSJavaScriptInterface page(Activity activity) {
        // This is the object registered under JS_INTERFACE_NAME, the same one the page's script
        // would call.
        return (PPSJavaScriptInterface) shadowOf(webView(activity)).getJavascriptInterface(PPSConstants.JS_INTERFACE_NAME);
    }

    // --- login, switch account, app key, cancel ---

    @Test
    public void loginOpensTheLoginPageAndTheAnswerLogsIn() {
        init();
        assertEquals(PPSConstants.LoginStatus.LOGGED_OUT, SDK.getLoginStatus());
        SDK.login(game, loginCallback());

        Intent intent = shadowOf(game).getNextStartedActivity();
        String url = intent.getStringExtra(PPSWebViewActivity.EXTRA_URL);
        Uri uri = Uri.parse(url);
        // The origin comes from the test server, because getSandboxUrl replaced it while keeping
        // the login path.
        assertEquals(serverUrl + "/play/mobile/", url.substring(0, url.indexOf('?')));
        assertEquals("partner1", uri.getQueryParameter("partner_code"));
        // The key sent to the page must be the stored one, since later calls such as resetAppKey
        // change the stored value.
        assertEquals(new SharedPreferencesManager(game).getAppKey(), uri.getQueryParameter("app_key"));

        PPSWebViewActivity view = open(intent, PPSConstants.ACTION_MODE_LOGIN);
        assertEquals(url, shadowOf(webView(view)).getLastLoadedUrl());
        // A full answer with userid and token reaches onSuccess as "u1/t1", sets the logged-in
        // flag and finishes the view.
        page(view).loginCallback("{\"userid\":\"u1\",\"token\":\"t1\"}");
        assertEquals(List.of("u1/t1"), events);
        assertEquals(PPSConstants.LoginStatus.LOGGED_IN, SDK.getLoginStatus());
        assertTrue(view.isFinishing());
    }

    @Test
    public void malformedLoginAnswerFails() {
        init();
        SDK.login(game, loginCallback());
        PPSWebViewActivity view = open(shadowOf(game).getNextStartedActivity(), PPSConstants.ACTION_MODE_LOGIN);
        // Without a token the answer fails with ERROR_CODE_EXCEPTION and the flag stays unset.
        page(view).loginCallback("{\"userid\":\"u1\"}");
        assertEquals(PPSConstants.ERROR_CODE_EXCEPTION, errorCode(events.get(0)));
        assertEquals(PPSConstants.LoginStatus.LOGGED_OUT, SDK.getLoginStatus());
    }

    @Test
    public void loginBeforeInitFails() {
        // Before init the status is UNINITIALIZED, the failure carries the login code and no page
        // opens.
        assertEquals(PPSConstants.LoginStatus.UNINITIALIZED, SDK.getLoginStatus());
        SDK.login(game, loginCallback());
        assertEquals(PPSConstants.ERROR_CODE_UNINITIALIZED_SDK_LOGIN, errorCode(events.get(0)));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void switchAccountLogsOutAndDropsTheAppKey() {
        init();
        SharedPreferencesManager sm = new SharedPreferencesManager(game);
        // The flag is set first so that the switch has something to clear; the key is read to show
        // that it is replaced.
        sm.setIsLoggedIn(true);
        String appKey = sm.getAppKey();
        SDK.switchAccount(game, new PlayparkSDKInternal.RequestSwitchAccountCallback() {
            @Override public void onSuccess() { events.add("switched"); }
        });
        PPSWebViewActivity view = open(shadowOf(game).getNextStartedActivity(), PPSConstants.ACTION_MODE_SWITCH_ACCOUNT);
        page(view).switchAccountCallback();
        assertEquals(List.of("switched"), events);
        assertEquals(PPSConstants.LoginStatus.LOGGED_OUT, SDK.getLoginStatus());
        assertNotEquals(appKey, sm.getAppKey());
    }

    @Test
    public void pageResetsTheAppKeyAndClosingCancels() {
        init();
        SDK.login(game, loginCallback());
        PPSWebViewActivity view = open(shadowOf(game).getNextStartedActivity(), PPSConstants.ACTION_MODE_LOGIN);
        String appKey = new SharedPreferencesManager(game).getAppKey();

        // The page names a function, and the new key is returned to it through a javascript: URL
        // that calls that function.
        page(view).resetAppKey("{\"callback\":\"onKey\"}");
        String newKey = new SharedPreferencesManager(game).getAppKey();
        assertNotEquals(appKey, newKey);
        assertEquals("javascript:onKey('" + newKey + "')", shadowOf(webView(view)).getLastLoadedUrl());

        // Closing the page counts as a user cancel for the pending login and finishes the view.
        page(view).closeWebView();
        assertEquals(PPSConstants.ERROR_CODE_USER_CANCELLED, errorCode(events.get(0)));
        assertTrue(view.isFinishing());
    }

    // --- web top-up, wallet payment, payment ---

    @Test
    public void webTopUpOpensThePageInTheWebView() throws Exception {
        init();
        SDK.webTopUp(game, PPSConstants.WebTopUpMode.WEB_VIEW, webTopUpCallback());
        Intent intent = awaitAnswer();
        // onSuccess has already fired before the page is opened, because webTopUp reports success
        // as soon as it starts the activity.
        assertEquals(List.of("success"), events);
        PPSWebViewActivity view = open(intent, PPSConstants.ACTION_MODE_WEB_TOP_UP);
        assertTrue(shadowOf(webView(view)).getLastLoadedUrl().startsWith(serverUrl + "/topup/?token="));
    }

    @Test
    public void webTopUpOpensTheBrowser() throws Exception {
        init();
        SDK.webTopUp(game, PPSConstants.WebTopUpMode.WEB_BROWSER, webTopUpCallback());
        Intent intent = awaitAnswer();
        // In browser mode the SDK starts an ACTION_VIEW intent for the top-up URL instead of its
        // own activity.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith(serverUrl + "/topup/?token="));
    }

    @Test
    public void walletPaymentIsPaidOnlyByTheGatewayPage() throws Exception {
        init();
        SDK.walletPayment(game, "tx1", "c1", "Gems", "100", "THB", walletPaymentCallback());
        Intent intent = awaitAnswer();
        // The server's reply alone gives no callback; payment is reported only after the gateway
        // page calls paymentCallback.
        assertTrue(events.isEmpty());
        PPSWebViewActivity view = open(intent, PPSConstants.ACTION_MODE_WALLET_PAYMENT);
        assertTrue(shadowOf(webView(view)).getLastLoadedUrl().startsWith(serverUrl + "/pgw/?token="));
        page(view).paymentCallback("{\"token\":\"paid1\"}");
        assertEquals(List.of("paid1"), events);
    }

    @Test
    public void paymentIsPaidOnlyByTheGatewayPage() throws Exception {
        init();
        SDK.payment(game, "tx2", "c1", paymentCallback());
        PPSWebViewActivity view = open(awaitAnswer(), PPSConstants.ACTION_MODE_PAYMENT);
        page(view).requestPaymentCallback("{\"token\":\"paid2\"}");
        assertEquals(List.of("paid2"), events);
    }

    @Test
    public void serverErrorReachesOnFailureAndOpensNothing() throws Exception {
        init();
        // An empty transaction ID makes the test server answer with error_code 1. awaitAnswer
        // returns null because only onFailure fired and no activity started.
        SDK.payment(game, "", "c1", paymentCallback());
        assertNull(awaitAnswer());
        JsonObject failure = JsonParser.parseString(events.get(0)).getAsJsonObject();
        assertEquals(1, failure.get("error_code").getAsInt());
        assertEquals("merchant_transaction_id is required", failure.get("error_description").getAsString());
    }

    @Test
    public void paymentsBeforeInitFail() {
        // Both payment methods fail before init, each with its own code, in the order they were
        // called.
        SDK.walletPayment(game, "tx1", "c1", "Gems", "100", "THB", walletPaymentCallback());
        SDK.payment(game, "tx1", "c1", paymentCallback());
        assertEquals(PPSConstants.ERROR_CODE_UNINITIALIZED_SDK_WALLET_PAYMENT, errorCode(events.get(0)));
        assertEquals(PPSConstants.ERROR_CODE_UNINITIALIZED_SDK_PAYMENT, errorCode(events.get(1)));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    // --- HttpRequest's error paths ---

    private void send(String url, int timeout) throws InterruptedException {
        HttpRequest request = new HttpRequest(false);
        request.setTimeout(timeout);
        request.sendRequest(url, new ArrayList<NameValuePair>(), new HttpRequest.HttpRequestCallback() {
            @Override public void onSuccess(JsonObject jsonObject) { events.add(jsonObject.toString()); }
            @Override public void onFailure(String message) { events.add(message); }
        });
        awaitAnswer();
    }

    @Test
    public void httpStatusOtherThan200Fails() throws Exception {
        // The test server has no context for "/nowhere", so it answers 404. HttpRequest reports
        // that status as ERROR_CODE_HTTP_TIME_OUT.
        send(serverUrl + "/nowhere", 5000);
        assertEquals(PPSConstants.ERROR_CODE_HTTP_TIME_OUT, errorCode(events.get(0)));
    }

    @Test
    public void httpRequestPastItsTimeoutIsAborted() throws Exception {
        // The socket accepts the connection but never answers, so the request runs past its
        // timeout and is aborted. The socket is closed only after the failure has been recorded.
        try (ServerSocket silent = new ServerSocket(0)) {
            send("http://127.0.0.1:" + silent.getLocalPort() + "/", 200);
        }
        assertEquals(PPSConstants.ERROR_CODE_HTTP_ABORT, errorCode(events.get(0)));
    }
}
