/*
 * Sends requests over HttpURLConnection with 10-second connect and read timeouts, and turns every
 * failure into one plain value. sendPostMessage writes the body as JSON in the given charset and
 * decodes a 200 reply in that same charset. Its Context overload first checks for a network.
 * download fetches a url into a file and creates the file's folders. Both methods read through
 * readAll and disconnect in finally.
 */
package com.ixneto.task;

import android.content.Context;

import com.ixneto.utils.NetWorkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a request body to the news server and returns the answer's body, or null when the request
 * fails or the status is not 200.
 */
public class HttpRequest {

	/**
	 * In milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 10000;

	public static String sendPostMessage(Context context, String params, String url, String encode) {
		// With no network this returns null before any connection is opened, so the server gets no
		// request.
		if (NetWorkUtils.getNetworkState(context) == NetWorkUtils.NONE) {
			return null;
		}
		return sendPostMessage(params, url, encode);
	}

	public static String sendPostMessage(String params, String url, String encode) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=" + encode);
			// The one encode name sets both the header's charset and the body bytes. An unknown
			// name throws UnsupportedEncodingException, which is an IOException, so the method
			// returns null.
			byte[] body = params.getBytes(encode);
			// The length is the encoded byte count, not the string length; "留学" is 2 chars but 6
			// bytes in UTF-8.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any other status, such as 404 or a 302 redirect, gives null without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new String(readAll(conn.getInputStream()), encode);
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * GETs url into file; false when the request fails or the status is not 200.
	 */
	public static boolean download(String url, File file) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			byte[] data = readAll(conn.getInputStream());
			// Folders and the file are made only after a 200 answer has been read in full, so a
			// failed request writes no new file.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads to end of stream in 4 KB chunks and closes the stream; the whole body is held in
	 * memory at once.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
