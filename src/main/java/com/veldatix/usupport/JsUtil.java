/*
 * Bridge object whose @JavascriptInterface methods let page scripts in a WebView query device and
 * app info: version, screen size, model, network and storage path. Page scripts can also trigger
 * native actions through MainControl and MainActivity, such as toasts, upgrade checks, QR scans,
 * quitting, Wi-Fi settings and loading a URL. Results flow back by name: a script registers a JS
 * function name, and MainControl.execCallBack later invokes it, as changeNetState does for
 * connectivity. Bridge calls arrive on the WebView's background thread, and the key-value store is
 * a ConcurrentHashMap that tolerates that concurrent access.
 */
package com.veldatix.usupport;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.veldatix.libs.http.Debug;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class JsUtil {
	private String mUserid;
	private Context mContext;
	private MainControl mainControl;
	
	// 网络状态的JS回调
	private String mNetState_JsCb = null;
	
	/**
	 * Values live only as long as this object; getValueOfKey turns a missing key into "".
	 */
	ConcurrentHashMap<String,String> kvMap = new ConcurrentHashMap<String,String>();

	public JsUtil(Context context, MainControl mainControl){
		this.mContext = context;
		this.mainControl = mainControl;
	}
	
	@JavascriptInterface
	public void Toast(String content){
		if(mainControl != null){
			mainControl.showToast(content);
		}
	}
	
	@JavascriptInterface
	public String getVersion(){
		return Config.getCurrVersionName(mContext);
	}
	
	@JavascriptInterface
	public String screenSize(){
		// Models whose upper-cased name contains "28" get a fixed 1024x720, then both sides are
		// divided by getWebScale when it exceeds 1, so scale 2 returns {"width":512,"height":360}.
		WindowManager wm = mainControl.getActivity().getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		Debug.i(" width = " + width + ",height = " + height);
		
		// 对 2.8 机型进行特殊处理
		if(Config.getMachineMode().contains("28")){
			width = 1024;
			height = 720;
		}
		
		int scale = mainControl.getWebScale();
		
		// 对大分辨率机型进行缩放处理
		if(scale > 1){
			width /= scale;
			height /= scale;
		}
		
		return "{"
			 +		"\"width\":" + width
			 +		",\"height\":" + height
			 +	"}";
	}
	
	/**
	 * 是否联网
	 * @return
	 */
	@JavascriptInterface
	public boolean isNetConnect(){
		return Config.isConnected(mContext);
	}
	
	@JavascriptInterface
	public String machineMode(){
		return Config.getMachineMode();
	}
	
	@JavascriptInterface
	public void setBackKeyCallBack(String fun) {
		if(mainControl != null){
			mainControl.setBackKeyCallBack(fun);
		}
	}
	
	/**
	 * 检查更新
	 * @param userid
	 * @param force
	 */
	@JavascriptInterface
    public void upgrade(String userid,boolean force) {
		
		Log.e("JsUpgrade","upgrade(userid:"+userid+",force:"+force);
		mainControl.getApkUpgradeUtil().checkUpgrade(userid, force);
    }
	
	@JavascriptInterface
    public String versionNow(){
		return Config.getCurrVersionName(mContext);
	}
	
	@JavascriptInterface
	public String versionName(){
		return Config.getCurrVersionName(mContext);
	}
	
	@JavascriptInterface
	public int versionCode(){
		return Config.getCurrVersionCode(mContext);
	}
	
	/**
	 * 打开二维码扫描页面
	 */
	@JavascriptInterface
	public void openScanQRCode(String callBackFucName){
		
		// Stores the JS callback name on mainControl before starting the scan; mContext must be a
		// MainActivity or the cast throws ClassCastException.
		mainControl.setScanQRCode(callBackFucName);
		
		((MainActivity)mContext).scanQRCode();

	}
	
	/**
	 * 扫描设备信息的二维码
	 * @param callBackFucName 回调函数名称
	 */
	@JavascriptInterface
	public void openScanDeviceInfoQRCode(String title, String callBackFucName){
		
		// Same order and cast as openScanQRCode, with the title handed to MainActivity.
		mainControl.setScanQRCode(callBackFucName);
		
		((MainActivity)mContext).scanDeviceInfoQRCode(title);

	}
	
	/**
	 * 扫描设备信息的二维码
	 * @param callBackFucName 回调函数名称
	 */
	@JavascriptInterface
	public void openScanDeviceInfoQRCodeList(String title, String callBackFucName){
		
		// Same order and cast as openScanQRCode, using the list variant of the device-info scan.
		mainControl.setScanQRCode(callBackFucName);
		
		((MainActivity)mContext).scanDeviceInfoQRCodeList(title);

	}
	
	/**
	 * 退出返回询问
	 */
	@JavascriptInterface
	public void quitAsk(){
		if(mainControl != null){
			mainControl.showQuitAlert();
		}
	}
	
	/**
	 * 退出
	 */
	@JavascriptInterface
	public void quit(){
		if(mainControl != null){
			mainControl.quit();
		}
	}

	
	/**
	 * 打印调试日志
	 */
	@JavascriptInterface
	public void debugLog(String str){
		Debug.i("jslog:" + str);
	}
	
	// 网络状态的JS回调，js调本方法，将其回调名传递过来，js调本函数时，要求先判断js环境是否加载完成
	@JavascriptInterface
	public void setNetStateChange(String js){
		mNetState_JsCb = js;
	}

	// 供java调用，通知网络状态变化，正式可用运行时，才能调此函数
	public void changeNetState(boolean b){
		// Does nothing until a script registers a callback through setNetStateChange; after that
		// the callback receives "1" for connected and "0" for disconnected.
		if(mNetState_JsCb == null)
			return;
		
		String p = "0";
		if(b)
			p = "1";
		
		mainControl.execCallBack(mNetState_JsCb, p);
	}
	
	@JavascriptInterface
	public String machine_info(){
		// The product id and name from the device library are concatenated into a JSON string of
		// the form {"machine_number":"<id>" ,"machine_type":"<name>"}.
		String pid = com.veldatix.device.DeviceInfo.getProductID(mContext);
		String pname = com.veldatix.device.DeviceInfo.getProductName(mContext);
		return "{"
				+ "\"machine_number\":\"" + pid + "\"" + " ,"
				+ "\"machine_type\":\"" + pname + "\""
			 + "}";
	}
	
	@JavascriptInterface
	public void openNetSet(){
		Intent intent = new Intent();
		intent.putExtra("PassWordDialogTypeExtra", 21);
		intent.setAction(Settings.ACTION_WIFI_SETTINGS);
		// A device without a Wi-Fi settings activity makes startActivity throw; the exception is
		// only logged.
		try {
			mContext.startActivity(intent);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	@JavascriptInterface
	public String getExternalStorageDirectory(){
		// Prefers the app's external cache dir and falls back to the external storage root when it
		// is null.
		File ecache = mContext.getExternalCacheDir();
		  
		  if(ecache == null)
		   ecache = Environment.getExternalStorageDirectory();
		  
		  return ecache.getAbsolutePath();
	}
	
	@JavascriptInterface
	public void setValueOfKey(String key, String val){
		// Null keys or values are dropped here because ConcurrentHashMap rejects nulls with an
		// exception.
		if(key == null || val == null)
			return;
		
		kvMap.put(key, val);
	}
	
	@JavascriptInterface
	public String getValueOfKey(String key){
		if(key == null)
			return "";
		
		String val = kvMap.get(key);
		
		if(val != null)
			return val;
		
		return "";
	}
	
	@JavascriptInterface
	public void loadUrl(String url){

		mainControl.loadUrl(url);
	}
}
