/*
 * Uploads one or more files plus extra form parts as a single multipart POST on a background
 * AsyncTask, reporting progress and a final string result to optional listeners. The constructor
 * fixes the URL, files, field name, charset and client timeouts. onPreExecute rejects non-network
 * URLs, doInBackground builds the entity and runs the request, onProgressUpdate forwards four
 * progress values, and onPostExecute routes the result to onSuccess or onError. The upload thread
 * and a watchdog thread share touchTime, progress, exit and aborted: each transfer callback
 * refreshes touchTime, and the watchdog aborts the request once it goes stale. Failures inside
 * doInBackground come back as a JSON string rather than an exception.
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

public class HttpMultipartPost extends AsyncTask<Void, Integer, String> {


	/**
	 * Receives the final string on the UI thread: onError when it parses as JSON with an exception
	 * key, onSuccess otherwise.
	 */
	public interface OnPostResultListener{
		public void onSuccess(String data);
		public void onError(String data);
	}
	/**
	 * Gets progress in thousandths (0 to 1000), the rate from the entity callback, and total and
	 * remaining time computed from that rate; during a stall the rate is 0 and both times are
	 * Integer.MAX_VALUE.
	 */
	public interface OnProgressListener{
		public void onProgress(Integer percent, Integer speed, Integer total_time, Integer remain_time);
	}

	private HttpClient httpClient;
	private HttpPost httpPost;
	private HttpParams httpParameters;
	private HttpContext httpContext;
	private FormBodyPart[] parts;
	private String url, files[], input_name, encode = "UTF-8";
	private OnPostResultListener onPostResultListener;
	private OnProgressListener onProgressListener;

	/**
	 * exit ends the watchdog loop; aborted marks that the request was aborted, so the resulting
	 * exception is reported as a connect timeout.
	 */
	private boolean exit = false, aborted = false;
	/**
	 * totalSize is the entity length, set before execute; touchTime is the last time progress was
	 * seen; progress is in thousandths.
	 */
	private long totalSize,touchTime,progress;

	/**
	 * Passed both to the entity and to the Content-Type header, so the two always match.
	 */
	private static final String BOUNDARY = "----ThIs_Is_tHe_veldaTixCZuPloadRY_$";

	

	public HttpMultipartPost(String url,  String[] files, String input_name,String fileEncode, FormBodyPart... parts) {
		this.url = url;
		this.files = files;
		this.input_name = input_name; 
		this.parts = parts;
		// A null or empty encoding falls back to UTF-8; the value later goes to Charset.forName,
		// so an unknown name fails inside doInBackground and becomes an error result.
		this.encode = !StringUtils.isEmpty(fileEncode)?fileEncode:"UTF-8";
		this.httpParameters = new BasicHttpParams();
		// Connect and read timeouts are both 30000 ms, the same as the watchdog's stall limit.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 419600);
		this.httpClient = new DefaultHttpClient(httpParameters);
		this.httpContext = new BasicHttpContext();
		this.httpPost = new HttpPost(url);
	}
	

	@Override
	protected void onCancelled() {
		Debug.i();
		exit = true;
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
		// Runs on the thread that calls execute, so a bad URL throws to that caller instead of
		// producing an error result.
		if(!URLUtil.isNetworkUrl(url)){
			throw new IllegalArgumentException("unvalid url for post!");
		}
	}

	protected String doInBackground(Void... params) {
		
		// Watchdog: reports a stall after 3s without progress, aborts the request after 30s.
		new Thread(){
			@Override
			public void run() {
				Debug.i("Thread "+getId()+" start.");
				touchTime = System.currentTimeMillis();
				while(!exit){
					try{
						long t = System.currentTimeMillis();
						// The 30-second abort is tested before the 3-second stall report, so a
						// long stall ends in an abort instead of endless reports.
						if(t-touchTime>30000){
							Debug.i("abort http !");
							aborted = true;
							// Aborting makes execute throw in the upload thread; aborted is set
							// first so the catch reports a connect timeout.
							httpPost.abort();
							break;
						}else{
							if(t-touchTime>3000){
								// Stall report: keeps the last progress but sends rate 0 and
								// Integer.MAX_VALUE times, so a listener can tell it from a live
								// update.
								publishProgress((int)progress,0,Integer.MAX_VALUE,Integer.MAX_VALUE);
							}
						}
						Thread.sleep(1000);
					}catch(Exception e){
						// An interrupted sleep just retries; exit is still checked each round.
						continue;
					}
				}
				Debug.i("Thread "+getId()+" exit.");
			}
			
		}.start();
		
		try{
			
			  CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,BOUNDARY,Charset.forName(encode),
                      new CustomMultiPartEntity.ProgressListener() {
						
						@Override
                    public void transferred(long num ,float bps) {
                    	// Clamping the rate to at least 0.1 keeps the divisions bounded; e.g.
                    	// totalSize 5000 at rate 0.1 gives total_time 50000.
                    	if(bps<0.1){
                    		bps = (float) 0.1;
                    	}
                        touchTime = System.currentTimeMillis();
                        int total_time = (int) (totalSize/bps);
                        int remain_time = (int) ((totalSize-num)/bps);
                        // Thousandths, not percent: 2500 of 10000 bytes gives 250.
                        progress = num*1000/totalSize;
                        Debug.i("totalTime="+total_time+", remainTime="+remain_time);
                        publishProgress((int)progress,(int)bps,total_time,remain_time);
                    }
                
            });
			  
			  // Null entries are skipped but still use up their index in the field name.
			  for (int i = 0; i < files.length; i++) {
				  	String file = files[i];
					if (file != null) {
						File upfile = new File(file);

			            FileNameMap fileNameMap = URLConnection.getFileNameMap();
	                    // The type is guessed from the file name alone; unknown names get
	                    // application/octet-stream.
	                    String mimetype = fileNameMap.getContentTypeFor(file);
	                    if (mimetype == null) {
	                        mimetype = "application/octet-stream";
	                    }
						   // The first file uses the plain field name and later ones append their
						   // index (name, name1, name2); if files[0] is null the first part sent
						   // is name1.
						   if(i==0){
							   multipartContent.addPart(input_name, new FileBody(upfile, mimetype));
						   } else {
							   multipartContent.addPart(input_name+i, new FileBody(upfile, mimetype));
						   }
					}
				}
			  if(this.parts!=null){
				  for (FormBodyPart part:this.parts) {
					  multipartContent.addPart(part);
				  }
			  }
			  // Read after all parts are added and before execute, because the progress callback
			  // divides by it.
			  totalSize = multipartContent.getContentLength();
			  httpPost.setEntity(multipartContent);
			  httpPost.addHeader("Content-Type", "multipart/form-data; boundary="+BOUNDARY);
			  
			  HttpResponse response = httpClient.execute(httpPost,httpContext);
				int retCode = response.getStatusLine().getStatusCode();
				Debug.i("retCode="+retCode);
				// Only status 200 counts as success; its body lines are joined without line
				// breaks.
				if (retCode == 200) {
					InputStream is = response.getEntity().getContent();
					BufferedReader in = new BufferedReader(new InputStreamReader(is));
					StringBuffer buffer = new StringBuffer();
					String line = "";
					while ((line = in.readLine()) != null) {
						buffer.append(line);
					}
					in.close();
					return buffer.toString();
				}
				// Any other status becomes an error JSON whose exception field holds the reason
				// phrase, which onPostExecute sends to onError.
				return "{\"msg\":\"post failed!\",\"exception\":"+JSONObject.quote(response.getStatusLine().getReasonPhrase())+"}";
		}catch(Exception e){
			e.printStackTrace();
			// When the watchdog aborted the request, the real exception is replaced by a
			// connect-timeout message.
			if(aborted){
				Exception e2 = new ConnectException("connect timeout");
				return "{\"msg\":\"post failed!\",\"exception\":"+JSONObject.quote(e2.getClass()+":"+e2.getMessage())+"}";
			}
			return "{\"msg\":\"post failed!\",\"exception\":"+JSONObject.quote(e.getClass()+":"+e.getMessage())+"}";
		}finally{
			// Runs on success, failure or early return alike: stops the watchdog and releases the
			// connection.
			exit = true;
			try{
				httpPost.abort();
			}catch(Exception e){
			}
		}
	}



	protected void onProgressUpdate(Integer... values) {
		if(onProgressListener!=null){
			onProgressListener.onProgress(values[0],values[1],values[2],values[3]);
		}
	}



	protected void onPostExecute(String result) {
		Debug.i(result);
		if(onPostResultListener!=null){
			try{
				// Anything that is not JSON, or lacks an exception key, falls through to
				// onSuccess.
				JSONObject jo = new JSONObject(result);
				String e = jo.optString("exception", null);
				if(e!=null){
					onPostResultListener.onError(result);
					return;
				}
			}catch(JSONException e){
			}
			onPostResultListener.onSuccess(result);
		}
	}



	public void setOnProgressListener(OnProgressListener mCallBack){
		this.onProgressListener = mCallBack; 
	}
	
	public void setOnPostResultListener(OnPostResultListener mCallBackMsg){
		this.onPostResultListener = mCallBackMsg; 
	}

	

}
