// Stand-in for Cordova 1.x's com.phonegap.api.PluginResult, the old name of the api PluginResult.
package com.phonegap.api;

public class PluginResult extends org.apache.cordova.api.PluginResult {
	public PluginResult(Status status) {
		super(status);
	}

	public PluginResult(Status status, String message) {
		super(status, message);
	}
}
