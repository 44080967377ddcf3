/*
 * Cordova plugin whose execute dispatches a JavaScript action name to methods that show a toast,
 * end the activity, or launch other apps by label, package name, MIME type or swf file. It also
 * stores JavaScript callback strings on CLActivity. The launch methods send OK or ERROR through
 * callbackId before starting the activity and return null themselves. onOverrideUrlLoading turns
 * five custom URL schemes into intents instead of letting the web view load them.
 */
package com.veldatix.app.plugin;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.veldatix.app.CLActivity;
import com.phonegap.api.Plugin;

import java.net.URISyntaxException;
import java.util.List;

import org.apache.cordova.DroidGap;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class CLAppTools extends Plugin {
	/**
	 * Category searched for by open_clapp_by_appname to find launchable activities.
	 */
	public static final String CLCORE_CATEGORY_LAUNCHER = "CLCore.intent.category.LAUNCHER";
	@Override
	public void setContext(CordovaInterface pContext) {


		super.setContext(pContext);

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onPause(boolean trueifmultitaskingfalseotherwise) {
		super.onPause(trueifmultitaskingfalseotherwise);
	}

	@Override
	public void onResume(boolean trueifmultitaskingfalseotherwise) {
		super.onResume(trueifmultitaskingfalseotherwise);
	}


	/**
	 * A URL with no #Intent fragment parses to an ACTION_VIEW intent on that URI. Clearing
	 * component and selector leaves resolution to the action, data and categories, and the
	 * read/write URI grant flags are removed from whatever the URL requested.
	 */
	private static Intent parseSchemeIntent(String url) throws URISyntaxException {
		Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
		i.setComponent(null);
		i.setSelector(null);
		i.setFlags(i.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
		return i;
	}

	// Protocol will be used: abc:// ; nwf// ; ani//; ivideo; kw
	@Override
	public boolean onOverrideUrlLoading(String url) {
		// The five schemes are handled the same way. true is returned even when parsing or
		// launching fails, so the web view never tries to load these URLs itself.
		if (url.startsWith("abc://")) {	
			try {	
				Intent i =parseSchemeIntent(url);	
				ctx.startActivity(i);
			} catch (URISyntaxException | ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}	
		if (url.startsWith("nwf://")) {	
			try {	
				Intent i =parseSchemeIntent(url);	
				ctx.startActivity(i);
			} catch (URISyntaxException | ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}
		if (url.startsWith("ani://")) {	
			try {	
				Intent i =parseSchemeIntent(url);	
				ctx.startActivity(i);
			} catch (URISyntaxException | ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}
		if (url.startsWith("ivideo://")) {	
			try {	
				Intent i =parseSchemeIntent(url);	
				ctx.startActivity(i);
			} catch (URISyntaxException | ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}
		if (url.startsWith("kw://")) {	
			try {	
				Intent i =parseSchemeIntent(url);	
				ctx.startActivity(i);
			} catch (URISyntaxException | ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}
		// Any other URL gets the base plugin behaviour.
		return super.onOverrideUrlLoading(url);
	}

	
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		if (action.equals("toast")) {	
			return this.toast(args,callbackId);
		}
		if (action.equals("exit")) {	
			return this.exit(args,callbackId);
		}
		if(action.equals("open_clapp_by_appname")){
			return this.open_clapp_by_appname(args, callbackId);
		}
		if(action.equals("open_app_by_appname")){
			return this.open_app_by_appname(args, callbackId);
		}
		if(action.equals("open_app_by_packagename")){
			return this.open_app_by_packagename(args, callbackId);
		}
		if(action.equals("open_app_by_mimetype_filepath")){
			return this.open_app_by_mimetype_filepath(args, callbackId);
		}
		if(action.equals("open_flash")){
			return this.open_flash(args, callbackId);
		}
		if(action.equals("set_userinfochangcallback")){
			return this.set_userinfochangcallback(args);
		}
		if(action.equals("set_cpkInstalledcallback")){
			return this.set_cpkInstalledcallback(args);
		}
		if(action.equals("set_iComUninstallcallback")){
			return this.set_iComUninstallcallback(args);
		}
		
		return new PluginResult(PluginResult.Status.INVALID_ACTION, "{}");
	}

	/**
	 * args[0] is the text and args[1] a flag where 1 centers the toast. The toast is built and
	 * shown inside a runnable posted with runOnUiThread. A missing argument is logged and no toast
	 * is shown.
	 */
	public PluginResult toast(JSONArray args,String callbackId) {
		try {

			final String text = args.getString(0);
			final int cen = args.getInt(1);
			// Final local copy so the anonymous Runnable can capture it.
			final CordovaInterface ctx = this.ctx;
			Runnable runnable = new Runnable() {
				public void run() {
					Log.e("Gon","text:"+text+" cen:"+cen);
					Toast toast = Toast.makeText(ctx.getContext(), text,Toast.LENGTH_SHORT);
					if(cen==1){
						toast.setGravity(Gravity.CENTER, 0, 0);
					}
					toast.show();
				}
			};
			this.ctx.runOnUiThread(runnable);


		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}


	public PluginResult exit(JSONArray args,String callbackId) {

		// Requires the plugin's context to be a DroidGap, whose endActivity closes it.
		DroidGap dg = (DroidGap) ctx;
		dg.endActivity() ;
		return null;
	}

	/**
	 * Finds activities with ACTION_MAIN and the custom launcher category and compares each one's
	 * application label, not its activity label, with args[0]. The first match is started with
	 * args[1] as the para extra; no match reports "Not found".
	 */
	public PluginResult open_clapp_by_appname(JSONArray args , String callbackId){
		try {	
			String appname = args.getString(0);	
			String para  = args.getString(1);
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(CLAppTools.CLCORE_CATEGORY_LAUNCHER);

			List<ResolveInfo> allApps = ctx.getContext().getPackageManager().queryIntentActivities(mainIntent, 0);
			for (ResolveInfo ri : allApps) 
			{
				String name =(String) ri.activityInfo.applicationInfo.loadLabel(ctx.getContext().getPackageManager());    
				if(name.equals(appname)) 
				{
					// Naming the class explicitly sends ACTION_VIEW straight to the matched
					// activity, whatever intent filters it declares.
					Intent viewIntent = new Intent(Intent.ACTION_VIEW);

					String packageName = ri.activityInfo.packageName;
					String className = ri.activityInfo.name;
					viewIntent.setClassName(packageName, className);
					viewIntent.putExtra("para", para);
					PluginResult res = new PluginResult(PluginResult.Status.OK, "ok");
					res.setKeepCallback(false);
					this.success(res, callbackId);
					ctx.startActivity(viewIntent);
					return null;
				}
			}
			PluginResult res = new PluginResult(PluginResult.Status.ERROR, "Not found");
			res.setKeepCallback(false);
			this.error(res, callbackId);

		} catch (JSONException e) {
			PluginResult res = new PluginResult(PluginResult.Status.ERROR, "JSONException");
			res.setKeepCallback(false);
			this.error(res, callbackId);
			e.printStackTrace();
		}	
		
		return null;
	}

	/**
	 * Scans every installed package for one whose application label equals args[0]. A matching
	 * package with no launch intent, or whose launch intent resolves to nothing, is skipped and
	 * the search goes on, so a later package with the same label can still be launched.
	 */
	public PluginResult open_app_by_appname(JSONArray args, String callbackId){
		try {
			String appname = args.getString(0);
			String para = args.getString(1);
			List<PackageInfo> allApps = ctx.getContext().getPackageManager().getInstalledPackages(0);
			for (PackageInfo pi:allApps)
			{
				String name =(String) pi.applicationInfo.loadLabel(ctx.getContext().getPackageManager());				
				if(name.equals(appname)) 
				{

					PackageManager pm = ctx.getApplicationContext().getPackageManager();
					Intent intent = pm.getLaunchIntentForPackage(pi.packageName); 
					if(intent == null) continue;

					// These flags apply only while resolving; the ACTION_VIEW intent built below
					// is new and carries no flags.
					intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK); 
					ResolveInfo ri = pm.resolveActivity(intent,PackageManager.MATCH_DEFAULT_ONLY);
					if(ri == null) continue;

					String packageName1 = ri.activityInfo.packageName;
					String className1 = ri.activityInfo.name;
					intent= new Intent(Intent.ACTION_VIEW);
					intent.setClassName(packageName1, className1);
					intent.putExtra("para", para);

					PluginResult res = new PluginResult(PluginResult.Status.OK, "ok");
					res.setKeepCallback(false);
					this.success(res, callbackId);
					ctx.startActivity(intent);
					return null;
				}
			}
			PluginResult res = new PluginResult(PluginResult.Status.ERROR, "Not found");
			res.setKeepCallback(false);
			this.error(res, callbackId);

		} catch (JSONException e) {
			PluginResult res = new PluginResult(PluginResult.Status.ERROR, "JSONException");
			res.setKeepCallback(false);
			this.error(res, callbackId);
			e.printStackTrace();
		}	
		return null;
	}

	/**
	 * Resolves the launch activity of the named package and starts it with ACTION_VIEW and para. A
	 * package that has no launch intent, or whose intent resolves to nothing, reports "Not found".
	 */
	public PluginResult open_app_by_packagename(JSONArray args,String callbackId){
		try {
			String packagename = args.getString(0);
			String para = args.getString(1);

			Log.e("Gon","packagename:"+packagename+" para:"+para);

			PackageManager pm = ctx.getApplicationContext().getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(packagename);
			ResolveInfo ri1 = intent == null ? null : pm.resolveActivity(intent,PackageManager.MATCH_DEFAULT_ONLY);
			if(ri1 != null){
				String packageName1 = ri1.activityInfo.packageName;
				String className1 = ri1.activityInfo.name;
				intent= new Intent(Intent.ACTION_VIEW);
				intent.setClassName(packageName1, className1);
			}
			else{
				intent = null;
			}

			if(intent == null){
				PluginResult res = new PluginResult(PluginResult.Status.ERROR, "Not found");
				res.setKeepCallback(false);
				this.error(res, callbackId);
			}
			else{
				intent.putExtra("para", para);

				PluginResult res = new PluginResult(PluginResult.Status.OK, "ok");
				res.setKeepCallback(false);
				this.success(res, callbackId);
				ctx.startActivity(intent);
			}
		} catch (JSONException e) {
			PluginResult res = new PluginResult(PluginResult.Status.ERROR, "JSONException");
			res.setKeepCallback(false);
			this.error(res, callbackId);
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * args are MIME type, path and level. The custom ACTION_VIEW_SYNC intent with the level extra
	 * is tried first. Only the fallback ACTION_VIEW intent omits level and RESET_TASK_IF_NEEDED;
	 * if neither resolves, "Not found" is reported.
	 */
	public PluginResult open_app_by_mimetype_filepath(JSONArray args,String callbackId){
		try {
			String mimetype = args.getString(0);
			String path = args.getString(1);
			String level  = args.getString(2);

			Intent it= new Intent();
			it.setAction("com.veldatix.Intent.ACTION_VIEW_SYNC");
			it.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setDataAndType(Uri.parse(path),mimetype);
			it.putExtra("level", level);

			// Fall back to a plain ACTION_VIEW when no sync viewer is installed
			if(ctx.getApplicationContext().getPackageManager().resolveActivity(it, 0) == null){
				it= new Intent(Intent.ACTION_VIEW);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setDataAndType(Uri.parse(path),mimetype);
				if(ctx.getApplicationContext().getPackageManager().resolveActivity(it, 0) == null ){
					PluginResult res = new PluginResult(PluginResult.Status.ERROR, "Not found");
					res.setKeepCallback(false);
					this.error(res, callbackId);
				}
				else{
					PluginResult res = new PluginResult(PluginResult.Status.OK, "ok");
					res.setKeepCallback(false);
					this.success(res, callbackId);
					ctx.startActivity(it);
				}

			}
			else {
				PluginResult res = new PluginResult(PluginResult.Status.OK, "ok");
				res.setKeepCallback(false);
				this.success(res, callbackId);
				ctx.startActivity(it);
			}
		}catch (JSONException e) {
			PluginResult res = new PluginResult(PluginResult.Status.ERROR, "JSONException");
			res.setKeepCallback(false);
			this.error(res, callbackId);
			e.printStackTrace();
		}	

		return null;
	}

	/**
	 * args[0] is the ExplorerOpen flag and args[1] the file URI. The custom swf action with type
	 * application/x-swf must resolve, or "Not found" is reported.
	 */
	public PluginResult open_flash(JSONArray args,String callbackId){
		try {
			boolean ExplorerOpen = args.getBoolean(0);			
			String file  = args.getString(1);
			
			Intent it= new Intent();
			it.putExtra("ExplorerOpen", ExplorerOpen);
			it.setAction("android.intent.action.swfExplorerView");	
			it.setDataAndType(Uri.parse(file),"application/x-swf");
			if(ctx.getApplicationContext().getPackageManager().resolveActivity(it, 0) == null){						
				PluginResult res = new PluginResult(PluginResult.Status.ERROR, "Not found");
				res.setKeepCallback(false);
				this.error(res, callbackId);
			}
			else {
				PluginResult res = new PluginResult(PluginResult.Status.OK, "ok");
				res.setKeepCallback(false);
				this.success(res, callbackId);
				ctx.startActivity(it);
			}
		}catch (JSONException e) {
			PluginResult res = new PluginResult(PluginResult.Status.ERROR, "JSONException");
			res.setKeepCallback(false);
			this.error(res, callbackId);
			e.printStackTrace();
		}	

		return null;
	}

	
	/**
	 * The three setters cast ctx, so the plugin must run inside CLActivity. A missing argument is
	 * only logged, and the stored callback is left unchanged.
	 */
	public PluginResult set_userinfochangcallback(JSONArray args){
		try {
			String callback = args.getString(0);
			((CLActivity)ctx).setUserInfoChangedCallBack(callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public PluginResult set_cpkInstalledcallback(JSONArray args){
		try {
			String callback = args.getString(0);
			((CLActivity)ctx).setCpkInstalledCallBack(callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public PluginResult set_iComUninstallcallback(JSONArray args){
		try {
			String callback = args.getString(0);
			((CLActivity)ctx).setiComUninstallCallBack(callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True only when a running process name equals the package name exactly, so a process named
	 * like "pkg:remote" does not count; the search stops at the first match.
	 */
	public boolean isRunnig(String packagename){
		boolean result = false;
		ActivityManager mActivityManager = (ActivityManager)ctx.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appList = mActivityManager.getRunningAppProcesses();
		for(ActivityManager.RunningAppProcessInfo running: appList)	
		{ 
			Log.e("Gon","running:"+running.processName);
			if(packagename.equals(running.processName)){
				result = true;
				break;
			}
		}
		return result;
	}
}
