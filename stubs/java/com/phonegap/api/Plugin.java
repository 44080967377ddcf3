// Stand-in for Cordova 1.x's Plugin base class: the host hands it the activity and runs execute().
package com.phonegap.api;

import org.apache.cordova.DroidGap;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public abstract class Plugin {
	public CordovaInterface ctx;

	public void setContext(CordovaInterface ctx) {
		this.ctx = ctx;
	}

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	public void success(PluginResult result, String callbackId) {
		((DroidGap) ctx).sendJavascript(result.toSuccessCallbackString(callbackId));
	}

	public void error(PluginResult result, String callbackId) {
		((DroidGap) ctx).sendJavascript(result.toErrorCallbackString(callbackId));
	}

	public void onPause(boolean multitasking) {
	}

	public void onResume(boolean multitasking) {
	}

	public void onDestroy() {
	}

	public boolean onOverrideUrlLoading(String url) {
		return false;
	}
}
