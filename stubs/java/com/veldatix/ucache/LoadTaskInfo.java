// Part of the uCache client's working replacement: one download task as the plugin reads it.
package com.veldatix.ucache;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadTaskInfo {
	public volatile int fileid;
	public volatile int finished;
	public volatile int error;
	public volatile int runStatus;
	public volatile int downloadByte;
	public volatile long total;
	public volatile int dispose;
	public String url;
	public String type;
	public String path;

	public LoadTaskInfo(String url, String type) {
		this.url = url;
		this.type = type;
	}

	public String toJsonString() {
		try {
			return new JSONObject().put("fileid", fileid).put("url", url).put("type", type).put("path", path)
					.put("total", total).put("downloadByte", downloadByte).put("finished", finished)
					.put("error", error).put("runStatus", runStatus).put("dispose", dispose).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
