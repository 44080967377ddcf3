/*
 * Exposes a background download service to a Cordova/PhoneGap web page. JavaScript calls reach
 * execute with an action name and a JSON argument array. The name is looked up in the function
 * table and routed by its index through execfun to one handler. Handlers use a DownloadManager
 * that arrives asynchronously: setContext opens a ConnectionManager, and its listener stores the
 * manager once connected. Results are PluginResults carrying JSON strings, with "{}" for empty or
 * failed answers. The two startTaskUrl handlers block the calling thread, polling the task every
 * second and pushing progress through kept callbacks until the task ends or closeCallBack clears
 * the shared bCallBack flag.
 */
package com.veldatix.app.plugin.ucache;

import android.content.Intent;
import android.util.Log;

import com.veldatix.ucache.ConnectionListener;
import com.veldatix.ucache.ConnectionManager;
import com.veldatix.ucache.DownloadManager;
import com.veldatix.ucache.LoadTaskInfo;
import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import java.io.File;
import java.util.Iterator;

import org.apache.cordova.DroidGap;
import org.apache.cordova.api.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONObject;

public class uCachePlugin extends Plugin {
	private static final String TAG = "Downloader";
	/**
	 * Indexes into the function table below. execfun compares the matched index with these, so
	 * each value must equal the position of its action name in function.
	 */
	private static final int NEW_TASK = 0;
	private static final int START_TASK = 1;
	private static final int STOP_TASK = 2;
	private static final int PAUSE_TASK = 3;
	private static final int REMOVE_TASK = 4;
	private static final int GET_TASKID = 5;
	private static final int GET_TASKURL = 6;
	private static final int GET_ALLTASK = 7;
	private static final int GET_FINISHED = 8;
	private static final int GET_UNFINISH = 9;
	private static final int SCANNER = 10;
	private static final int StartServer = 11;
	private static final int NewTaskPath = 12;
	private static final int UcacheVersion = 13;
	private static final int DISPOSE = 14;
	private static final int CLEARCACHE = 15;
	private static final int MD5 = 16;
	private static final int MANAGER = 17;
	private static final int STARTURL = 18;	
	private static final int CLOSECALL = 19;
	private static final int ISEXIST = 20;
	private static final int START_JSON = 21;

	/**
	 * Action names as sent from JavaScript, in the same order as the index constants above;
	 * execute uses the position of the first exact, case-sensitive match. A new action needs a
	 * name here, a constant holding its index, and a branch in execfun.
	 */
	private static final String[] function = { "newTask", "startTask","stopTask", "pauseTask", "removeTask","getTaskInfo", "getTaskInfoUrl" ,"getAllTask","getFinishedTask","getUnfinishedTask","scanner",
		"StartServer","newTaskPath","version","setDispose","clearCache","getMd5","downloadManager","startTaskUrl","closeCallBack", "isExist", "startTaskUrl_json"};
	//控制回调标志
	private static volatile boolean bCallBack = true;
	
	/**
	 * Assigned only by the connection listener and null until the connection completes;
	 * onDisconnected leaves it unchanged. Handlers call it without a null check of their own and
	 * rely on the wait in execute.
	 */
	DownloadManager manager;
	/**
	 * Created in setContext and cleared in onDestroy, so a later setContext connects again.
	 */
	ConnectionManager connectManager;
	
	ConnectionListener connectionListener = new ConnectionListener() {
		
		@Override
		public void onDisconnected() {
			Log.d("PhoneGapLog", "ConnectionListener onDisconnected");
		}
	
		@Override
		public void onConnected(DownloadManager downloadManager) {
			// The only place manager receives a value; the one-second wait in execute is the only
			// wait for it.
			manager = downloadManager;
			Log.d("PhoneGapLog", "ConnectionListener onConnected");
		}
	};

