/*
 * An OkHttp request body that streams a file to the sink in 1024-byte chunks. After each chunk it
 * reports the file length and the cumulative bytes written to an optional OkHttpProgress.
 */
package com.veldatix.libs.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class FileRequestBody extends RequestBody {

	private MediaType contentType;
	private File file;
	private OkHttpProgress progress;

	public FileRequestBody(MediaType contentType, File file, OkHttpProgress progress) {
		this.contentType = contentType;
		this.file = file;
		this.progress = progress;
	}

	@Override
	public MediaType contentType() {
		return contentType;
	}

	@Override
	public long contentLength() throws IOException {
		return file.length();
	}

	@Override
	public void writeTo(BufferedSink bufferedSink) throws IOException {
		FileInputStream fis = null;
		byte[] buffer = new byte[1024];
		int nRead = 0;
		// The total is the file's length when writing starts, and the same value is returned by
		// contentLength.
		long all = contentLength();
		long current = 0;
		try {
			fis = new FileInputStream(file);
			while ((nRead = fis.read(buffer)) > 0) {
				bufferedSink.write(buffer, 0, nRead);
				
				current += nRead;
				if (progress != null) {
					progress.onProgress(all, current);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The exception is logged here and then passed on to OkHttp unchanged.
			throw e;
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
			}
		}

	}
}
