// Working replacement for the uCache download-cache service's client: one in-process task table,
// shared by the plugin and CacheService, whose transfers run through the project's FileDownloader.
package com.veldatix.ucache;

import android.content.Context;

import com.veldatix.libs.http.FileDownloadCallback;
import com.veldatix.libs.http.FileDownloader;
import com.veldatix.libs.http.MD5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DownloadManager {
	private static DownloadManager instance;

	private final Context context;
	private final File cacheDir;
	private final Map<Integer, LoadTaskInfo> tasks = new LinkedHashMap<Integer, LoadTaskInfo>();
	private final Map<Integer, FileDownloader> running = new HashMap<Integer, FileDownloader>();
	private int nextId = 1;

	private DownloadManager(Context context) {
		this.context = context;
		this.cacheDir = new File(context.getCacheDir(), "ucache");
		cacheDir.mkdirs();
	}

	public static synchronized DownloadManager get(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new DownloadManager(app);
		}
		return instance;
	}

	public LoadTaskInfo newTask(String url, String type) {
		return newTask(url, type, cacheDir.getPath());
	}

	public synchronized LoadTaskInfo newTask(String url, String type, String path) {
		LoadTaskInfo info = getTaskInfoUrl(url);
		if (info != null) {
			return info;
		}
		info = new LoadTaskInfo(url, type);
		info.fileid = nextId++;
		File file = new File(path, url.substring(url.lastIndexOf('/') + 1));
		info.path = file.getPath();
		if (file.exists()) {
			info.finished = 1;
			info.total = info.downloadByte = (int) file.length();
		}
		tasks.put(info.fileid, info);
		return info;
	}

	public LoadTaskInfo newTaskGetID(String url, String type) {
		return newTask(url, type);
	}

	public LoadTaskInfo newTaskGetIDPath(String url, String type, String path) {
		return newTask(url, type, path);
	}

	public synchronized void startTask(final int id) {
		final LoadTaskInfo info = tasks.get(id);
		if (info == null || info.finished == 1 || running.containsKey(id)) {
			return;
		}
		info.error = 0;
		info.runStatus = 1;
		FileDownloader downloader = new FileDownloader(info.url, new File(info.path).getParent(), new FileDownloadCallback() {
			@Override
			public void onProgress(long total, long current) {
				info.total = total;
				info.downloadByte = (int) current;
			}

			@Override
			public void onSuccess(String pathname) {
				info.total = info.downloadByte = (int) new File(pathname).length();
				info.finished = 1;
				ended(id);
			}

			@Override
			public void onError(Exception e) {
				if (!"Pause".equals(e.getMessage())) {
					info.error = 2;
				}
				ended(id);
			}
		});
		running.put(id, downloader);
		downloader.start();
	}

	private synchronized void ended(int id) {
		running.remove(id);
		LoadTaskInfo info = tasks.get(id);
		if (info != null) {
			info.runStatus = 0;
		}
	}

	public synchronized void stopTask(int id) {
		pauseTask(id);
	}

	public synchronized void pauseTask(int id) {
		FileDownloader downloader = running.remove(id);
		if (downloader != null) {
			downloader.pause();
		}
		LoadTaskInfo info = tasks.get(id);
		if (info != null) {
			info.runStatus = 0;
		}
	}

	public synchronized void removeTask(int id) {
		pauseTask(id);
		LoadTaskInfo info = tasks.remove(id);
		if (info != null) {
			new File(info.path).delete();
			new File(info.path + ".tmp").delete();
		}
	}

	public synchronized LoadTaskInfo getTaskInfo(int id) {
		return tasks.get(id);
	}

	public synchronized LoadTaskInfo getTaskInfoUrl(String url) {
		for (LoadTaskInfo info : tasks.values()) {
			if (info.url.equals(url)) {
				return info;
			}
		}
		return null;
	}

	public LoadTaskInfo[] getAllTask(String type) {
		return select(type, -1);
	}

	public LoadTaskInfo[] getFinishedTask(String type) {
		return select(type, 1);
	}

	public LoadTaskInfo[] getUnfinishedTask(String type) {
		return select(type, 0);
	}

	private synchronized LoadTaskInfo[] select(String type, int finished) {
		List<LoadTaskInfo> list = new ArrayList<LoadTaskInfo>();
		for (LoadTaskInfo info : tasks.values()) {
			if ((type == null || type.equals(info.type)) && (finished < 0 || info.finished == finished)) {
				list.add(info);
			}
		}
		return list.toArray(new LoadTaskInfo[0]);
	}

	public synchronized void setDispose(int id, int dispose) {
		LoadTaskInfo info = tasks.get(id);
		if (info != null) {
			info.dispose = dispose;
		}
	}

	public synchronized void clearCache() {
		for (Integer id : new ArrayList<Integer>(tasks.keySet())) {
			removeTask(id);
		}
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public String scanner(String filter) {
		JSONArray found = new JSONArray();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				if (!name.endsWith(".tmp") && (filter == null || name.contains(filter))) {
					found.put(file.getPath());
				}
			}
		}
		return found.toString();
	}

	public String getFileMd5(String path) {
		File file = new File(path);
		return file.isFile() ? MD5Utils.getMD5(file) : "";
	}

	public String uCacheVersion() {
		return "1.0";
	}
}
