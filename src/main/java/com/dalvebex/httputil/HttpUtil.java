/*
 * Routes GET and form POST requests through one static AsyncHttpClient shared by all callers.
 * Results reach the caller's response handler rather than being returned.
 */
package com.dalvebex.httputil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 异步HTTP请求,所有页面共用一个客户端
 */
public class HttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, AsyncHttpResponseHandler res) {
		client.get(url, res);
	}

	/**
	 * 表单POST(application/x-www-form-urlencoded)
	 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler res) {
		client.post(url, params, res);
	}
}
