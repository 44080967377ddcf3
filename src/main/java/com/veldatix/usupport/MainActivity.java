/*
 * Hosts the app's web page in a Cordova web view and links it to native features. onCreate sets up
 * the WebView, exposes a JsUtil object to page scripts, pushes connectivity changes to the page
 * and loads the configured host URL. EAWebViewClient sends custom URL schemes, video links and
 * off-site http links to other apps, so only the site's own pages stay in this view. Work from
 * other threads (bridge callbacks, toasts, download progress) is posted to mHandler, which touches
 * the UI. The upgrade flow runs in this order: showUpgradeDialog, then showDownloadDialog, then a
 * download callback, then an md5 check in the handler, then install. QR scanner activities report
 * back through onActivityResult to a page callback.
 */
package com.veldatix.usupport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Toast;

import com.veldatix.libs.http.Debug;
import com.veldatix.libs.http.FileDownloadCallback;
import com.veldatix.libs.http.FileDownloader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.DroidGap;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends DroidGap implements MainControl {
	public String domain;
	private JsUtil mJsUtil;
	private BroadcastReceiver mNetReceiver;
	/**
	 * When true, network images are blocked until a page reaches 100% progress, when
	 * onProgressChanged unblocks them and clears this flag. No shown code sets it true.
	 */
	boolean blockLoadingNetworkImage = false;
	private Context mContext;
	private Toast mToast;
	/**
	 * Holds the last key pressed, or -1 after a release, so that onKeyUp can tell whether several
	 * keys overlapped.
	 */
	private int mCurrentKeyCode;
	private WebView mWebView;
	/**
	 * The scale is read once in onCreate and cut to an int, so 1.5 becomes 1. getWebScale returns
	 * it.
	 */
	private int webviewScacle=1;
	 public ApkUpgradeUtil apkUpgradeUtil;
	/**
	 * When non-empty, the back key calls this page function instead of using native navigation.
	 */
	private String backKey_js_callback=null;
	/**
	 * Each showDownloadDialog call replaces this dialog. The handler's download cases act on it
	 * only while it is non-null and showing.
	 */
	private ProgressDialog mDialog_Download;
	/**
	 * These are the values of msg.what for mHandler. MSG_JS_CALLBACK is private because only
	 * execCallBack posts it.
	 */
	public static final int MSG_APKUPGRADE = 3;
	public static final int MSG_TOAST = 1;
	public static final int MSG_DOWNLOAD_ERROR = 4;
	public static final int MSG_DOWNLOAD_PAUSE = 5;
	public static final int MSG_DOWNLOAD_PROGRESSCHANGE = 6;
	public static final int MSG_DOWNLOAD_SUCCESS = 7;
	public static final int MSG_SETMSGURLANDALIAS = 8;
	private static final int MSG_JS_CALLBACK = 2;
	
	/**
	 * The Handler is created while the activity is constructed, so it binds to the main looper.
	 * Dialogs, toasts and page script calls requested from background threads therefore run here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_TOAST:
				if (msg.obj instanceof String) {
					// One Toast is reused, so a new message replaces the visible text instead of
					// queueing behind it.
					if (mToast == null) {
						mToast = Toast.makeText(mContext, (String) msg.obj,
								Toast.LENGTH_SHORT);
						mToast.show();
					} else {
						mToast.setText((String) msg.obj);
						mToast.setDuration(Toast.LENGTH_SHORT);
						mToast.show();
					}
				}
				break;
			case MSG_JS_CALLBACK:
				if (msg.obj instanceof ArrayList<?>) {
					Debug.i("java EXEC_JS_CALLBACK ");
					@SuppressWarnings("unchecked")
					ArrayList<String> args = (ArrayList<String>) msg.obj;
					// The list must be exactly [function, data]; any other size is ignored. For
					// example ["onData", "it's"] runs javascript:onData( 'it\'s').
					if (args.size() == 2) {
						String fun = args.get(0);
						String data = escapeJs(args.get(1));
						MainActivity.super.loadUrl("javascript:" + fun + "( '"
								+ data + "')");
						Debug.i("javascript:" + fun + "( '" + data + "')");
					}
				}
				break;
			case MSG_APKUPGRADE:
				// An arg1 of 1 makes the upgrade forced; any other value makes it optional.
				int is_force = msg.arg1;
				JSONObject apkinfo = (JSONObject) msg.obj;
				showUpgradeDialog(is_force, apkinfo);
				break;
			case MSG_DOWNLOAD_ERROR:
				Log.e("Gon","MSG_DOWNLOAD_ERROR");
				if (mDialog_Download!=null && mDialog_Download.isShowing()) {
					mDialog_Download.dismiss();
				}
				Dialog dialog = new AlertDialog.Builder(MainActivity.this)
				.setTitle("下载更新")
				.setMessage("下载失败")
				.setNegativeButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(true);
				dialog.show();
				break;
			case MSG_DOWNLOAD_PAUSE:
				Log.e("Gon","MSG_DOWNLOAD_PAUSE");
				if (mDialog_Download!=null && mDialog_Download.isShowing()) {
					mDialog_Download.dismiss();
				}
				Dialog dialog1 = new AlertDialog.Builder(MainActivity.this)
				.setTitle("下载更新")
				.setMessage("下载暂停")
				.setNegativeButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
				dialog1.setCanceledOnTouchOutside(false);
				dialog1.setCancelable(true);
				dialog1.show();
				break;
			case MSG_DOWNLOAD_PROGRESSCHANGE:
				Log.e("Gon","MSG_DOWNLOAD_PROGRESSCHANGE");
				if (mDialog_Download!=null && mDialog_Download.isShowing()) {
					int per = msg.arg1;
					mDialog_Download.setProgress(per);
				}
				break;
			case MSG_DOWNLOAD_SUCCESS:
				Log.e("Gon","MSG_DOWNLOAD_SUCCESS");
				if (mDialog_Download!=null && mDialog_Download.isShowing()) {
					mDialog_Download.dismiss();
				}
				String filepath = (String) msg.obj;
				Bundle data = msg.getData();
				// An empty md5 means no checksum was supplied, so the file is installed without a
				// check.
				String md5 = "";
				if (data!=null) {
					md5 = data.getString("md5");
				}
				if (md5.equals("")) {
					ApkUpgradeUtil.installPackage(MainActivity.this, filepath);
				}else {
					String f_md5 = ApkUpgradeUtil.md5sum(filepath);
					Log.e("Gon","file_md5:"+f_md5+" info md5:"+md5);
					if (f_md5.equals(md5)) {
						ApkUpgradeUtil.installPackage(MainActivity.this, filepath);
					}else{
						// A file with a mismatched checksum is deleted, so a retry downloads it
						// again instead of reusing it.
						File file = new File(filepath);
						if (file.exists()) {
							file.delete();
						}
						JSONObject f_info = null;
						try {
							// The "info" entry is the upgrade JSON put there by onSuccess. It is
							// parsed again so that the retry button can call showDownloadDialog
							// with the same data.
							f_info = new JSONObject(data.getString("info"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						final JSONObject finfo_final = f_info;
						Dialog dialog2 = new AlertDialog.Builder(MainActivity.this)
						.setTitle("版本更新")
						.setMessage("文件校验失败，是否重新下载")
						.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								showDownloadDialog(finfo_final);
							}
						}).create();
						dialog2.setCanceledOnTouchOutside(false);
						dialog2.show();
					}
				}
				break;

			default:
				break;
			}
		}
	};
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mContext = this;
        
        // Cordova reads these properties. keepRunning keeps page scripts running while the
        // activity is paused.
        super.setIntegerProperty("backgroundColor", Color.WHITE);
        super.setBooleanProperty("keepRunning", true);
        
        // This WebView is handed to Cordova's init below, which makes it the view that Cordova's
        // loadUrl drives.
        mWebView = new WebView(this);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        
        WebSettings settings = mWebView.getSettings();
		// Web SQL storage is kept in a private "database" directory. onExceededDatabaseQuota
		// raises the limit when it is reached.
		settings.setDatabaseEnabled(true); 
		String databasePath = getApplicationContext().getDir(
				"database", Context.MODE_PRIVATE).getPath(); 
		settings.setDatabasePath(databasePath); 
		
        super.init(mWebView,new EAWebViewClient(this),new EAWebChromeClient(this));
        appView.clearCache(true);
        
        mJsUtil = new JsUtil(this,this);
        // Page scripts can reach this object as JsUtil. shouldOverrideUrlLoading keeps only the
        // site's own http pages inside this view.
        mWebView.addJavascriptInterface(mJsUtil, "JsUtil");
        // Every connectivity broadcast re-reads the network state and passes it to the page
        // through JsUtil.
        mNetReceiver = new BroadcastReceiver() {
        	@Override
        	public void onReceive(Context context, Intent intent) {
        		mJsUtil.changeNetState(Config.isConnected(context));
        	}
        };
        registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The start page is always the configured host URL, whatever the intent carries.
        initMainUrl(getIntent());
        MobclickAgent.setDebugMode(true);
        MobclickAgent.updateOnlineConfig(this);
        apkUpgradeUtil = new ApkUpgradeUtil(this,mHandler);
        // getScale returns a float, and the cast drops the fraction.
        webviewScacle=(int) mWebView.getScale();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
   
    @Override
    protected void onNewIntent(Intent intent) {
    	// A null intent is dropped before it reaches Cordova.
    	if (intent == null){
    		return;
    	}
    	
    	super.onNewIntent(intent);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	Debug.e();
    	MobclickAgent.onResume(this);
    	// pauseTimers and resumeTimers affect every WebView in the process, so these calls must
    	// stay paired with onPause.
    	mWebView.onResume();
    	mWebView.resumeTimers();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    	mWebView.pauseTimers();
        mWebView.onPause();
    }
    
    public void onDestroy() {
    	super.onDestroy();
    	// This undoes the registerReceiver call in onCreate.
    	unregisterReceiver(mNetReceiver);
    	if (mWebView != null) {
            // The WebView is blanked and its history cleared, then it is detached from its parent
            // and destroyed. Nulling it makes a repeat call skip this block.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }
    
	@Override
	public void setBackKeyCallBack(String fun) {
		backKey_js_callback = fun;
	}
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the most recent key down is remembered. onKeyUp consumes releases that do not match
		// it.
		mCurrentKeyCode = keyCode;
		return super.onKeyDown(keyCode, event);
	}
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Example: press DPAD, then press MENU, then release DPAD. The stored key is MENU, not
		// DPAD, so the release is consumed and the stored key resets to -1. Releasing MENU then
		// also fails to match, so it is consumed too.
		if (keyCode == mCurrentKeyCode) {
			mCurrentKeyCode = -1;
		} else {
			mCurrentKeyCode = -1;
			return true; // 多个key的情况下，只有一个key按完，而未弹起时，事件会被拦截，用于处理类似既按箭头又按menu键的情况
		}
		// Back is handled on key up, not key down, so the matching check above applies to it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
    @Override
	public void onBackPressed() {
		// A registered page callback takes priority over everything below. Only setBackKeyCallBack
		// can change or clear it.
		if (backKey_js_callback!=null && !backKey_js_callback.equals("")) {
			super.loadUrl("javascript:" + backKey_js_callback+ "()");
			return;
		}
		// With no URL, or when already on the host page, back offers to quit.
		String cu = mWebView.getUrl();
		if (cu==null) {
			showQuitAlert();
			return;
		}else if (cu.equals(Config.getHostUrl())) {
			showQuitAlert();
			return;
		}
		// If history has entries, back jumps to the host page instead of the previous page.
		// Otherwise it offers to quit.
		WebBackForwardList bl = mWebView.copyBackForwardList();
		int current_index = bl.getCurrentIndex();
		if (current_index > 0) {
			super.loadUrl(Config.getHostUrl());
		}else {
			if (cu.equals(Config.getHostUrl())) {
				showQuitAlert();
			}else {
				showQuitAlert();
			}
		}
	}
    
    private void initMainUrl(Intent intent) {
    	String url = Config.getHostUrl();
    	Debug.i("-->"+url);
    	super.loadUrl(url);
    }
    
    class EAWebChromeClient extends CordovaChromeClient{

		public EAWebChromeClient(Context ctx) {
			super(ctx);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress of 100 or more marks a finished load, so blocked images can now be fetched.
			if (newProgress >= 100) {
				if (blockLoadingNetworkImage) {
					mWebView.getSettings().setBlockNetworkImage(false);
					blockLoadingNetworkImage = false;
				}
			}
			super.onProgressChanged(view, newProgress);
		}
		
		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long quota,
				long estimatedDatabaseSize, long totalQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			Debug.i();
			// Each time the quota is exceeded it is set to 100 MiB (104,857,600 bytes), whatever
			// size was requested.
			quotaUpdater.updateQuota(1024 * 1024 * 100); 
			super.onExceededDatabaseQuota(url, databaseIdentifier, quota,estimatedDatabaseSize, totalQuota, quotaUpdater); 
		}
		
		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message,
				JsResult result) {
			Debug.i();
			return super.onJsBeforeUnload(view, url, message, result);
		}
		
		@Override
		public boolean onJsTimeout() {
			Debug.i();
			return super.onJsTimeout();
		}
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Debug.i("url="+url+", message="+message+", result="+result);
			return super.onJsAlert(view, url, message, result);
		}
    }
    
    class EAWebViewClient extends CordovaWebViewClient{
    	
		public EAWebViewClient(DroidGap ctx) {
			super(ctx);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Debug.e(url);
			// Plain-http APK links are swallowed: they are neither loaded here nor handed to
			// another app.
			if (url.startsWith("http://") && url.endsWith(".apk")) {
				return true;
			}else if (url.startsWith("video://local")) {
				url = url.replace("video://local/", "file:///");
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setDataAndType(Uri.parse(url), "video/*");
				intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT
						| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}else if (url.startsWith("video://web")) {
				url = url.replace("video://web/", "http://");
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setDataAndType(Uri.parse(url), "video/*");
				intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT
						| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}else if (url.startsWith("abc://")) {
				try {
					Intent i = parseSchemeIntent(url);
					startActivity(i);
				} catch (URISyntaxException | ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}else if (url.startsWith("nlsp://")) {
				try {
					url = url.replace("nlsp://", "air://");
					Intent i = parseSchemeIntent(url);
					startActivity(i);
				} catch (URISyntaxException | ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}else if (url.startsWith("ivideo://")) {
				try {
					Intent i = parseSchemeIntent(url);
					startActivity(i);
				} catch (URISyntaxException | ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}else if (url.startsWith("http://")) {
				// http links to the site's own host or its subdomains (compared without case) load
				// here. Any other http host opens in an external viewer.
				Uri uri = Uri.parse(url);
				String host = uri.getHost();
				if (host != null && (host.equalsIgnoreCase("school-portal.example")
						|| host.toLowerCase(Locale.ROOT).endsWith(".school-portal.example"))) {
					view.loadUrl(url);	// 只有本站页面在带 JsUtil 的 WebView 中打开
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}else {
				// Other schemes, such as https or file, fall through to Cordova's default
				// handling.
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
		
		/**
		 * The URL is parsed as an intent: URI. Component and selector are cleared, so only
		 * implicit resolution picks the target app. The read and write URI grant flags are removed
		 * while all other flags are kept.
		 */
		private Intent parseSchemeIntent(String url) throws URISyntaxException {
			Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			i.setComponent(null);
			i.setSelector(null);
			i.setPackage(i.getPackage());
			i.setFlags(i.getFlags()
					& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
			return i;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Debug.i("url="+url);
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Debug.i("url="+url);
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			Debug.d("url="+url);
			super.onLoadResource(view, url);
		}
		
		/**
		 * Load errors are only logged. Cordova's error handling is not called.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Debug.i();
		}
    
	}


	/**
	 * The call may come from a non-main thread, so the call is posted to mHandler. The handler
	 * escapes the data and runs the script on the main thread.
	 */
	@Override
	public void execCallBack(String js_cb, String data) {
		Message msg = new Message();
		msg.what = MSG_JS_CALLBACK;
		ArrayList<String> list = new ArrayList<String>();
		list.add(js_cb);
		list.add(data);
		msg.obj = list;
		mHandler.sendMessage(msg);
	}


	@Override
	public void showToast(String data) {
		Message msg = new Message();
		msg.what = MSG_TOAST;
		msg.obj = data;
		mHandler.sendMessage(msg);
	}


	@Override
	public void showQuitAlert() {
		// Confirming this dialog finishes the activity. Cancelling it, or touching outside, just
		// dismisses it.
		Dialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.app_name)
		.setMessage(R.string.alert_quit)
		.setNegativeButton(R.string.alert_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
		.setPositiveButton(R.string.alert_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						finish();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}


	@Override
	public void quit() {
		finish();
	}


	/**
	 * An empty apk_path shows nothing. A forced upgrade has no cancel button, ignores outside
	 * touches, finishes the activity if cancelled with back, and resets the check day. An optional
	 * upgrade records the check day and can be dismissed.
	 */
	public void showUpgradeDialog(final int is_force,final JSONObject info){
		String new_vn = "";
		String download_url = "";
		String conetnt = "";
		try {
			new_vn = info.optString("version_name", "");
			download_url = info.optString("apk_path", "");
			conetnt = info.optString("update_content", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (download_url.equals("")) {
			return;
		}
		// CRLF pairs become <br/> because the message is rendered with Html.fromHtml.
		conetnt = "最新版本："+new_vn+"<br>"+conetnt.replaceAll("\r\n", "<br/>");
		if (is_force==1) {
			ApkUpgradeUtil.resetUpgradeCheckDay(this);
			Dialog dialog = new AlertDialog.Builder(this)
			.setTitle("版本更新")
			.setMessage(Html.fromHtml(conetnt))
			.setPositiveButton("下载更新",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							showDownloadDialog(info);
						}
					}).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			dialog.show();
		}else{
			ApkUpgradeUtil.setUpgradeCheckDay(this);
			Dialog dialog = new AlertDialog.Builder(this)
			.setTitle("版本更新")
			.setMessage(Html.fromHtml(conetnt))
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
			.setPositiveButton("下载更新",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							showDownloadDialog(info);
						}
					}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}
	/**
	 * A non-cancelable progress dialog is built and a downloader is started. Its callbacks only
	 * post messages to mHandler, which handles all UI and install work.
	 */
	public void showDownloadDialog(JSONObject info){
		String download_url = "";
		String md5 = "";
		try {
			download_url = info.optString("apk_path", "");
			md5 = info.optString("file_md5", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String md5_f = md5;
		mDialog_Download = new ProgressDialog(this);
		mDialog_Download.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog_Download.setTitle("版本更新");
		mDialog_Download.setMessage("正在下载请稍候");
		mDialog_Download.setProgress(0);
		mDialog_Download.setIndeterminate(false);
		mDialog_Download.setCancelable(false);
		mDialog_Download.setCanceledOnTouchOutside(false);
		final JSONObject finfo = info;
		FileDownloader fileDownloader = new FileDownloader(download_url, Config.getDownloadDir(this), new FileDownloadCallback(){
			@Override
			public void onError(Exception ex) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_ERROR));
				super.onError(ex);
			}
			@Override
			public void onPause(long total, long current) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_PAUSE));
				super.onPause(total, current);
			}
			@Override
			public void onProgress(long total, long current) {
				Message msg = new Message();
				msg.what = MSG_DOWNLOAD_PROGRESSCHANGE;
				// The percentage uses long division before the float conversion. For example
				// current 512 and total 2048 give 51200 / 2048 = 25.
				float per = 100L * current / total;
				msg.arg1 = (int) per;
				Log.e("Gon","current:"+current+" total:"+total+" per:"+msg.arg1);
				mHandler.sendMessage(msg);
				super.onProgress(total, current);
			}
			@Override
			public void onSuccess(String filePath) {
				Message msg = new Message();
				msg.what = MSG_DOWNLOAD_SUCCESS;
				msg.obj = filePath;
				Bundle data = new Bundle();
				data.putString("md5", md5_f);
				// The full upgrade info travels with the result, so that a failed checksum can
				// offer a retry.
				data.putString("info", finfo.toString());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		});
		// The path is joined by plain concatenation of the download directory and the file name.
		File file = new File(Config.getDownloadDir(this)+fileDownloader.getFileName()); 
		// A leftover file whose checksum does not match is deleted before the download starts.
		// With no md5, a leftover file is kept.
		if (file.exists() && !md5.equals("")) {
			String f_md5 = ApkUpgradeUtil.md5sum(file.getPath());
			Log.e("Gon","file_md5:"+f_md5+" info md5:"+md5);
			if (!f_md5.equals(md5)) {
				file.delete();
			}
		}
		mDialog_Download.show();
		fileDownloader.start();
	}
	@Override
	public int getWebScale() {
		return webviewScacle;
	}


	@Override
	public String getdomain() {
		return domain;
	}


	@Override
	public Activity getActivity() {
		return this;
	}


	@Override
	public ApkUpgradeUtil getApkUpgradeUtil() {
		return apkUpgradeUtil;
	}
	/**
	 * Calls with a null or empty URL are ignored. Code in this class calls super.loadUrl directly
	 * and bypasses this check.
	 */
	@Override
	public void loadUrl(String url) {
		if (url==null || url.isEmpty()) {
			return;
		}
		super.loadUrl(url);
	}
	
	/**
	 * These codes tell the three scanner activities apart. onActivityResult handles all three the
	 * same way.
	 */
	private static final int REQUEST_CODE_SCAN_QR = 110;
	private static final int REQUEST_CODE_SCAN_DEVICE_INFO_QR = 111;
	private static final int REQUEST_CODE_SCAN_DEVICE_INFO_QR_LIST=112;
	public void scanQRCode() {
		Intent intent = new Intent(this.getContext(), ScanQRActivity.class);
		startActivityForResult(intent, REQUEST_CODE_SCAN_QR);
	}
	
	public void scanDeviceInfoQRCode(String title) {
		Intent intent = new Intent(this.getContext(), ScanDeviceQRActivity.class);
		intent.putExtra("title", title);
		startActivityForResult(intent, REQUEST_CODE_SCAN_DEVICE_INFO_QR);
	}
	public void scanDeviceInfoQRCodeList(String title) {
		Intent intent = new Intent(this.getContext(), ScanDeviceQRListActivity.class);
		intent.putExtra("title",title);
		startActivityForResult(intent, REQUEST_CODE_SCAN_DEVICE_INFO_QR_LIST);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SCAN_QR
		 || requestCode == REQUEST_CODE_SCAN_DEVICE_INFO_QR
		 || requestCode == REQUEST_CODE_SCAN_DEVICE_INFO_QR_LIST
				) {
			if (resultCode == RESULT_OK) {
				String scanResult = data.getStringExtra("result");
				Debug.i("-->scan result : " + scanResult);
				// A missing result is passed as the text 'null', because string concatenation
				// turns null into "null".
				String escapedResult = scanResult == null ? null : escapeJs(scanResult);
				if (mScanQRCodeCallback!=null && !mScanQRCodeCallback.equals("")) {
					super.loadUrl("javascript:" + mScanQRCodeCallback + "('" + escapedResult + "')");
				}
			}else if (resultCode == RESULT_CANCELED) {
				// A cancelled scan sends {"action":"scan_canceled"} to the same callback, as a
				// single-quoted string.
				JSONObject jo = new JSONObject();
				try {
					jo.put("action", "scan_canceled");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String result = jo.toString();
				if (mScanQRCodeCallback!=null && !mScanQRCodeCallback.equals("")) {
					super.loadUrl("javascript:" + mScanQRCodeCallback + "('" + result + "')");
				}
			}
		}
		// Cordova always gets the result as well, including for the scan request codes.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/** Escapes text so that it stays inside a single-quoted JS string literal. */
	private static String escapeJs(String text) {
		// Backslashes are doubled first, so the backslashes added for quotes and newlines are not
		// doubled again. For example a'b becomes a\'b.
		return text.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
	/**
	 * An empty value means no page callback receives scan results.
	 */
	private String mScanQRCodeCallback="";
	@Override
	public void setScanQRCode(String callback) {
		mScanQRCodeCallback = callback;
	}

}
