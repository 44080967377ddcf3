/*
 * Download callback. Only onSuccess must be implemented; progress, error and pause do nothing
 * unless overridden.
 */
package com.veldatix.libs.http;

public abstract class FileDownloadCallback {
    public void onProgress(long total, long current) {
    }
    public abstract void onSuccess(String pathname);
    public void onError(Exception e) {
    }
    public void onPause(long total, long current) {
    }
}
