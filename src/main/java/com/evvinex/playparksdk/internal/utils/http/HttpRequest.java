/*
 * Sends one form-encoded POST on an AsyncTask and hands the response body, parsed as a JSON
 * object, to a callback on the UI thread. doInBackground may arm a timer, then executes the post
 * and returns the object or null. onPostExecute turns that result into onSuccess or onFailure. A
 * timer firing calls abort, after which onCancelled reports an abort failure instead. The UI,
 * background and timer threads all touch _httpPost, _asyncTask and _timer.
 */
package com.evvinex.playparksdk.internal.utils.http;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.evvinex.playparksdk.internal.PPSConstants;
import com.evvinex.playparksdk.internal.PlayparkSDKInternal;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpRequest {
	
	public static final String LOG_TAG = "HttpRequest";

	/**
	 * Subclasses must supply onSuccess; onFailure only logs unless overridden, and it receives the
	 * text built by getFailureMessage.
	 */
	public static abstract class HttpRequestCallback {
		public abstract void onSuccess(JsonObject jsonObject);
		public void onFailure(String message) {
			Log.e("PlayparkSDK", "onFailure: "+ message);
		}
	}
	
	private boolean _isHttpSecureMode;
	private HttpPost _httpPost;
	private HttpRequestAsyncTask _asyncTask;
	/**
	 * Milliseconds before the request is aborted; 0 or less means no timer is armed.
	 */
	private int _requestTimeOut = 0;
	private Timer _timer;
	
	
	public HttpRequest(boolean isHttpSecureMode) {
		_isHttpSecureMode = isHttpSecureMode;
	}
	
	public int getTimeout() {
		return _requestTimeOut;
	}
	
	public void setTimeout(int timeOutMillis) {
		_requestTimeOut = timeOutMillis;
	}
	
	/**
	 * The fields hold a single request, so calling this again before the last one ends replaces
	 * _asyncTask and later _httpPost, and abort then reaches only the newer request.
	 */
	public void sendRequest(String url, List<NameValuePair> nameValuePairs, HttpRequestCallback callback) {
		_asyncTask = new HttpRequestAsyncTask(url, nameValuePairs, callback);
		_asyncTask.execute();
	}
	
	public void abort() {
		// The timer thread calls this while the UI thread may null both fields, so read each once.
		HttpPost httpPost = _httpPost;
		HttpRequestAsyncTask asyncTask = _asyncTask;
		// Nothing happens before doInBackground has assigned _httpPost, or after onPostExecute or
		// onCancelled has cleared it; cancel(true) makes AsyncTask end in onCancelled instead of
		// onPostExecute.
		if(httpPost != null) {
			httpPost.abort();
			if(asyncTask != null) {
				asyncTask.cancel(true);
			}
		}
	}
	
	private class HttpRequestAsyncTask extends AsyncTask<Void, Void, JsonObject> {
		
		String url;
		List<NameValuePair> nameValuePairs;
		HttpRequestCallback callback;
		String errorMessage;
		
		public HttpRequestAsyncTask(String url, List<NameValuePair> nameValuePairs, HttpRequestCallback callback) {
			this.url = url;
			this.nameValuePairs = nameValuePairs;
			this.callback = callback;
		}

		@Override
		protected JsonObject doInBackground(Void... params) {
			JsonObject rootObject = null;
			
			if(isCancelled()) {
				return rootObject;
			}
			
			// The timer starts here on the background thread, so the timeout counts from the start
			// of the network work; for example, setTimeout(5000) aborts a post still running 5 s
			// later.
			if(_requestTimeOut > 0) {
				startRequestTimeoutTask();
			}
			_httpPost = new HttpPost(url);
			_httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded;");
			try {
				_httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpClient client = null;
				if(_isHttpSecureMode) {
					client = getHttpsClient();
				} else {
					client = new DefaultHttpClient();
				}
				HttpResponse response = client.execute(_httpPost);
				int responseCode = response.getStatusLine().getStatusCode();
				// Only status 200 yields a result; any other status leaves both rootObject and
				// errorMessage null, which onPostExecute reports as the server-unreachable
				// time-out failure.
				switch (responseCode) {
					case HttpStatus.SC_OK:
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							String responseBody = EntityUtils.toString(entity);
							try {
								JsonElement rootElem = new JsonParser().parse(responseBody);
								if (rootElem != null) {
									// A body that parses to a non-object makes getAsJsonObject
									// throw IllegalStateException, which the RuntimeException
									// branch below handles.
									rootObject = rootElem.getAsJsonObject();
								}
							} catch (JsonParseException e) {
								_httpPost.abort();
								errorMessage = PlayparkSDKInternal.INSTANCE.getFailureMessage(
										PPSConstants.ERROR_CODE_EXCEPTION,
										e.getMessage());
								Log.e("PlayparkSDK", "HttpRequestAsyncTask.doInBackground ==> Json parsing error: "
										+ url, e);
							}
						}
						break;
				}
				client.getConnectionManager().shutdown();
			} catch (IOException e) {
				_httpPost.abort();
				errorMessage = PlayparkSDKInternal.INSTANCE.getFailureMessage(
						PPSConstants.ERROR_CODE_EXCEPTION, e.getMessage());
				Log.e("PlayparkSDK", "HttpRequestAsyncTask.doInBackground ==> IOException for URL: " + url, e);
			} catch (RuntimeException e) {
				_httpPost.abort();
				errorMessage = PlayparkSDKInternal.INSTANCE.getFailureMessage(
						PPSConstants.ERROR_CODE_EXCEPTION, e.getMessage());
				Log.e("PlayparkSDK", "HttpRequestAsyncTask.doInBackground ==> RuntimeException for URL: " + url, e);
			}catch (Exception e) {
				_httpPost.abort();
				errorMessage = PlayparkSDKInternal.INSTANCE.getFailureMessage(
						PPSConstants.ERROR_CODE_EXCEPTION, e.getMessage());
				Log.e("PlayparkSDK", "HttpRequestAsyncTask.doInBackground ==> Exception for URL: " + url, e);
			}
			
			return rootObject;
		}
		
		@Override
		protected void onPostExecute(JsonObject result) {
			// The timer must stop first so it cannot abort a request that has already finished.
			stopRequestTimeoutTask();
			if(callback != null) {
				if(result != null) {
					callback.onSuccess(result);
				} else {
					String message = errorMessage;
					// A null result with no recorded error comes from a non-200 status or a 200
					// reply without an entity.
					if(errorMessage == null) {
						message = PlayparkSDKInternal.INSTANCE.getFailureMessage(
								PPSConstants.ERROR_CODE_HTTP_TIME_OUT,
								"Server unreachable, please checking network connection");
					}
					callback.onFailure(message);
				}
			}
			// Clearing the post keeps a later abort from acting on this finished request; unlike
			// onCancelled, this leaves _asyncTask set.
			_httpPost = null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			//timeout or caller
			stopRequestTimeoutTask();
			if(callback != null) {
				String message = PlayparkSDKInternal.INSTANCE.getFailureMessage(PPSConstants.ERROR_CODE_HTTP_ABORT,
						"Http request is abort");
				callback.onFailure(message);
			}
			_httpPost = null;
			_asyncTask = null;
		}
	}

	/**
	 * Builds a client whose scheme registry holds only https on port 443 with the default SSL
	 * socket factory; if that setup throws, a plain DefaultHttpClient is used instead.
	 */
	private HttpClient getHttpsClient() {
		HttpClient client;
		try {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			HttpParams httpParams = new BasicHttpParams();
			SingleClientConnManager scm = new SingleClientConnManager(httpParams, schemeRegistry);
			client = new DefaultHttpClient(scm, httpParams);
		} catch (Exception e) {
			Log.e("PlayparkSDK", "getHttpsClient.exeption : ", e);
			client = new DefaultHttpClient();
		}
		return client;
	}
	
	private void startRequestTimeoutTask() {
		stopRequestTimeoutTask();
		
		_timer = new Timer();
		_timer.schedule(new RequestTimeoutTask(), _requestTimeOut);
	}
	
	private void stopRequestTimeoutTask() {
		if(_timer != null) {
			// Timer.cancel also ends the timer's thread, so a fresh Timer is made for each
			// request.
			_timer.cancel();
			_timer = null;
		}
	}
	
	private class RequestTimeoutTask extends TimerTask {
		@Override
		public void run() {
			// This runs on the Timer thread rather than the UI thread, while the request may still
			// be inside execute.
			HttpRequest.this.abort();
		}
	}

}
