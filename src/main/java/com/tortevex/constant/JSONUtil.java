/*
 * Both public readers go through get, which opens a GET and reads the whole body into memory.
 * getJSON then decodes the bytes as UTF-8 text, and getImage decodes them as a Bitmap. The callers
 * shown run these inside AsyncTask background work, because Android forbids network access on the
 * main thread.
 */
package com.tortevex.constant;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求: the body of a GET as text, or a picture.
 */
public class JSONUtil {

	public static String getJSON(String url) throws Exception {
		return new String(get(url), "UTF-8");
	}

	public static Bitmap getImage(String url) throws Exception {
		byte[] data = get(url);
		// BitmapFactory.decodeByteArray returns null rather than throwing when the bytes are not a
		// picture.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static Bitmap getImage(String base, String name) throws Exception {
		return getImage(base + name);
	}

	private static byte[] get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Each timeout throws SocketTimeoutException out to the caller: the connect timeout after
		// 5 seconds, and the read timeout when a single read stalls for 10 seconds.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		try {
			// HttpURLConnection throws an IOException here for an error status such as 404, so the
			// caller never gets an error page's body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// Runs even when a read throws, so the connection is always released.
			conn.disconnect();
		}
	}
}
