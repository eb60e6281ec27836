/*
 * Sends form-encoded POST requests and returns the reply body as text. Every failure becomes null,
 * so callers only test for null. The stream reader readAll is shared with the image loader.
 */
package com.es.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP access of the app-exchange module.
 */
public final class NetUtil {

	/**
	 * POSTs the params form-encoded (UTF-8) to the url.
	 * @return the response body, or null on any failure
	 */
	public static String request(Map<String, Object> params, String url) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// The pairs are joined by '&' and each side is URL-encoded, so {a=1, b=null} gives
			// "a=1&b=". Pair order follows the map's iteration.
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue().toString(), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each give up after eight seconds, and the timeout ends up as
			// null.
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status but 200 counts as failure, including other 2xx codes.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.warn(AppConfig.logTag, "HTTP " + conn.getResponseCode() + " from " + url);
				return null;
			}
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			Logger.warn(AppConfig.logTag, "request failed: " + url, e);
			return null;
		} finally {
			// The connection is released on every path, including the early null return.
			if (conn != null) conn.disconnect();
		}
	}

	/** Reads the stream to its end and closes it. */
	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// The loop ends at the -1 returned at end of stream, because a read into a non-empty
		// buffer blocks rather than return 0.
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}
}
