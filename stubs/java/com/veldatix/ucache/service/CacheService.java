// Part of the uCache working replacement: the cache service takes a task from the extras that
// uCachePlugin.startTaskUrl_json puts and adds it to the shared task table.
package com.veldatix.ucache.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.veldatix.ucache.DownloadManager;

public class CacheService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent == null ? null : intent.getStringExtra("url");
		if (url != null) {
			DownloadManager manager = DownloadManager.get(this);
			String path = intent.getStringExtra("path");
			if (path == null) {
				manager.newTask(url, intent.getStringExtra("type"));
			} else {
				manager.newTask(url, intent.getStringExtra("type"), path);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
