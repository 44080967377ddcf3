/*
 * An AsyncTask that uploads one file, plus optional extra form parts, as a multipart POST and
 * hands the response text to an OnPostListener. doInBackground starts a watchdog thread and then
 * runs the post. The entity's progress callback updates touchTime, progress and the time
 * estimates. The watchdog reads touchTime and aborts the post when nothing has been reported for
 * timeout seconds. Non-200 replies and exceptions come back as JSON with an "exception" key, and
 * onPostExecute uses that key to choose onError over onSuccess.
 */
package com.veldatix.libs.http;

import android.os.AsyncTask;
import android.webkit.URLUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.nio.charset.Charset;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpFilePost extends AsyncTask<Void, Integer, String> {
	/**
	 * The same boundary is given to the entity and to the Content-Type header so that the two
	 * match.
	 */
	private static final String BOUNDARY = "----ThIs_Is_tHe_veldaTixCZuPloadRY_$";
	private String url;
	private String file;
	private String input_name;
	private FormBodyPart[] parts;
	private int timeout;
	private HttpParams httpParameters;
	private HttpClient httpClient;
	private HttpContext httpContext = new BasicHttpContext();
	private HttpPost httpPost;

	public interface OnPostListener {
		public void onPreExec(String pathname);

		public void onSuccess(String pathname, String result);

		public void onError(String pathname, String result);

		public void onProgress(String pathname, Integer progress, Integer speed, Integer totalSecond, Integer secondRemaining);
	}

	private OnPostListener onPostResultListener;
	private String encode = "UTF-8";
	private long totalSize;
	private boolean exit = false;
	private boolean aborted = false;
	private long touchTime = 0;
	private long progress = 0;
	private int totalTime = 0;

	public HttpFilePost(String url, String file, String input_name, String fileEncode, int timeout, FormBodyPart... parts) {
		this.timeout = 0;
		this.url = url;
		this.file = file;
		this.input_name = input_name;
		this.parts = parts;
		this.encode = (StringUtils.isEmpty(fileEncode) ? "UTF-8" : fileEncode);
		this.timeout = timeout;

		Debug.i("file=" + file);

		httpParameters = new BasicHttpParams();

		// timeout is in seconds and is applied to both the connect and the socket read timeout.
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeout * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, timeout * 1000);
		httpClient = new DefaultHttpClient(httpParameters);
		httpContext = new BasicHttpContext();
		httpPost = new HttpPost(url);
	}

	@Override
	protected void onCancelled() {
		Debug.i();
		try {
			// Aborting makes the running execute call throw. The aborted flag then turns the error
			// text into a connect timeout.
			httpPost.abort(); aborted = true;
		} catch (Exception e) {

		}
		super.onCancelled();
	}

	@Override
	protected void finalize() throws Throwable {
		Debug.i();
		exit = true;
		aborted = true;
		super.finalize();
	}

	@Override
	protected void onPreExecute() {
		if (!URLUtil.isNetworkUrl(this.url)) {
			// This check runs before any background work, so an invalid URL throws on the thread
			// that called execute.
			throw new IllegalArgumentException("unvalid url for post!");
		}

		Debug.i("onPostResultListener=" + this.onPostResultListener);
		if (onPostResultListener != null) {
			Debug.i("file=" + file);
			onPostResultListener.onPreExec(file);
		}
	}

	protected void onBackgroundPreExec() {
	}

	@Override
	protected String doInBackground(Void... params) {
		onBackgroundPreExec();
		// watchdog: aborts the post when no progress was reported within the timeout
		new Thread() {
			@Override
			public void run() {
				Debug.i("Thread "+getId()+" start.");
				touchTime = System.currentTimeMillis();
				for (;!exit;) {
					try {
						long t = System.currentTimeMillis();
						// With a timeout of 0, this check trips within about a second.
						if(t-touchTime>timeout*1000) {
							Debug.i("abort http !");
							httpPost.abort(); aborted = true; break;
						}
						if(t-touchTime>3*1000) {
							// After 3 s without a report, the last progress is republished with
							// speed 0 and Integer.MAX_VALUE as the remaining time.
							publishProgress((int)progress, 0, totalTime, Integer.MAX_VALUE);
						}
						sleep(1000);
					} catch (Exception e) {}
				}
				Debug.i("Thread "+getId()+" exit.");
			}
		}.start();
		try {
			CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE,
				BOUNDARY,
				Charset.forName(encode),
				new CustomMultiPartEntity.ProgressListener() {
					@Override
					public void transferred(long num, float bytesPerSecond) {
						// The 0.1 floor keeps the time estimates below from dividing by zero.
						// progress is in thousandths, for example 250000 of 1000000 bytes gives
						// 250.
						if(bytesPerSecond<0.1) bytesPerSecond = 0.1f;
						touchTime = System.currentTimeMillis();
						totalTime = (int)(totalSize/bytesPerSecond);
						int remainTime = (int)((totalSize-num)/bytesPerSecond);
						progress = num*1000/totalSize;
						publishProgress((int)progress, (int)bytesPerSecond, totalTime, remainTime);
					}
				}
			);

			File upfile = new File(file);
			FileNameMap fileNameMap = URLConnection.getFileNameMap();
			// The content type is guessed from the file name and falls back to
			// application/octet-stream.
			String contentType = fileNameMap.getContentTypeFor(file);
			if (contentType == null) contentType = "application/octet-stream";

			multipartContent.addPart(input_name, new FileBody(upfile, contentType));

			if (parts != null) {
				for (FormBodyPart p : parts) {
					multipartContent.addPart(p);
				}
			}

			// This must be set before execute, because the listener divides by totalSize while the
			// body is being written.
			totalSize = multipartContent.getContentLength();
			Debug.i("totalSize=" + totalSize);

			httpPost.setEntity(multipartContent);
			httpPost.addHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			HttpResponse response = httpClient.execute(httpPost, httpContext);
			int retCode = response.getStatusLine().getStatusCode();
			Debug.i("retCode=" + retCode);
			// Only a 200 reply has its body read. Any other code becomes the failure JSON,
			// carrying the reason phrase.
			if (retCode == 200) {
				InputStream is = response.getEntity().getContent();
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				StringBuffer buffer = new StringBuffer();
				String line;
				while ((line = in.readLine()) != null) {
					buffer.append(line);
				}
				in.close();
				return buffer.toString();
			} else {
				return "{\"msg\":\"post failed!\",\"exception\":"+JSONObject.quote(response.getStatusLine().getReasonPhrase())+"}";
			}
		} catch (Exception e) {
			e.printStackTrace();
			// When the watchdog or onCancelled has aborted the post, the error is reported as a
			// connect timeout instead of the real exception.
			if (aborted) {
				e = new ConnectException("connect timeout");
				return "{\"msg\":\"post failed!\",\"exception\":"+JSONObject.quote(e.getClass()+":"+e.getMessage())+"}";
			}
			return "{\"msg\":\"post failed!\",\"exception\":"+JSONObject.quote(e.getClass()+":"+e.getMessage())+"}";
		}finally {
			// Stops the watchdog loop and aborts the post on every exit path.
			exit = true;
			try { httpPost.abort(); } catch (Exception e) {}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (onPostResultListener != null) {
			// The order is thousandths of progress, speed, estimated total time, and remaining
			// time.
			onPostResultListener.onProgress(file, progress[0], progress[1], progress[2], progress[3]);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		Debug.i(result);
		if (onPostResultListener != null) {
			try {
				JSONObject jsonobj = new JSONObject(result);
				// Any reply that has an "exception" key goes to onError. A reply that is not JSON
				// falls through to onSuccess because the parse error is ignored.
				String exception = jsonobj.optString("exception", null);
				if (exception != null) {
					onPostResultListener.onError(file, result);
					return;
				}
			} catch (JSONException e) {
			}
			onPostResultListener.onSuccess(file, result);
		}
	}

	public void setOnPostResultListener(OnPostListener mCallBackMsg) {
		this.onPostResultListener = mCallBackMsg;
	}

}
