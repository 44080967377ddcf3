/*
 * Asks a remote update service for a newer build of this app at most once per calendar day, and
 * provides helpers to hash and install a downloaded file. checkUpgrade consults checkNeedUpgrade,
 * queries the service on a background thread, and reports only through Handler messages: MSG_TOAST
 * text, or MSG_APKUPGRADE carrying a JSON object with version name, file path, update text and
 * file hash. The stored day lives under key "day" in the "etc_upgrade" preferences; only a found
 * upgrade records today, and resetUpgradeCheckDay sets it to -1. installPackage picks an install
 * intent from getMIMEType's extension mapping.
 */
package com.veldatix.usupport;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.veldatix.libs.http.OkHttp;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApkUpgradeUtil {
	
	private Handler mHandler;
	private Context mContext;

	public ApkUpgradeUtil(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * force bypasses the once-a-day gate but not the connectivity check; with no connection
	 * nothing happens and no message is sent.
	 */
	public void checkUpgrade(final String uid, boolean force) {
		boolean needupgrade = checkNeedUpgrade(mContext);
		if(force){
			needupgrade = true;
		}
		if (needupgrade) {
			boolean isconnected = Config.isConnected(mContext);
			if (isconnected) {

				// Runs off the calling thread because the GET below is synchronous; every outcome
				// goes back through mHandler.
				new Thread() {
					@Override
					public void run() {
						try {
							Message msg1 = new Message();
							msg1.what = MainActivity.MSG_TOAST;
							msg1.obj = "正在检测更新";
							mHandler.sendMessage(msg1);
							String host = Config.getHost();
							// The info parameter is the URL-encoded JSON
							// {"packageData":[{"package":name,"version":code}]}.
							String url = DomainUtil.getModuleSchema(host,"update")+DomainUtil.getModuleDomain(host,"update")+ "/api/?q=json/app/getNewPackage/getPackage&info=";
							JSONObject localPackage = new JSONObject();
							String localPkgName = mContext.getPackageName();
							localPackage.put("package", localPkgName);
							int localVersion = Config.getCurrVersionCode(mContext);
							localPackage.put("version",localVersion);
							JSONArray jsonArray = new JSONArray();
							jsonArray.put(localPackage);
							JSONObject reqJson = new JSONObject();
							reqJson.put("packageData",jsonArray);
							url += URLEncoder.encode(reqJson.toString(), "UTF-8");
							Log.e("Pax",  "checkUpgrade----url:" + url);
							String content = OkHttp.sGetSync(url);
							Log.e("Pax",  "checkUpgrade----content:" + content);
							JSONObject jsonObject = new JSONObject(content);
							// getInt and getJSONArray throw when the field is missing, which lands
							// in the catch and sends the failure toast.
							if (jsonObject.getInt("status") == 1 && jsonObject.getJSONArray("recordset") != null) {
								JSONArray recordset = jsonObject.getJSONArray("recordset");
								if(recordset.length()>0) {
									JSONObject info = recordset.getJSONObject(0);
									String packagename = info.optString("package","");
									int version = info.optInt("version",0);
									JSONObject joPkgInfo = info.getJSONObject("package_info_full");
									String fileurl = joPkgInfo.optString("file_path");
									// An upgrade is offered only if the first record names this
									// package, has a non-empty file path and a strictly higher
									// version code, e.g. 2505 against a local 2504.
									if (packagename.equals(localPkgName) && !fileurl.isEmpty() && version > localVersion) {
										// Only this branch stores today, so an up-to-date or
										// failed check is repeated on the next call the same day.
										setUpgradeCheckDay(mContext);
										Message msg = new Message();
										msg.what = MainActivity.MSG_APKUPGRADE;
										msg.arg1 = 0;
										JSONObject apkInfo = new JSONObject();
										// getString throws if version_name is missing, sending the
										// failure toast; the other fields fall back to empty
										// strings.
										apkInfo.put("version_name", info.getString("version_name"));
										apkInfo.put("apk_path", fileurl);
										apkInfo.put("update_content", info.optString("upgradec"));
										apkInfo.put("file_md5", joPkgInfo.optString("file_code"));

										msg.obj = apkInfo;
										mHandler.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.what = MainActivity.MSG_TOAST;
										msg.obj = "已经是最新版本";
										mHandler.sendMessage(msg);
									}

								}else{
									Message msg = new Message();
									msg.what = MainActivity.MSG_TOAST;
									msg.obj = "已经是最新版本";
									mHandler.sendMessage(msg);
								}
							} else {
								Message msg = new Message();
								msg.what = MainActivity.MSG_TOAST;
								String message = jsonObject.optString("msg","");
                                if(message.equals("")){
                                	message = "接口返回错误";
                                }
								msg.obj = message;
								mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendMessage(mHandler.obtainMessage(MainActivity.MSG_TOAST, "检测更新失败"));
						}

					}

				}.start();

			}
		}

	}

	
	public static void resetUpgradeCheckDay(Context context) {
		SharedPreferences upgrade = context.getSharedPreferences("etc_upgrade",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = upgrade.edit();
		// today() is always at least 1, so -1 makes the next checkNeedUpgrade return true.
		edit.putInt("day", -1);
		edit.commit();
	}

	public static void setUpgradeCheckDay(Context context) {
		SharedPreferences upgrade = context.getSharedPreferences("etc_upgrade",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = upgrade.edit();
		int day = today();
		edit.putInt("day", day);
		edit.commit();
	}

	/** 年月日合成的日子编号，不只是几号 */
	private static int today() {
		Date date = new Date();
		// Year offset, 0-based month and day are packed with 31 slots per month, so distinct days
		// give distinct numbers; e.g. month 2, day 10 of year value Y gives (12Y+2)*31+10.
		return (date.getYear() * 12 + date.getMonth()) * 31 + date.getDate();
	}

	public int getUpgradeCheckDay(Context context) {
		SharedPreferences upgrade = context.getSharedPreferences("etc_upgrade",
				Context.MODE_PRIVATE);
		return upgrade.getInt("day", -1);
	}
	
	public boolean checkNeedUpgrade(Context context) {
		int day = today();
		int l_day = getUpgradeCheckDay(context);
		// Any stored value other than today's number, including the -1 default, means a check is
		// due.
		return l_day != day;
	}

	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
		'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// High nibble first with lowercase digits, unlike MD5Utils' uppercase output; e.g.
			// byte 0x3c gives "3c".
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * Hashes the named file in 1024-byte chunks and returns lowercase hex, or null if it can't be
	 * opened or read.
	 */
	public static String md5sum(String filename) {
		InputStream fis = null;
		byte[] buffer = new byte[1024];
		int numRead = 0;
		MessageDigest md5;
		try {
			fis = new FileInputStream(filename);
			md5 = MessageDigest.getInstance("MD5");
			while ((numRead = fis.read(buffer)) > 0) {
				md5.update(buffer, 0, numRead);
			}
			fis.close();
			return toHexString(md5.digest());
		} catch (Exception e) {
			System.out.println("error");
			try {
				if (fis != null) fis.close();
			} catch (Exception e1) {
			}
			return null;
		}
	}

	public static void installPackage(Context context, String filename) {
		Log.e("Pax", 	"installPackage:" +  filename);
		File file = new File(filename);
		// Only apk and cpk extensions start an activity; any other file is ignored.
		if(getMIMEType(file).equals("application/vnd.android.package-archive"))
		{
			Intent localIntent = new Intent();
			// Required because context may not be an Activity, and starting an activity from
			// another context needs a new task.
			localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			localIntent.setAction(android.content.Intent.ACTION_VIEW);

			localIntent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");

			context.startActivity(localIntent);
		}else if(getMIMEType(file).equals("application/x-cpk"))
		{
			Intent it = new Intent();
			it.setAction("com.veldatix.ebag.CPK_INSTALL");
			it.setDataAndType(Uri.parse("file://" + filename), "application/x-cpk");
			context.startActivity(it);
		}
	}

	public static String getMIMEType(File file)
	{
		String type="";
		String fName = file.getName();
		int dotIndex = fName.lastIndexOf(".");
		String end=fName.substring(dotIndex+1,fName.length()).toLowerCase();
		if(end.equals("m4a")||end.equals("mp3")||end.equals("mid")||
				end.equals("xmf")||end.equals("ogg")||end.equals("wav")){
			type = "audio";
		}
		else if(end.equals("3gp")||end.equals("mp4")){
			type = "video";
		}
		else if(end.equals("jpg")||end.equals("gif")||end.equals("png")||
				end.equals("jpeg")||end.equals("bmp")){
			type = "image";
		}
		else{
			type = "*";
		}
		type+="/*";

		// cpk and apk replace the generic category entirely.
		if(end.equals("cpk")){
			type = "application/x-cpk";
		}

		if(end.equals("apk")){
			type = "application/vnd.android.package-archive";
		}
		return type;
	}


}