	@Override
	public void setContext(CordovaInterface ctx) {
		super.setContext(ctx);
		// The null check keeps repeated setContext calls from opening a second connection. The
		// cast requires the context to be a DroidGap activity; any other CordovaInterface throws
		// ClassCastException here.
		if (connectManager == null) {
			connectManager = new ConnectionManager((DroidGap)ctx, connectionListener);
			connectManager.connect();
		}
		Log.d(TAG, " setContext(CordovaInterface ctx) ");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (connectManager != null) {
			connectManager.disconnect();
			connectManager = null;
		}
		Log.d(TAG, " onDestroy() ");
	}
	
	@Override
	public void onPause(boolean multitasking) {
		super.onPause(multitasking);		
		Log.d(TAG, " onPause(boolean multitasking) ");
	}
	
	@Override
	public void onResume(boolean multitasking) {
		super.onResume(multitasking);
		Log.d(TAG, " onResume(boolean multitasking) ");
	}

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		Log.d(TAG, "Downloading start action = " + action);
		// With no manager yet, the calling thread sleeps one second and checks once more; if it is
		// still null the call fails with INVALID_ACTION. StartServer is exempt because it only
		// sends an Intent. An interrupt during the sleep is swallowed and the call proceeds with
		// whatever manager holds.
		if(manager==null && !action.equals("StartServer"))
		{
			try 
			{
				Thread.sleep(1000);
				if(manager==null)
				{
					Log.d("PhoneGapLog", "=========getDownloadManager = null");
					return new PluginResult(PluginResult.Status.INVALID_ACTION);
				}
			} catch (Exception e) {
			}
		}
		// Linear search of the name table; an unknown name falls through to INVALID_ACTION with
		// "{}".
		for (int i=0; i<function.length; ++i) {
    		if(function[i].equals(action))    			
    			return execfun(i, data, callbackId);
    	}
		return new PluginResult(PluginResult.Status.INVALID_ACTION, "{}");
	}
	
	/**
	 * Maps a table index back to its handler; the final else is reached only by an index that has
	 * no branch.
	 */
	private PluginResult execfun(int Action, JSONArray data, String callbackId) {
		if(Action==NEW_TASK)
			return newTask(data, callbackId);
		else if(Action==START_TASK)
			return startTask(data, callbackId);
		else if(Action==STOP_TASK)
			return stopTask(data, callbackId);
		else if(Action==PAUSE_TASK)
			return pauseTask(data, callbackId);
		else if(Action==REMOVE_TASK)
			return removeTask(data, callbackId);
		else if(Action==GET_TASKID)
			return getTaskInfo(data, callbackId);
		else if(Action==GET_TASKURL)
			return getTaskInfoUrl(data, callbackId);
		else if(Action==GET_ALLTASK)
			return getAllTask(data, callbackId);
		else if(Action==GET_FINISHED)
			return getAllFinished(data, callbackId);
		else if(Action==GET_UNFINISH)
			return getAllUnFinish(data, callbackId);
		else if(Action==SCANNER)
			return scanner(data, callbackId);
		else if(Action==StartServer)
			return StartServer(data, callbackId);
		else if(Action==NewTaskPath)
			return newTaskPath(data, callbackId);
		else if(Action==UcacheVersion)
			return version(data, callbackId);		
		else if(Action==DISPOSE)
			return setDispose(data, callbackId);
		else if(Action==CLEARCACHE)
			return clearCache(data, callbackId);
		else if(Action==MD5)
			return getMd5(data, callbackId);
		else if(Action==MANAGER)
			return  downloadManager(data, callbackId);
		else if(Action==STARTURL)
			return  startTaskUrl(data, callbackId);
		else if(Action==CLOSECALL)
			return  closeCallBack(data, callbackId);
		else if(Action==ISEXIST)
			return isExist(data, callbackId);
		else if(Action==START_JSON)
			return  startTaskUrl_json(data, callbackId);
		else
		{
			return new PluginResult(PluginResult.Status.INVALID_ACTION);
		}
	}
	
	/*
	 * 建立一个新任务
	 * 输入：文件下载地址
	 *       文件类型
	 * 返回：新建的任务详细信息
	 * 
	 */
	private PluginResult newTask(JSONArray data, String callbackId) {
		try 
		{			
			// Expects [url, type]. A missing element throws JSONException, which is caught and
			// reported as ERROR, the same as a null task from the manager.
			String fileUrl = data.getString(0);
			String fileType = data.getString(1);
			LoadTaskInfo info = manager.newTask(fileUrl, fileType);
			if(info!=null)
				return new PluginResult(PluginResult.Status.OK, info.toJsonString());
			else
			{
				return new PluginResult(PluginResult.Status.ERROR, "{}");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new PluginResult(PluginResult.Status.ERROR, "{}");
	}

	/*
	 * 建立一个新任务
	 * 输入：文件下载地址
	 *       文件类型
	 * 	     文件保存到指定的路径
	 * 返回：新建的任务详细信息
	 * 
	 */
	private PluginResult newTaskPath(JSONArray data, String callbackId) {
		try
		{
			// Same as newTask, with a third element, the save path, passed to the three-argument
			// newTask.
			String fileUrl = data.getString(0);
			String fileType = data.getString(1);
			String filepath = data.getString(2);
			LoadTaskInfo info = manager.newTask(fileUrl, fileType, filepath);
			if(info!=null)
				return new PluginResult(PluginResult.Status.OK, info.toJsonString());
			else
			{
				return new PluginResult(PluginResult.Status.ERROR, "{}");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return new PluginResult(PluginResult.Status.ERROR, "{}");
	}

	/*
	 * 启动一个任务
	 * 输入：任务下载地址
	 * 返回：任务详细信息
	 * 
	 */
	private PluginResult startTask(JSONArray data, String callbackId) {
		try 
		{	
			String fileUrl;
			LoadTaskInfo info;
			int fileID;

			Log.d(TAG, "startTask 00");
			fileUrl = data.getString(0);
			
			// Looks the task up by URL. An unknown URL fails at once; a task with finished==1
			// returns its info without being started.
			info = manager.getTaskInfoUrl(fileUrl);
			if(info==null)
			{
				return new PluginResult(PluginResult.Status.ERROR, "{}");
			}
			
			if(info.finished==1) //下载完成
			{
				return new PluginResult(PluginResult.Status.OK, info.toJsonString());
			}

			fileID = info.fileid;

			manager.startTask(fileID);
			
			Log.d(TAG, "startTask 01");
			
			// Polls once a second, sending each snapshot as a kept OK callback so the page sees
			// progress while this call stays blocked. One counter, never reset, counts missing
			// lookups, exceptions and non-running polls together.
			int time = 0;
			while(true)
			{
				try 
				{	
					info = manager.getTaskInfo(fileID);
					if(info==null)
					{
						// A missing task is retried after a second. Because the counter is shared
						// with the other exits, the fourth increment of any kind returns ERROR.
						if(++time > 3)	// 任务已不存在
							return new PluginResult(PluginResult.Status.ERROR, "{}");
						Thread.sleep(1000);
						continue;
					}
					PluginResult res = new PluginResult(PluginResult.Status.OK, info.toJsonString());						
					res.setKeepCallback(true);
					success(res, callbackId);
					
					Log.d(TAG,  "-----------startTask runStatus=" + info.runStatus + ",, down=" + info.downloadByte);
					Thread.sleep(1000);
					Log.d(TAG, "startTask 03");
					// Thanks to short-circuit ||, time is incremented only when the task is
					// unfinished, has no error and runStatus is not 1. A task reporting runStatus
					// 1 keeps the loop going with no limit.
					if(info.finished==1 || info.error!=0 || (info.runStatus!=1 && ++time > 3))
						break;
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions count toward the same limit as missing lookups.
					if(++time > 3)
						return new PluginResult(PluginResult.Status.ERROR, "{}");
				}			
				
			}	

			Log.d(TAG, "startTask 04");
			// info is the last non-null snapshot, because the loop breaks only after a successful
			// lookup.
			return new PluginResult(PluginResult.Status.OK, info.toJsonString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new PluginResult(PluginResult.Status.ERROR, "{}");
	}

	/*
	 * 停止一个任务
	 * 输入：任务下载地址
	 * 返回：是否成功
	 */
	private PluginResult stopTask(JSONArray data, String callbackId) {
		try 
		{
			Log.d(TAG, "STOP STAT..................");
			String fileUrl = data.getString(0);
			LoadTaskInfo info = manager.getTaskInfoUrl(fileUrl);
			// An unknown URL is treated as nothing to stop and still reports OK.
			if(info==null)
			{
				return new PluginResult(PluginResult.Status.OK, "{}");
			}
			
			int fileID = info.fileid;
			manager.stopTask(fileID);
			Log.d(TAG, "STOP END..................");
			return new PluginResult(PluginResult.Status.OK, "{}");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new PluginResult(PluginResult.Status.ERROR, "{}");
	}
	
	/*
	 * 暂停一个任务
	 * 输入：任务下载地址
	 * 返回：是否成功
	 */
	private PluginResult pauseTask(JSONArray data, String callbackId) {
		try 
		{
			String fileUrl = data.getString(0);
			LoadTaskInfo info = manager.getTaskInfoUrl(fileUrl);
			// An unknown URL pauses nothing and still reports OK; only a thrown exception gives
			// ERROR.
			if(info!=null)
			{
				int fileID = info.fileid;
				manager.pauseTask(fileID);
			}
			
			return new PluginResult(PluginResult.Status.OK, "{}");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new PluginResult(PluginResult.Status.ERROR, "{}");
	}	

	/*
	 * 销毁一个任务
	 * 输入：任务下载地址
	 * 返回：是否成功
	 */
	private PluginResult removeTask(JSONArray data, String callbackId) {
		try 
		{
			String fileUrl = data.getString(0);
			LoadTaskInfo info = manager.getTaskInfoUrl(fileUrl);
			// Same rule as pauseTask: a missing task is not an error.
			if(info!=null)
			{
				manager.removeTask(info.fileid);
			}
			
			return new PluginResult(PluginResult.Status.OK, "{}");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new PluginResult(PluginResult.Status.ERROR, "{}");
	}
	
	/*
	 * 获得一个任务的信息
	 * 输入：任务ID
	 * 返回：任务详细信息
	 */
	private PluginResult getTaskInfo(JSONArray data, String callbackId) {
		try 
		{
			// Looked up by numeric id, not URL. A missing task gives OK with "{}", so callers must
			// test for an empty object rather than for ERROR.
			int fileID = data.getInt(0);
			LoadTaskInfo info = manager.getTaskInfo(fileID);
			return new PluginResult(PluginResult.Status.OK, info != null ? info.toJsonString() : "{}");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new PluginResult(PluginResult.Status.ERROR, "{}");
	}
	
	/*
	 * 获得一个任务的信息
	 * 输入：任务下载地址
	 * 返回：任务详细信息
	 */
	private PluginResult getTaskInfoUrl(JSONArray data, String callbackId) {
		try 
		{
			String url = data.getString(0);
			LoadTaskInfo info = manager.getTaskInfoUrl(url);
			// As in getTaskInfo, a missing task is OK with "{}".
			if(info!=null)
				return new PluginResult(PluginResult.Status.OK, info.toJsonString());
			
			return new PluginResult(PluginResult.Status.OK, "{}");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new PluginResult(PluginResult.Status.ERROR, "{}");
	}

	/*
	 * 获得所有任务
	 * 输入：文件类型
	 * 返回：任务列表
	 */	
	private PluginResult getAllTask(JSONArray data, String callbackId) {
		try 
		{
			String filetype = null;
			// The type filter is optional; with no arguments null goes to the manager. The array
			// is built by joining each task's JSON with commas, e.g. two tasks give "[{..},{..}]"
			// and none or a null array gives "[]". Only an exception yields the "{}" ERROR.
			if(data.length()>0)
				filetype = data.getString(0);
			LoadTaskInfo[] info = manager.getAllTask(filetype);
			String jsonstr = "[";
			if(info != null && info.length>0)
			{
				for (int i=0; i<info.length; ++i)
				{
					if(i>0)
						jsonstr += ",";
					jsonstr += info[i].toJsonString();
				}
			}
			jsonstr += "]";
			return new PluginResult(PluginResult.Status.OK, jsonstr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new PluginResult(PluginResult.Status.ERROR, "{}");
	}

	/*
	 * 获得所有已完成的任务
	 * 输入：文件类型
	 * 返回：任务列表
	 */	
	private PluginResult getAllFinished(JSONArray data, String callbackId) {
		try 
		{
			// Same array assembly and optional filter as getAllTask, over finished tasks.
			String filetype = null;
			if(data.length()>0)
				filetype = data.getString(0);
			LoadTaskInfo[] info = manager.getFinishedTask(filetype);
			String jsonstr = "[";
			if(info != null && info.length>0)
			{
				for (int i=0; i<info.length; ++i)
				{
					if(i>0)
						jsonstr += ",";
					jsonstr += info[i].toJsonString();
				}
			}
			jsonstr += "]";
			return new PluginResult(PluginResult.Status.OK, jsonstr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new PluginResult(PluginResult.Status.ERROR, "{}");
	}	

	/*
	 * 获得所有未完成的任务
	 * 输入：文件类型
	 * 返回：任务列表
	 */	
	private PluginResult getAllUnFinish(JSONArray data, String callbackId) {
		try 
		{
			// Same array assembly and optional filter as getAllTask, over unfinished tasks.
			String filetype = null;
			if(data.length()>0)
				filetype = data.getString(0);
			LoadTaskInfo[] info = manager.getUnfinishedTask(filetype);
			String jsonstr = "[";
			if(info != null && info.length>0)
			{
				for (int i=0; i<info.length; ++i)
				{
					if(i>0)
						jsonstr += ",";
					jsonstr += info[i].toJsonString();
				}
			}
			jsonstr += "]";
			return new PluginResult(PluginResult.Status.OK, jsonstr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new PluginResult(PluginResult.Status.ERROR, "{}");
	}

	/*
	 * 扫描任务
	 * 输入：过滤条件
	 * 返回：扫描结果
	 */	
	private PluginResult scanner(JSONArray data, String callbackId) {
		try 
		{
			String filter = null;
			// The filter is optional; the manager's string is returned unchanged as the OK
			// message.
			if(data.length()>0)
				filter = data.getString(0);
			String str = manager.scanner(filter);
			return new PluginResult(PluginResult.Status.OK, str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new PluginResult(PluginResult.Status.ERROR, "{}");
	}
	
	/*
	 * 启动服务
	 * 输入：
	 * 返回：是否成功
	 */	
	private PluginResult StartServer(JSONArray data, String callbackId) {
		try 
		{
			// Starts the cache service by explicit package and class name on the DroidGap
			// activity. It needs no manager, which is why execute lets this action through before
			// the connection exists. OK means only that startService did not throw.
			Intent i = new Intent();
			      i.setClassName("com.veldatix.ucache.service", "com.veldatix.ucache.service.CacheService");
			      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			      DroidGap dc = (DroidGap) ctx;
			      dc.startService(i);

			return new PluginResult(PluginResult.Status.OK, "{}");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new PluginResult(PluginResult.Status.ERROR, "{}");
	}

	/*
	 * 获得uCache的版本号
	 * 输入：
	 * 返回：版本号
	 */	
	private PluginResult version(JSONArray data, String callbackId) {
		try 
		{
			// The manager's version string is passed through unchanged.
			String ver = manager.uCacheVersion();
			return new PluginResult(PluginResult.Status.OK, ver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new PluginResult(PluginResult.Status.ERROR, "{}");
	}	

	/*
	 * 设置任务的dispose值
	 * 输入：任务下载地址、dispose值
	 * 返回：是否成功
	 */	
	private PluginResult setDispose(JSONArray data, String callbackId) {
		try
		{
			// Expects [url, dispose]. The integer is read first, so a bad second argument fails
			// before any lookup. An unknown URL still gives OK.
			int dispose = data.getInt(1);
			String fileUrl = data.getString(0);
			LoadTaskInfo info = manager.getTaskInfoUrl(fileUrl);
			if(info!=null )
			{
				manager.setDispose(info.fileid, dispose);
			}
			
			return new PluginResult(PluginResult.Status.OK, "{}");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new PluginResult(PluginResult.Status.ERROR, "{}");
	}	

	/*
	 * 清除缓存
	 * 输入：
	 * 返回：是否成功
	 */	
	private PluginResult clearCache(JSONArray data, String callbackId) {
		try 
		{
			// Any exception from the manager turns into ERROR.
			manager.clearCache();
			return new PluginResult(PluginResult.Status.OK, "{}");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new PluginResult(PluginResult.Status.ERROR, "{}");
	}

	/*
	 * 获得文件md5
	 * 输入：文件名
	 * 返回：md5值
	 */	
	private PluginResult getMd5(JSONArray data, String callbackId) {
		try 
		{
			String fn = data.getString(0);
			String md5 = manager.getFileMd5(fn);
			// An empty string from the manager gives OK with "{}"; otherwise the digest is wrapped
			// as {"md5":"..."} exactly as the manager returned it. A null return throws on equals
			// and becomes ERROR.
			if(!md5.equals(""))
			{
				StringBuffer sb = new StringBuffer();
				sb.append("{\"md5\":\"");
				sb.append(md5);
				sb.append("\"}");
				return new PluginResult(PluginResult.Status.OK, sb.toString());
			}else
			{
				return new PluginResult(PluginResult.Status.OK, "{}");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new PluginResult(PluginResult.Status.ERROR, "{}");
	}


	/*
	 * 调用downloadmanager
	 * 输入：
	 * 返回：是否成功
	 */	
	private PluginResult downloadManager(JSONArray data, String callbackId) {
		try
		{
			
			// Opens the manager activity by explicit component; the arguments are not read.
			Intent i = new Intent();
			i.setClassName("com.veldatix.clcore", "com.veldatix.ucachemanager.uCacheManagerActivity");
			ctx.startActivity(i);


			return new PluginResult(PluginResult.Status.OK, "{}");
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return new PluginResult(PluginResult.Status.ERROR, "{}");
	}

	/*
	 * 自动开始下载并实时返回下载状态
	 * 输入：
	 * 返回：是否成功
	 */	
	private PluginResult startTaskUrl(JSONArray data, String callbackId) {
		try 
		{	
			LoadTaskInfo info;
			String fileUrl;
			String fileType;
			
			Log.d(TAG, "----------- startTaskUrl----------");
			fileUrl = data.getString(0);
			fileType = data.getString(1);
			// The save path is an optional third element. An empty path selects newTaskGetID, any
			// other value newTaskGetIDPath.
			String filepath = "";
			if(data.length()>2)
			{
				filepath = data.getString(2);
			}
			Log.d(TAG, "----------- startTaskUrl" + " fileUrl = " + fileUrl + ",,fileType=" + fileType + ",filepath=" + filepath);
			// Only task creation holds the instance lock, so concurrent start calls create tasks
			// one at a time while their polling loops below run in parallel.
			synchronized (this) {
				
				if(filepath.equals(""))
					info = manager.newTaskGetID(fileUrl, fileType);
				else
					info = manager.newTaskGetIDPath(fileUrl, fileType, filepath);
			}
			Log.d(TAG, "----------- startTaskUrl" + " EEEEEEEEEEEEEE");			
			// Set true before polling, so a closeCallBack sent before this call does not end its
			// loop.
			bCallBack = true;
			if(info!=null)
			{
				//下载正在进行中
				if(info.finished==0 && info.error==0)
				{
					manager.startTask(info.fileid);
					int fileID = info.fileid;
					
					Log.d(TAG, "---------------------- fileID = " + fileID + ",, fileUrl = " + fileUrl);
					int oldlen = 0;
					int statsbak = -1;
					int time = 0;
					// Each pass checks the close flag, then reads the task by id, once a second.
					while(true)
					{
						if(!bCallBack)
							break;

						try 
						{
							info = manager.getTaskInfo(fileID);
							if(info == null)
							{
								// time counts consecutive missing lookups and resets on every
								// successful one. After four in a row, a placeholder built from
								// the URL and type, with runStatus 20, is returned as OK.
								if(++time > 3)
								{
									info = new LoadTaskInfo(fileUrl, fileType);
									
									info.runStatus = 20;								
									Log.d(TAG, "----------------------------NULL" + "  fileID = " + fileID);
									return new PluginResult(PluginResult.Status.OK, info.toJsonString());
								}
							}
							else {

								time = 0;

								//下载完成;//暂停/停止//下载错误
								if(info.finished==1 || info.runStatus==0 || 
										(info.error==8||info.error==9) || info.error==2)
									break;
								//下载量有变化或者状态有变化，要求回调
								if((info.downloadByte-oldlen) >=100*1024 || statsbak != info.runStatus)
								{
									oldlen = info.downloadByte;
									statsbak = info.runStatus;
									PluginResult res = new PluginResult(PluginResult.Status.OK, info.toJsonString());						
									res.setKeepCallback(true);
									success(res, callbackId);
								}
							}
							
							// An exception, including an interrupt of this sleep, ends the loop
							// and returns the last snapshot.
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}			
						
					}	
				}

				// info is null here only when the loop was closed or interrupted right after a
				// missing lookup; that case answers "{}".
				return new PluginResult(PluginResult.Status.OK, info != null ? info.toJsonString() : "{}");
			}
			else
			{
				return new PluginResult(PluginResult.Status.ERROR, "{}");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new PluginResult(PluginResult.Status.ERROR, "{}");
	}
	
	/*
	 * 
	 * 关闭强制回调流
	 */	
	private PluginResult closeCallBack(JSONArray data, String callbackId) {
		// Clears the static flag. Every polling loop of either start action sees it on its next
		// pass and returns its last snapshot, while this call returns at once.
		bCallBack = false;
		return new PluginResult(PluginResult.Status.OK, "{}");
	}
	
	/*
	 * 
	 * 返回文件是否存在
	 */	
	private PluginResult isExist(JSONArray data, String callbackId) {

		try 
		{
			String fn = data.getString(0);
			
			// Checks the local path directly, without the manager. The name is escaped with
			// JSONObject.quote, and flag is the string "true" or "false", not a JSON boolean.
			File file = new File(fn);
			if(file.exists()){
				return new PluginResult(PluginResult.Status.OK, "{\"flag\":\"true\",\"filename\":"+ JSONObject.quote(fn) + "}");
			}else{
				return new PluginResult(PluginResult.Status.OK, "{\"flag\":\"false\",\"filename\":"+ JSONObject.quote(fn) + "}");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new PluginResult(PluginResult.Status.ERROR, "{}");
	}
	/*
	 * 自动开始下载并实时返回下载状态
	 * 输入：
	 * 返回：是否成功
	 */	
	private PluginResult startTaskUrl_json(JSONArray data, String callbackId) {
		try 
		{	
			LoadTaskInfo info = null;	
			String fileUrl;
		
			Log.d(TAG, "----------- startTaskUrl----------");
			
			// The first argument is an object whose entries become extras on an Intent that starts
			// the cache service by action name.
			JSONObject jsonObject = data.getJSONObject(0);
			
			Intent i = new Intent();
			i.setAction("com.veldatix.ucache.service.CacheService");

			Iterator<?> iter = jsonObject.keys();
			while(iter.hasNext())
			{
				String key = (String)iter.next();
				Log.d(TAG, "key = " + key + ",,,,, " + jsonObject.getString(key));
				// install and silence become boolean extras only when their value is the string
				// "true"; otherwise they add no extra. Every other key is passed as a string.
				if(key.equals("install") || key.equals("silence"))
				{
					if(jsonObject.getString(key).equals("true"))
					{
						i.putExtra(key,true);
					}
				}else
				{
					i.putExtra(key,jsonObject.getString(key));
				}
				
			}

			DroidGap dc = (DroidGap) ctx;
			dc.startService(i);

			//从缓存中获得
			fileUrl = jsonObject.getString("url");

			// Waits for the service to register the task, polling by URL every 50 ms. time runs
			// from 0 to 40, so at most 41 polls, about two seconds, before the call fails with
			// ERROR.
			int time = 0;
			while(info==null &&  time<=40)
			{
				Thread.sleep(50);
				info = manager.getTaskInfoUrl(fileUrl);
				time++;
			}
			
			Log.d(TAG, "----------- startTaskUrl" + " EEEEEEEEEEEEEE");		

			bCallBack = true;
		
			if(info!=null)
			{
				//下载正在进行中
				if(info.finished==0 && info.error==0)
				{
					manager.startTask(info.fileid);
					int fileID = info.fileid;
					
					int oldlen = 0;
					int statsbak = -1;
					time = 0;
					// bfrist is cleared only in the else branch. If the first poll already
					// reported through the change check, the next unchanged poll sends one extra
					// callback.
					boolean bfrist=true;
					while(true)
					{
						if(!bCallBack)
							break;

						try 
						{
							info = manager.getTaskInfo(fileID);
							if(info == null)
							{
								if(++time > 3)
								{
									// Same placeholder rule as startTaskUrl, but with an empty
									// type, since this action takes none.
									info = new LoadTaskInfo(fileUrl, "");
									
									info.runStatus = 20;								
									Log.d(TAG, "----------------------------NULL------------------------" + " fileID = " + fileID);
									return new PluginResult(PluginResult.Status.OK, info.toJsonString());
								}
							}
							else {

								time = 0;

								//下载完成;//暂停/停止//下载错误
								if(info.finished==1 || info.runStatus==0 || 
										(info.error==8||info.error==9) || info.error==2)
									break;
								//下载量有变化或者状态有变化，要求回调
								if((info.downloadByte-oldlen) >=100*1024 || statsbak != info.runStatus)
								{
									oldlen = info.downloadByte;
									statsbak = info.runStatus;
									PluginResult res = new PluginResult(PluginResult.Status.OK, info.toJsonString());						
									res.setKeepCallback(true);
									success(res, callbackId);
									Log.d(TAG, "----------------------------NULL------------------------");
								}
								else if (bfrist)
								{
									PluginResult res = new PluginResult(PluginResult.Status.OK, info.toJsonString());						
									res.setKeepCallback(true);
									success(res, callbackId);
									bfrist = false;
								}
							}
							
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}			
						
					}	
					Log.d(TAG, "ffffffffffeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee" );	
				}

				// As in startTaskUrl, info is null only when the loop was closed or interrupted
				// right after a missing lookup.
				return new PluginResult(PluginResult.Status.OK, info != null ? info.toJsonString() : "{}");
			}
			else
			{
				return new PluginResult(PluginResult.Status.ERROR, "{}");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new PluginResult(PluginResult.Status.ERROR, "{}");
	}

}
