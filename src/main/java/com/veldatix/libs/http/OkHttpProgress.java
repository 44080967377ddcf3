/*
 * Callback receiving two long progress values: a total and the current count.
 */
package com.veldatix.libs.http;

public interface OkHttpProgress {
	void onProgress(long all, long current);
}
