/*
 * Holds process-wide static settings and helpers for the app. The work mode (release, test, dev)
 * drives getHostUrl, getDomain and getHost, which derive the start page and server names from it.
 * Other helpers cache the user id and device model, or query the platform for network state, the
 * app's version code and name, installed packages and camera features. getMainDir creates a folder
 * under external storage with a .nomedia marker. getCacheDir and getDownloadDir build subfolders
 * on that folder, and each returns null when a directory can't be created.
 */
package com.veldatix.usupport;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.veldatix.libs.http.Debug;

import java.io.File;
import java.util.Locale;

public class Config {
	
	public static final String RELEASE_MODE = "release";
	public static final String TEST_MODE = "test";
	public static final String DEV_MODE = "dev";
	public static final String T_MODE = "t";
	
	/**
	 * Compared against the mode constants; getDomain and getHost splice any non-release value into
	 * the host name, so "test" gives "e.test.school-portal.example".
	 */
	public static String sWorkMode = RELEASE_MODE;				// 默认工作模式：发布、生产版本
	public static boolean bTestMode = false;				// 是否测试模式
	public static String sUpdateHost = null;				// 升级服务器主机，如 "127.0.0.1:8080"（null：按工作模式）
	
	public static final String API_APK_UPGRADE = "/api/?q=json/app/getNewPackage/getPackage&info=";
	public static final String UPLOAD_PHOTO_API = "/api/?q=json/common/android_upload&info=";
	
	public static String IMG_SUFFIX = ".jpg";
	public static String IMG_SMALL = "-small.jpg";
	
	private static int userid = 0;
	private static String publicId = "";
	private static String machine_model = null;
	
	/**
	 * 获取主页URL
	 * @return
	 */
	public static String getHostUrl(){
		String url = "";
		// bTestMode takes precedence over sWorkMode; a mode matching none of the three branches,
		// such as T_MODE, leaves the returned URL as the empty string.
		if(Config.bTestMode){
			url = "file:///android_asset/test1.html";
		}else{
			if(Config.sWorkMode.equals(RELEASE_MODE))
				url = "file:///android_asset/index-android.html";
			else if(Config.sWorkMode.equals(TEST_MODE))
				url = "http://e.test.school-portal.example/apps/support/index-android.test.html";
			else if(Config.sWorkMode.equals(DEV_MODE))
				url = "http://e.dev.school-portal.example/apps/support/index-android.dev.html";
		}
		
		return url;
	}
	
	/**
	 * 获取完整的域名部分
	 * @return
	 */
	public static String getDomain(){

		String url;
		
		if(sWorkMode.equals(RELEASE_MODE))
		{
			url = "http://e.school-portal.example";
		}else{
			url = "http://e." + sWorkMode + ".school-portal.example";
		}
		
		return url;
	}
	
	/**
	 * 获取域名部分
	 * @return
	 */
	public static String getHost(){
		String host;
		
		// A non-null sUpdateHost overrides the work mode entirely and is returned as given, port
		// included.
		if(sUpdateHost != null)
		{
			host = sUpdateHost;
		}else if(sWorkMode.equals(RELEASE_MODE))
		{
			host = "e.school-portal.example";
		}else{
			host = "e." + sWorkMode + ".school-portal.example";
		}
		
		return host;
	}
	
	public static void setUserId(int id, String pid){
		userid = id;
		publicId = pid;
	}
	
	public static int getUserId(){
		return userid;
	}
	
	/**
	 * Caches the upper-cased Build.MODEL on the first call, so later calls return the stored
	 * string without logging again; Locale.CHINA makes the upper-casing independent of the device
	 * locale.
	 */
	public static String getMachineMode(){
		if(machine_model != null)
		{
			return machine_model;
		}
		
		String mode = android.os.Build.MODEL.toUpperCase(Locale.CHINA);
	    Debug.i("mode = " + mode);
	    
	    machine_model = mode;
	    
	    return machine_model;
	}
	
	
	/**
	 * 是否有网络连接
	 * @param context
	 * @return
	 */
	public final static boolean isConnected(Context context) {            
        ConnectivityManager connectivityManager = (ConnectivityManager) context  
                .getSystemService(Context.CONNECTIVITY_SERVICE);                      
        if (connectivityManager != null) {  
            // Returns true as soon as any network reports CONNECTED; a null manager, a null array
            // or no connected entry gives false.
            NetworkInfo[] net_info = connectivityManager.getAllNetworkInfo();  
            if (net_info != null) {                
                for (int i = 0; i < net_info.length; i++) {  
                    if (net_info[i].getState() == NetworkInfo.State.CONNECTED) {                    	
                        return true;  
                    }  
                }  
            }  
        }  
        return false;        
	}
	
