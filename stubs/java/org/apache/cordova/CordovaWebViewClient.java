// Stand-in for Cordova 1.x's CordovaWebViewClient: each plugin may take a url before the view loads it.
package org.apache.cordova;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.phonegap.api.Plugin;

public class CordovaWebViewClient extends WebViewClient {
	private final DroidGap ctx;

	public CordovaWebViewClient(DroidGap ctx) {
		this.ctx = ctx;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		for (Plugin plugin : ctx.getPlugins()) {
			if (plugin.onOverrideUrlLoading(url)) {
				return true;
			}
		}
		return false;
	}
}
