/*
 * Hosts a Cordova web page, which is the bundled index.html unless a caller passes another URL,
 * and appends any "para" string extra from the launching intent as an encoded query parameter. The
 * activity binds to an external service by action name in every onStart and unbinds in every
 * onStop, so VeldatixAPI is non-null only while connected; the delayed upgrade message and
 * checkUpgrade both test it before calling. A broadcast receiver is registered in onCreate and
 * unregistered in onDestroy. It turns broadcasts into JavaScript calls, using callback strings
 * that the plugin stores in static fields. Network availability is tracked in mIsNetworkUp from
 * the active network and from connectivity broadcasts.
 */
package com.veldatix.app;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.veldatix.app.api.CLInterface;
import com.veldatix.ubus.api.IVeldatixAPIService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.cordova.DroidGap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CLActivity extends DroidGap implements CLInterface
{
	/**
	 * Default page, used by load_url() when no base URL has been set.
	 */
	private static final String URL = "file:///android_asset/index.html";
	/**
	 * JavaScript expressions run by the broadcast receiver; an empty string means no callback is
	 * registered. Because they are static they outlive one activity instance, which is why
	 * onCreate resets them.
	 */
	public static String userinfochange_callback;
	public static String cpkInstalled_callback;
	public static String icomUninstall_callback;
	private IntentFilter mIntentFilter;
	private BroadcastReceiver mBroadcastReceiver;

	/**
	 * Set in onCreate and InitCLCoreReceiver, updated by onNetworkToggle, and read through
	 * isNetworkUp by checkUpgrade.
	 */
	private boolean mIsNetworkUp;

	private static final int MSG_CHECK_UPGRADE = 0;
	/**
	 * Key code of the last key-down, or -1 after a key-up has been handled.
	 */
	private int mCurrentKeyCode;
	
	/**
	 * Base URL for the page; null until load_url is called, after which onNewIntent reuses it to
	 * reload with a new para.
	 */
	private String load_url;

	/**
	 * Binder proxy to the bound service; set in onServiceConnected and cleared on disconnect and
	 * in onStop.
	 */
	private IVeldatixAPIService VeldatixAPI;
	private MyServiceConnection conn;

	/**
	 * Handles the delayed upgrade check on the thread that created the activity. The day-of-month
	 * is stored only when the service was bound, so an unbound service means the check is retried
	 * on the next onCreate. The reply of publicAPI is ignored here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_CHECK_UPGRADE)
			{
				try
				{
					String packagename = CLActivity.this.getPackageName(); 
					ApplicationInfo appInfo = CLActivity.this.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_META_DATA);
					// getInt returns 0 when the key is absent; if the manifest has no meta-data at
					// all, metaData is null and the exception is swallowed below.
					int api_version = appInfo.metaData.getInt("cl_api_version");
					if(VeldatixAPI != null)
					{
						// The request JSON is built by concatenation with an empty token and the
						// package name inserted twice as-is.
						VeldatixAPI.publicAPI(""+api_version, "apps.info.checkForUpdate", "{\"token\":\"\",\"app_key\":\""+packagename+"\",\"info\":{\"package_name\":\""+packagename+"\"}}");
						SharedPreferences sharedata = getSharedPreferences("UPGRADE",Context.MODE_PRIVATE);
						SharedPreferences.Editor e = sharedata.edit();
						// Recording today's day-of-month makes onCreate skip the check for the
						// rest of the day.
						e.putInt("day", new Date().getDate());
						e.commit();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		}
	};	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		
		// Clears any callbacks left in the static fields by an earlier instance in the same
		// process.
		userinfochange_callback = "";
		cpkInstalled_callback = "";
		icomUninstall_callback = "";
		super.setIntegerProperty("backgroundColor",Color.WHITE);

		// init creates appView, so clearCache must come after it.
		super.init();
		appView.clearCache(true);

		ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info != null)
		{
			mIsNetworkUp = info.isAvailable();
		}
		else
		{
			mIsNetworkUp = false;
		}

		// Check for an upgrade at most once a day
		if(mIsNetworkUp)
		{
			SharedPreferences sharedata = getSharedPreferences("UPGRADE",Context.MODE_PRIVATE);
			// The default 0 never equals getDate, which is 1 to 31, so the first launch always
			// schedules a check.
			int day = sharedata.getInt("day", 0);

			Date date = new Date();
			int nday = date.getDate();

			if(nday != day)
			{
				// removeMessages prevents a second queued check. The 3000 ms delay gives the bind
				// started in onStart time to connect; if it hasn't, the message does nothing.
				mHandler.removeMessages(MSG_CHECK_UPGRADE);
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CHECK_UPGRADE), 3000);
			}	
		}			
		
		// conn is created here, before onStart binds with it, because onStart always follows
		// onCreate.
		InitCLCoreReceiver();
        conn = new MyServiceConnection();
	}
	
	/**
	 * Reloads the page only when the new intent carries para, e.g. para "a b" gives load_url +
	 * "?para=a+b". setIntent is not called, so load_url() still reads the original intent.
	 */
	protected void onNewIntent(Intent intent)
	{
		if(intent != null)
		{
			String para = intent.getStringExtra("para");
			if(para != null)
			{
				try {
					super.loadUrl(this.load_url+"?para="+URLEncoder.encode(para, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		super.onNewIntent(intent);
	}
	
	/**
	 * Binds on every start; BIND_AUTO_CREATE starts the service if needed, and the proxy arrives
	 * later in MyServiceConnection.
	 */
	protected void onStart() {
		super.onStart();			
		Intent service = new Intent("com.veldatix.ubus.ubusService");
		bindService(service, conn, Context.BIND_AUTO_CREATE);		
	}


	protected void onStop() {
		if(conn != null)	// onStart 每次都绑定，连接回调是否到达都要解绑
		{
			unbindService(conn);
			// unbindService does not call onServiceDisconnected, so the proxy is cleared by hand.
			VeldatixAPI = null;
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {

		if(mBroadcastReceiver != null)
		{
			unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Remembered so onKeyUp can match the release to this press.
		mCurrentKeyCode = keyCode;
		Log.e("Gon", "keycode down:"+keyCode);
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// A key-up without a matching key-down, such as a key pressed before this activity had
		// focus, is consumed and never reaches DroidGap. In both branches the stored code is
		// reset.
		if(keyCode != mCurrentKeyCode)
		{
			mCurrentKeyCode = -1;
			return true;
		}
		else
		{
			mCurrentKeyCode = -1;
			Log.e("Gon", "keycode up:"+keyCode);
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Stores the base URL, then loads it through load_url().
	 */
	public void load_url(String url)
	{
		this.load_url = url;
		load_url();
	}
	
	/**
	 * Falls back to URL when no base is set. A null or empty para loads the bare URL; otherwise
	 * para is UTF-8 URL-encoded and appended as ?para=.
	 */
	public void load_url()
	{
		if(this.load_url == null)
		{
			this.load_url = URL;
		}
		Intent it = getIntent();
		if(it != null)
		{
			String para = it.getStringExtra("para");

			if(para == null)
			{
				super.loadUrl(this.load_url);
				return;
			}
			else if(para.equals(""))
			{
				super.loadUrl(this.load_url);
				return;
			}

			try {
				super.loadUrl(this.load_url+"?para="+URLEncoder.encode(para, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported by Java, so this fallback is reached only in theory.
				super.loadUrl(this.load_url);
				e.printStackTrace();
			}	
		}
		else
		{
			super.loadUrl(this.load_url);
		}
	}

	/**
	 * User-triggered check that reports through toasts. If the service isn't bound, it starts a
	 * bind and asks the user to retry; otherwise it calls the service synchronously. With status
	 * 1, an empty recordset gives the up-to-date toast, and a non-empty one shows nothing here.
	 * Any other status shows the unavailable toast. JSON, lookup and remote errors propagate to
	 * the caller.
	 */
	public void checkUpgrade() throws RemoteException, PackageManager.NameNotFoundException, JSONException {
		if(isNetworkUp())
		{
			Toast.makeText(this, "应用升级检查请求已提交", Toast.LENGTH_LONG).show();
			String packagename = this.getPackageName();
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_META_DATA);
			int api_version = appInfo.metaData.getInt("cl_api_version");

			if(VeldatixAPI == null)
			{
				Intent intent = new Intent("com.veldatix.ubus.ubusService");
				bindService(intent, conn, Context.BIND_AUTO_CREATE);
				Toast.makeText(this, "服务暂时不可用，请稍后重试", Toast.LENGTH_LONG).show();
			}
			else
			{
				String res = VeldatixAPI.publicAPI(""+api_version, "apps.info.checkForUpdate", "{\"token\":\"\",\"app_key\":\""+packagename+"\",\"info\":{\"package_name\":\""+packagename+"\"}}");
				Log.e("Gon", "res:"+res);
				JSONObject res_json = new JSONObject(res);
				// recordset is read before status, so a reply without a recordset array throws
				// before the status is checked.
				JSONArray recordset = res_json.getJSONArray("recordset");

				int status = res_json.getInt("status");

				if(status == 1)
				{
					if(recordset.length() == 0)
					{
						Toast.makeText(this, "应用已经是最新版本", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, "服务暂时不可用，请稍后重试", Toast.LENGTH_LONG).show();
				}
			}
		}
		else
		{
			Toast.makeText(this, "检查更新失败，请检查网络连接", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Unlike onCreate, a null active network leaves mIsNetworkUp unchanged here.
	 */
	private void InitCLCoreReceiver()
	{
		ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info != null)
			mIsNetworkUp = info.isAvailable();

		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.veldatix.clcore.userinfo_changed");
		mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mIntentFilter.addAction("com.veldatix.clcore.cpkinstall_done");
		mIntentFilter.addAction("com.veldatix.clcore.icomuninstall");

		mBroadcastReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				// Dispatches on the action; each branch does nothing while its callback string is
				// empty.
				if(intent.getAction().equals("com.veldatix.clcore.userinfo_changed"))
				{
					if(!userinfochange_callback.equals(""))
						appView.loadUrl("javascript:"+userinfochange_callback);
				}
				else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
				{
					NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					// Passes the reported availability to onNetworkToggle.
					onNetworkToggle(info.isAvailable());
				}
				else if(intent.getAction().equals("com.veldatix.clcore.cpkinstall_done"))
				{
					if(!cpkInstalled_callback.equals(""))
					{
						// result defaults to false when the extra is missing. org.json drops keys
						// whose value is null, so absent string extras are omitted from the object
						// passed to the callback, e.g. onDone({"result":true,"type":...}).
						boolean result = intent.getBooleanExtra("result", false);
						String type = intent.getStringExtra("type");
						String packagename = intent.getStringExtra("packagename");
						String file = intent.getStringExtra("file");
						JSONObject json = new JSONObject();
						try {
							json.put("result", result);
							json.put("type", type);
							json.put("packagename", packagename);
							json.put("file", file);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						appView.loadUrl("javascript:"+cpkInstalled_callback+"("+json.toString()+")");
					}
				}
				else if(intent.getAction().equals("com.veldatix.clcore.icomuninstall"))
				{
					if(!icomUninstall_callback.equals(""))
					{
						String packagename = intent.getStringExtra("packagename");
						// Pass the package name as a quoted JS string literal
						appView.loadUrl("javascript:"+icomUninstall_callback+"("+JSONObject.quote(packagename)+")");
					}
				}
			}
		};
		// Registered from onCreate on the main thread, so onReceive runs there too and may call
		// appView directly.
		registerReceiver(mBroadcastReceiver, mIntentFilter);
	}

	/**
	 * The three setters are called by CLAppTools with strings from JavaScript.
	 */
	public void setUserInfoChangedCallBack(String callback)
	{
		userinfochange_callback = callback;
	}

	public void setCpkInstalledCallBack(String callback)
	{
		cpkInstalled_callback = callback;
	}

	public void setiComUninstallCallBack(String callback)
	{
		icomUninstall_callback = callback;
	}

	/**
	 * The net effect is mIsNetworkUp = up; the early return only skips a write that would change
	 * nothing.
	 */
	public void onNetworkToggle(boolean up)
	{
		if(up == mIsNetworkUp)
			return;
		if(up)
		{
			mIsNetworkUp = true;
		}
		else
		{
			mIsNetworkUp = false;
		}
	}

	boolean isNetworkUp()
	{
		return mIsNetworkUp;
	}

	/**
	 * Callbacks run on the main thread; asInterface wraps the binder in the AIDL proxy that
	 * publicAPI uses.
	 */
	public class MyServiceConnection implements ServiceConnection{

		public void onServiceConnected(ComponentName name, IBinder service) {
			VeldatixAPI = IVeldatixAPIService.Stub.asInterface(service);			
		}

		public void onServiceDisconnected(ComponentName name) {
			VeldatixAPI = null;
		}
		
	}
}
