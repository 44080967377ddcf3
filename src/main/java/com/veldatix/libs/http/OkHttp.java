/*
 * Runs blocking GET requests through one lazily built OkHttp client whose connections come from
 * XSocketFactory.
 */
package com.veldatix.libs.http;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttp {
	private static OkHttpClient client;

	/**
	 * Synchronized, so concurrent first calls build a single client that every later call reuses.
	 */
	private static synchronized OkHttpClient client() {
		if (client == null) {
			client = new OkHttpClient.Builder().socketFactory(new XSocketFactory()).build();
		}
		return client;
	}

	/**
	 * A GET that returns the body text.
	 */
	public static String sGetSync(String url) throws IOException {
		Request request = new Request.Builder().url(url).build();
		// The try block closes the response after its body has been read into a string.
		try (Response response = client().newCall(request).execute()) {
			return response.body().string();
		}
	}
}
