// Stand-in for Cordova 1.x's PluginResult: a status, a JSON message and the keep-callback flag.
package org.apache.cordova.api;

import org.json.JSONObject;

public class PluginResult {
	public enum Status { OK, ERROR, INVALID_ACTION }

	private final Status status;
	private final String message;
	private boolean keepCallback = false;

	public PluginResult(Status status) {
		this(status, status.name());
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = JSONObject.quote(message);
	}

	public void setKeepCallback(boolean b) {
		keepCallback = b;
	}

	public Status getStatus() {
		return status;
	}

	public String getJSONString() {
		return "{status:" + status.ordinal() + ",message:" + message + ",keepCallback:" + keepCallback + "}";
	}

	public String toSuccessCallbackString(String callbackId) {
		return "cordova.callbackSuccess('" + callbackId + "'," + getJSONString() + ");";
	}

	public String toErrorCallbackString(String callbackId) {
		return "cordova.callbackError('" + callbackId + "'," + getJSONString() + ");";
	}
}
