/*
 * Wraps two shared loopj clients: an asynchronous one for most calls and a synchronous one for
 * syncget, each given a one-minute timeout once in the static block. Each helper adds its headers
 * to the shared async client before starting the request. Those headers, such as Accept and
 * auth_token, stay on the client for every later call that does not set them again, and so does a
 * redirect handler. The Context-taking JSON GET routes its handler through finishLast. cancel
 * stops all requests on the async client.
 */
package cn.belriza.android.sscv.httptool;

import android.content.Context;

import cn.belriza.android.sscv.utils.PrefUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.client.RedirectHandler;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtil {
	private static AsyncHttpClient asyClient = new AsyncHttpClient();
	private static SyncHttpClient syClient = new SyncHttpClient();

	static {
		asyClient.setTimeout(60 * 1000);
		// Caps the async client at five connections at once.
		asyClient.setMaxConnections(5);
		// Follows redirects, including relative and circular ones.
		asyClient.setEnableRedirects(true , true , true);
		syClient.setTimeout(60*1000);
	}

	public static void syncget(String urlString , TextHttpResponseHandler bHandler){
		// The sync client blocks the calling thread until the handler has run.
		syClient.get(urlString, bHandler);
	}
	public static void get(String urlString, JsonHttpResponseHandler reshandler) {
		asyClient.addHeader("Accept", "application/json");
		asyClient.get(urlString, reshandler);
	}

	public static void get(Context context, String urlString,
			JsonHttpResponseHandler reshandler) {
		// The token is read from preferences on every call; when none is saved, the header is
		// still sent with an empty value.
		asyClient.addHeader("auth_token", PrefUtils.getStringData("usertoken",""));
		asyClient.addHeader("Accept", "application/json");
		asyClient.get(context, urlString, finishLast(reshandler));
	}

	/**
	 * The library parses the JSON on another thread, so its onSuccess arrives after onFinish; the
	 * paged lists clear their loading flag in onFinish and count on it coming last, as it does here.
	 */
	private static JsonHttpResponseHandler finishLast(final JsonHttpResponseHandler h) {
		// The wrapper does not override onFinish, so h.onFinish runs only from the six forwarding
		// methods below. It runs once per response, right after h's result callback.
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int code, Header[] headers, JSONObject json) {
				h.onSuccess(code, headers, json);
				h.onFinish();
			}

			@Override
			public void onSuccess(int code, Header[] headers, JSONArray json) {
				h.onSuccess(code, headers, json);
				h.onFinish();
			}

			@Override
			public void onSuccess(int code, Header[] headers, String text) {
				h.onSuccess(code, headers, text);
				h.onFinish();
			}

			@Override
			public void onFailure(int code, Header[] headers, Throwable t, JSONObject json) {
				h.onFailure(code, headers, t, json);
				h.onFinish();
			}

			@Override
			public void onFailure(int code, Header[] headers, Throwable t, JSONArray json) {
				h.onFailure(code, headers, t, json);
				h.onFinish();
			}

			@Override
			public void onFailure(int code, Header[] headers, String text, Throwable t) {
				h.onFailure(code, headers, text, t);
				h.onFinish();
			}
		};
	}


	public static void getImg(String urlString,
							  AsyncHttpResponseHandler reshandler) {
		// Sets no headers, so the request sends whatever Accept and auth_token earlier calls left
		// on the client.
		asyClient.get(urlString, reshandler);
	}

	public static void getImg(Context context, String urlString,
							  JSONObject jsonObject, AsyncHttpResponseHandler reshandler) throws UnsupportedEncodingException {
		// The type goes on the entity, not on the shared client, where later posts would send it too.
		StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
		entity.setContentType("image/jpeg");
		asyClient.addHeader("Accept", "image/jpeg");
		asyClient.post(context, urlString,
				entity, "",
				reshandler);
	}

	public static void getWithRedirect(String urlString,
			TextHttpResponseHandler reshandler ,RedirectHandler customRedirectHandler) {
		// The handler stays installed on the shared client, so later async requests also use it.
		asyClient.setRedirectHandler(customRedirectHandler);
		asyClient.get(urlString, reshandler);
	}

	public static void get(String urlString,
			TextHttpResponseHandler reshandler) {
		asyClient.addHeader("Accept", "text/html");
		asyClient.get(urlString, reshandler);
	}

	public static void post(Context context, String urlString,
			RequestParams params, JsonHttpResponseHandler reshandler) {
		// Same headers as the Context GET, but here the handler is passed straight through rather
		// than via finishLast.
		asyClient.addHeader("auth_token", PrefUtils.getStringData("usertoken",""));
		asyClient.addHeader("Accept", "application/json");
		asyClient.post(context, urlString, params, reshandler);
	}

	public static void post(Context context, String urlString,
			JSONObject jsonObject, JsonHttpResponseHandler reshandler) throws UnsupportedEncodingException {
		// The JSON body is encoded as UTF-8. No auth_token is added here, so the request carries
		// any token an earlier call set.
		StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
		entity.setContentType("application/json");
		asyClient.addHeader("Accept", "application/json");
		asyClient.post(context, urlString , entity, "", reshandler);
	}

	public static void cancel() {
		// true also interrupts requests already running, not just queued ones.
		asyClient.cancelAllRequests(true);
	}
}