	/**
	 * 获取本用户APP版本号
	 * @param  context 上下文
	 * @return
	 */
	public static int getCurrVersionCode(Context context) {
		// Stays 0 when the package lookup throws NameNotFoundException.
		int versioncode = 0;
		
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			
			versioncode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}		
		return versioncode;	
	}
	
	/**
	 * 获取本用户APP版本号的名称
	 * @param  context 上下文
	 * @return
	 */
	public static String getCurrVersionName(Context context) {
		// Stays the empty string when the package lookup throws NameNotFoundException.
		String vername = "";
		
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			
			vername = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}		
		return vername;	
	}
	
	public static final String getMainDir(){  
		String mainDir = Environment.getExternalStorageDirectory().toString();
    	// Adds a separator only when it is missing, so a root of "/sdcard" or "/sdcard/" both
    	// become "/sdcard/usupport/".
    	if(!mainDir.endsWith("/")){
    		mainDir += "/";
    	}
    	mainDir += "usupport/";  
    	File dir = new File(mainDir);  
    	
		if (!dir.exists()) {  
    		// A failed mkdirs makes this method return null, and getCacheDir and getDownloadDir
    		// pass that null on.
    		if (!dir.mkdirs()){
    			mainDir = null;
    		}
    	}
		
		if(mainDir != null){
			// An empty .nomedia file makes the media scanner skip the folder; a failure creating
			// it is swallowed and the path is still returned.
			File nomedia = new File(mainDir + ".nomedia");
			if(!nomedia.exists()){
				try {
					nomedia.createNewFile();
				} catch (Exception e) {
				}
			}
		}
    	
    	return mainDir;   	
    }
	
	public static final String getCacheDir(Context mContext){  
		// A null external cache dir makes this return null before anything is created; the folder
		// itself is built under getMainDir, not inside that cache dir.
		if(mContext.getExternalCacheDir() == null)
			return null;
		
		String cacheDir = getMainDir();		// 放到主目录
		
		if(cacheDir == null)
			return null;
		
    	cacheDir += "cache/";  
    	File dir = new File(cacheDir);  
   
		if (!dir.exists()) {  
    		if (!dir.mkdirs()){
    			cacheDir = null;
    		}
    	}
		
    	return cacheDir;   	
    }
	
	public static final String getDownloadDir(Context mContext){  
		// Same checks as getCacheDir, yielding the "download/" subfolder of the main directory or
		// null.
		if(mContext.getExternalCacheDir() == null)
			return null;
		
		String dir = getMainDir();
		
		if(dir == null)
			return null;
		
		dir += "download/";  
    	File file = new File(dir);  
   
		if (!file.exists()) {  
    		if (!file.mkdirs()){
    			dir = null;
    		}
    	}
		
    	return dir;   	
    }
	
	
	 /**
	  *  判断点读机包有游学派检测 
	  * @param context
	  * @return true:表示是游学派点读机，默认为点读机
	  */
	 public static boolean isYouxuepai( Context context){
		    boolean isYXP=false;
			// True when the named package is installed; only if that lookup throws does it fall
			// back to checking for a specific jar under /system/framework.
			try {
				context.getPackageManager().getPackageInfo("com.noahedu.application.np2600.noahime", 0);
				isYXP=true;
			} catch (PackageManager.NameNotFoundException e) {
				File f=new File("/system/framework/com.noahedu.jar");
			   if(f.exists()){
				   isYXP=true;
			   }
			}
			return isYXP;
			
	 }
	 
	 /**
	  * 是否支持摄像头flash
	  * @param packageManager
	  * @return
	  */
	 public static boolean isSupportCameraLedFlash(PackageManager packageManager) {
		 if (packageManager != null) {
			 // Scans the system feature list for FEATURE_CAMERA_FLASH; a null manager, a null list
			 // or no match gives false.
			 FeatureInfo[] featureInfos = packageManager.getSystemAvailableFeatures();
			 if (featureInfos != null) {
				 for (FeatureInfo featureInfo : featureInfos) {
					 if (featureInfo != null && PackageManager.FEATURE_CAMERA_FLASH.equals(featureInfo.name)) {
						 return true;
					 }
				 }
			 }
		 }
		 return false;
	 }
}
