// Part of the uCache client's working replacement: the cache runs in-process, so connecting hands
// the listener the shared DownloadManager at once.
package com.veldatix.ucache;

import org.apache.cordova.DroidGap;

public class ConnectionManager {
	private final DroidGap activity;
	private final ConnectionListener listener;

	public ConnectionManager(DroidGap activity, ConnectionListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void connect() {
		listener.onConnected(DownloadManager.get(activity));
	}

	public void disconnect() {
		listener.onDisconnected();
	}
}
