/*
 * Sends a blocking form POST with HttpURLConnection and returns the reply body decoded as UTF-8.
 * getPostResult builds the body from the name-value pairs, turns non-ASCII URL text into percent
 * form through asciiUrl, writes the body with a fixed length and reads the reply. A non-200 status
 * or any exception is logged and returned as an empty string. The call blocks for up to the
 * connect and read timeouts, so it has to run off the UI thread.
 */
package com.dalvebex.httputil;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

/**
 * 同步表单POST,返回响应内容;失败时返回空串(不返回null)
 */
public class PostTools {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * 无参数POST
	 */
	public static String getAllPostResult(String url) {
		return getPostResult(url, null);
	}

	/**
	 * 参数以UTF-8表单编码POST
	 */
	public static String getPostResult(String url, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (NameValuePair pair : params) {
					if (body.length() > 0) {
						body.append('&');
					}
					// A null value still sends its name, so pairs a=1 and b=null give "a=1&b=".
					body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
					if (pair.getValue() != null) {
						body.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
					}
				}
			}
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(asciiUrl(url)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The length is the count of UTF-8 bytes, not characters, and is sent up front, so the
			// body is neither buffered nor chunked.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.v("PostTools", url + " -> HTTP " + conn.getResponseCode());
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return new String(buf.toByteArray(), "UTF-8");
		} catch (Exception e) {
			Log.v("PostTools", url + " -> " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * URL中的非ASCII字符(如车型名)按UTF-8百分号编码, 与HttpClient发送的一样
	 */
	private static String asciiUrl(String url) throws Exception {
		Matcher m = Pattern.compile("[^\\x00-\\x7F]+").matcher(url);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// Each run of non-ASCII characters is replaced with its UTF-8 percent form. ASCII
			// text, including any existing '%', '?' and '&', is left as it is.
			m.appendReplacement(sb, URLEncoder.encode(m.group(), "UTF-8"));
		}
		return m.appendTail(sb).toString();
	}
}
