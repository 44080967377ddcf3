// Part of the uCache client's working replacement (see DownloadManager).
package com.veldatix.ucache;

public interface ConnectionListener {
	void onConnected(DownloadManager downloadManager);

	void onDisconnected();
}
