/*
 * Downloads a URL into a directory on a background thread, writing to "<name>.tmp" and renaming it
 * to the final name once the body has been read completely. start runs getFileSync on a new
 * thread. pause sets a volatile flag that the read loop checks after each chunk. getFileSync makes
 * two requests: one to learn the content length, and one with a Range header that resumes from the
 * tmp file's current length. Outcomes reach the FileDownloadCallback as onProgress, onPause,
 * onError or onSuccess with the final path.
 */
package com.veldatix.libs.http;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

public class FileDownloader {

	private String fileUrl;
	private String fileName;
	private String destDir;
	private FileDownloadCallback callback;
	/**
	 * Written by pause on the caller's thread and read by the download thread, which is why it is
	 * volatile.
	 */
	private volatile boolean bPause;
	
	
	/** 用来判断当前url是否正在下载中 */
	private boolean bDownloading = false;

	/**
	 * Built on the first getFileSync call and then reused.
	 */
	private OkHttpClient okHttpClient;
	
	public FileDownloader(String url, String dir, FileDownloadCallback c){
		this.fileUrl = url;
		this.fileName = getFileNameFromUrl(url);
		this.destDir = dir;
		this.callback = c;
	}
	
	public String getFileName(){
		return fileName;
	}

	private String getFileNameFromUrl(String url) {
		return fileUrl.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * 开始下载
	 */
	public void start() {
		// Blocks a second start while a download runs. The worker thread clears the flag when
		// getFileSync returns or throws.
		if(bDownloading) return;
		
		bDownloading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				bDownloading = true;
				// Clearing the flag lets a new start resume the download after an earlier pause.
				bPause = false;
				try {
					getFileSync(fileUrl, destDir, fileName, callback);
				} finally {
					bDownloading = false;
				}
			}
		}).start();
	}
	
	
	public void pause(){
		bPause = true;
	}
	
	public boolean isbDownloading(){
		return bDownloading;
	}
	
	public void getFileSync(String fileUrl, String destFileDir, String fileName, final FileDownloadCallback callback) {

		if(fileUrl==null || fileUrl.length()<=0){
			if(callback!=null){
				callback.onError(new Exception("EmptyUrl"));
			}
			return;
		}
		
		
		// 储存下载文件的目录
		File file = new File(destFileDir, fileName);
		
		Log.i("ddd", "request url-->"+fileUrl+"\nfilepath-->"+file.getAbsolutePath());
		
		
		// If the final file already exists, it counts as done and no request is made.
		if(file.exists()){
			if(callback!=null){
				callback.onSuccess(file.getAbsolutePath());
			}
			return;
		}
		
		if(okHttpClient==null)
			okHttpClient = new OkHttpClient.Builder()
					.connectTimeout(5, TimeUnit.SECONDS)
					.socketFactory(new XSocketFactory())
					.connectionPool(new ConnectionPool(5, 10, TimeUnit.SECONDS))
					.build();

		long total = 0;

		Request requestSize = new Request.Builder().url(fileUrl).build();
		Call call1 = okHttpClient.newCall(requestSize);
		Response response1 = null;
		try {
			response1 = call1.execute();
			// OkHttp reports -1 when the length is unknown. That value is passed on as total in
			// the progress and pause callbacks.
			total = response1.body().contentLength();
			
			Log.i("ddd", "total-->"+total);
			
		} catch (IOException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onError(e);
			}
			return;
		}finally{
			Util.closeQuietly(response1);
		}
		
		
		File tmpFile = new File(destFileDir, fileName+".tmp");
		Log.i("ddd", "tmpFile.length() : "+tmpFile.length());
		
		// When no tmp file exists, its length() is 0 and the header becomes "bytes=0-".
		Request request = new Request.Builder().url(fileUrl).header("RANGE", "bytes=" + tmpFile.length() + "-").build();

		InputStream is = null;
		RandomAccessFile raf = null;
		Response response = null;

		
		Call call = okHttpClient.newCall(request);
		
		try {
			response = call.execute();
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code());
			}
			is = response.body().byteStream();
			
			raf = new RandomAccessFile(tmpFile, "rw");
			// A 200 answer ignored the Range header and carries the whole file, so the tmp file
			// starts over.
			if (response.code() != 206) {
				raf.setLength(0);
			}
			raf.seek(raf.length());
			
			byte[] buf = new byte[2048];
			int len = 0;
			// The progress count starts at the bytes already on disk. For example, 3000 bytes
			// resumed plus a 2048-byte read reports 5048.
			long sum = raf.length();
			while ((len = is.read(buf)) != -1) {
				raf.write(buf, 0, len);
				sum += len;
				if (callback != null) {
					callback.onProgress(total, sum);
				}
				if(bPause){
					if (callback != null) {
						callback.onPause(total, sum);
					}
					Log.i("ddd", "Pause-->"+sum+"/"+total);
					// Throwing ends the loop, so the catch also calls onError right after onPause.
					// The partial tmp file is kept so a later start can resume.
					throw new Exception("Pause");
				}
			}
			
			// The rename happens only after the stream has ended.
			if (!tmpFile.renameTo(file)) {
				throw new IOException("rename failed");
			}

			Log.i("ddd", "url-->"+fileUrl+"\nresult-->"+file.getAbsolutePath());
			if (callback != null) {
				callback.onSuccess(file.getAbsolutePath());
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("ddd", "url-->"+fileUrl+"\nresult-->Exception");
			
			if (callback != null) {
				callback.onError(e);
			}
		} finally {
			Util.closeQuietly(is);
			Util.closeQuietly(raf);
			Util.closeQuietly(response);
		}
	}
}
