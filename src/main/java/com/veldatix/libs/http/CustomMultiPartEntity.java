/*
 * Sends a multipart HTTP entity through an output stream that counts bytes, reports progress to a
 * listener and slows the upload by sleeping after each array write. writeTo wraps the caller's
 * stream in a CountingOutputStream, and the parent entity then writes all parts through it. The
 * counting stream keeps per-stream state: when the first write happened, bytes sent so far, and a
 * pause length. The pause length changes each time a single write takes longer than 100 ms.
 */
package com.veldatix.libs.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultiPartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultiPartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public CustomMultiPartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	public CustomMultiPartEntity(HttpMultipartMode mode, final String boundary,
			final Charset charset, final ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// Each writeTo call builds a new counting stream, so byte counts, timing and pause state
		// start over for every write of the entity.
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	public static interface ProgressListener {
		void transferred(long num, float speed);
	}

	public class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;
		/**
		 * Both stay -1 until the first array write, which sets them. time marks the last progress
		 * report and startTime marks when the upload began.
		 */
		private long time = -1;
		private long startTime = -1;

		public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		public void write(final byte[] b, int off, int len) throws IOException {
			if (time == -1) {
				time = System.currentTimeMillis();
				startTime = time;
			}

			long t1 = System.currentTimeMillis();
			out.write(b, off, len);
			
			writed += len;
			count++;
			
			long t2 = System.currentTimeMillis();
			long dt = (t2-t1);
			// a slow write means the output is blocking: adapt the pause between writes
			if(dt > 100) {
				Debug.i("----[0]---- blockTimes="+blockTimes+", writed="+writed+", blockTime="+blockTime+", dt="+dt+", count="+count);
				if (blockTimes == 0) {
					blockTime = dt;
					writed = count = 0;
					waiteTime = 40;
				} else if (blockTimes == 1) {
					// The new pause is 90% of the previous slow write's duration, spread over the
					// writes made since then. For example, blockTime 200 and count 10 give
					// 200*9/100 = 18 ms. count is at least 1 here because it is incremented before
					// this check. The pause never goes below its current value and is capped at
					// 100 ms.
					long wt1 = blockTime * 9 / (count * 10);
					waiteTime = (waiteTime <= wt1 ? wt1 : waiteTime);
					if (waiteTime > 100) waiteTime = 100;
                    Debug.i("----[1."+blockTimes+"]---- wt1="+wt1+", waiteTime="+waiteTime);
					blockTime = dt;
					writed = count = 0;
				} else if (blockTimes >= 2) {
					// From the third slow write onward, the pause grows by 10%. For example, 40
					// becomes 44. It is capped at 100 ms.
					waiteTime = (long)(1.1f*waiteTime);
					if (waiteTime > 100) waiteTime = 100;
                    Debug.i("----[1."+blockTimes+"]---- waiteTime="+waiteTime);
					blockTime = dt;
					writed = count = 0;
				}
				blockTimes++;
			}
			// The sleep runs after every array write, not only after slow ones. It starts at 20 ms
			// and becomes 40 ms after the first slow write.
			try { Thread.sleep(waiteTime); } catch (Exception e) {}

			transferred += len;
			long t = System.currentTimeMillis();
			// A report is sent when more than 100 ms have passed since the last one, or when the
			// chunk is under 1024 bytes. Speed is bytes*1000/(1024*elapsed ms). For example,
			// 512000 bytes in 2000 ms gives 250. The elapsed time is forced to 1 so it cannot be
			// zero.
			if(t-time > 100 || len < 1024) {
				float tt = (float)(t-startTime);
				if (tt == 0.0f) tt = 1.0f;
				float speed = (float)transferred*1000 / (1024.0f*tt); // kb per second
				listener.transferred(transferred, speed);
				time = t;
			}
		}

		/**
		 * Single-byte writes skip the timing and the sleep, and always report a speed of 0.
		 */
		public void write(final int b) throws IOException {
			out.write(b);
			transferred++;
			this.listener.transferred(transferred, 0);
		}
		
		/**
		 * Throttling state: how many slow writes have been seen, the current pause in ms, and the
		 * writes counted since the last slow one.
		 */
		private int blockTimes = 0;
		private long waiteTime = 20;
		private long writed = 0;
		private long count = 0;
		private long blockTime = 0;
	}

}
