// Stand-in for Cordova 1.x's CordovaChromeClient: a prompt whose default value starts with "gap:"
// is a plugin call from the page, [service, action, callbackId, async], with the arguments as text.
package org.apache.cordova;

import android.content.Context;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaChromeClient extends WebChromeClient {
	private final Context ctx;

	public CordovaChromeClient(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		if (defaultValue != null && defaultValue.startsWith("gap:")) {
			try {
				JSONArray call = new JSONArray(defaultValue.substring(4));
				((DroidGap) ctx).execPlugin(call.getString(0), call.getString(1), call.getString(2), message);
				result.confirm("");
				return true;
			} catch (JSONException e) {
				result.cancel();
				return true;
			}
		}
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}
}
