package com.qualevel.gamesdk.net;

import android.os.Handler;
import android.os.Looper;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Network that BaseApi sends through: each request runs on a worker thread and its
 * answer (the body of a 200 reply, or a failure) comes back on the main thread.
 * GET and DELETE carry the body parameters in the URL's query, POST and PUT as a form.
 */
public class NetworkUtils implements Network {
	private static final int TIMEOUT = 15000;
	private static NetworkUtils instance;

	/**
	 * A cached pool starts a thread for each request that finds none idle, so concurrent requests
	 * never queue behind each other.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Replies are posted here so that callbacks may touch views.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Created on first use. Synchronized so that two threads cannot create two executors.
	 */
	public static synchronized NetworkUtils getInstance() {
		if (instance == null) {
			instance = new NetworkUtils();
		}
		return instance;
	}

	private void send(final String method, final String url, final Map<String, String> header,
			final Map<String, String> body, final byte[] content, final NetworkCallback callback) {
		executor.execute(new Runnable() {
			public void run() {
				String answer = null;
				try {
					// Parameters ride in the query for GET, DELETE and the byte-content POST.
					boolean inQuery = body != null && (content != null || method.equals("GET") || method.equals("DELETE"));
					HttpRequest request = inQuery ? new HttpRequest(withQuery(url, body), method)
							: new HttpRequest(url, method);
					request.readTimeout(TIMEOUT).connectTimeout(TIMEOUT);
					if (header != null) {
						request.headers(header);
					}
					// Content and form are never sent together: with content, the parameters are
					// already in the URL.
					if (content != null) {
						request.contentType("application/octet-stream").send(content);
					} else if (body != null && !inQuery) {
						request.form(body);
					}
					// Only status 200 counts; any other status, or an exception, ends in
					// onFailure. An empty 200 body is "" and still succeeds.
					if (request.ok()) {
						answer = request.body();
					}
				} catch (HttpRequest.HttpRequestException e) {
					e.printStackTrace();
				}
				final String response = answer;
				mainHandler.post(new Runnable() {
					public void run() {
						if (response != null) {
							callback.onSuccess(response);
						} else {
							callback.onFailure();
						}
					}
				});
			}
		});
	}

	private static String withQuery(String url, Map<String, String> body) {
		// "/p?a=1" plus {b: "x y"} becomes "/p?a=1&b=x+y". Values pass through String.valueOf, so
		// a null value is sent as "null".
		StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
		try {
			for (Map.Entry<String, String> entry : body.entrySet()) {
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")).append('&');
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is supported on every Java platform, so this is not expected to run.
			throw new RuntimeException(e);
		}
		// Drops the last '&'. With an empty map it drops the '?' or '&' appended above, leaving
		// the URL unchanged.
		return sb.substring(0, sb.length() - 1);
	}

	@Override
	public void get(String url, Map<String, String> header, Map<String, String> body, NetworkCallback callback) {
		send("GET", url, header, body, null, callback);
	}

	@Override
	public void post(String url, Map<String, String> header, Map<String, String> body, NetworkCallback callback) {
		send("POST", url, header, body, null, callback);
	}

	/**
	 * Posts the bytes as the request's content; the parameters go in the URL's query.
	 */
	public void post(String url, Map<String, String> header, Map<String, String> body, byte[] content, NetworkCallback callback) {
		send("POST", url, header, body, content, callback);
	}

	@Override
	public void put(String url, Map<String, String> header, Map<String, String> body, NetworkCallback callback) {
		send("PUT", url, header, body, null, callback);
	}

	@Override
	public void delete(String url, Map<String, String> header, Map<String, String> body, NetworkCallback callback) {
		send("DELETE", url, header, body, null, callback);
	}
}
