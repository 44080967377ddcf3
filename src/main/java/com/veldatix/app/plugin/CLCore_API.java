/*
 * Bridges JavaScript calls to a bound Android service. "init" binds the service and waits for it
 * to connect. "call_API" passes a version, name and parameter string to the service's publicAPI
 * and reports the returned string through the callback. The connection object and the service
 * interface field are shared between the binding callbacks and the request methods, so the waiting
 * loops end on what the callbacks write. call_API binds again whenever no interface is held, and
 * onDestroy unbinds whatever connection was made.
 */
package com.veldatix.app.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.veldatix.app.CLActivity;
import com.veldatix.ubus.api.IVeldatixAPIService;
import com.phonegap.api.Plugin;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class CLCore_API extends Plugin {
	private CordovaInterface  context;
	   @Override
	    public void setContext(CordovaInterface ctx) {
	        super.setContext(ctx);
	        context = ctx;
	     	if (context instanceof CLActivity) {
	     		android.util.Log.e("", "right");
	     	 
	       	}
	        
	    }
	 

	 	/**
	 	 * Holds the callback id of the request that started the bind, so the connect event can
	 	 * report success to that caller. The flag is volatile so the busy-wait loops on the
	 	 * request thread see the callback's write.
	 	 */
	 	public class PlatformAPIServiceConnection implements ServiceConnection {
	 		private String mcallbackId ;
	        public volatile boolean onServiceConnected = false;
	        public PlatformAPIServiceConnection(String callbackId){
	        	mcallbackId = callbackId;
	        	onServiceConnected = false;
	        	
	        }
	        @Override
	        public void onServiceConnected(ComponentName name, IBinder service) {
	            //获得服务访问接口
	            VeldatixAPI = IVeldatixAPIService.Stub.asInterface(service);
	            Log.d("XXX", "VeldatixAPI=" + VeldatixAPI);
	            PluginResult mPlugin;
				// Success for "init" is reported here from the connect callback, not from
				// Init_CLCore_API's return value.
				mPlugin = new PluginResult(PluginResult.Status.OK, "Service bind is success,connection");
				mPlugin.setKeepCallback(false);
				success(mPlugin, mcallbackId);
				// Set only after the interface field is filled and success is sent, so a waiting
				// loop that ends on this flag finds VeldatixAPI set.
				onServiceConnected = true;
	        }
	        @Override
	        public void onServiceDisconnected(ComponentName name) {
	            // With the interface cleared, the next call_API binds again before calling the
	            // service.
	            VeldatixAPI = null;
	            Log.d("XXX", "VeldatixAPI=" + VeldatixAPI);
	        }
	        
	    }
	
	//Service服务conn对象
        PlatformAPIServiceConnection conn;
        IVeldatixAPIService VeldatixAPI;
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		//检查请求是否有效
		PluginResult.Status status = PluginResult.Status.OK;
	  
		// Both known actions return null and deliver their outcome through success or error; any
		// other action gets INVALID_ACTION with "{}".
		if (action.equals("init")) {
			return Init_CLCore_API(args, callbackId);
		}
		else if (action.equals("call_API")) {
			return call_CLCore_API(args, callbackId);
		}
		else {
			status = PluginResult.Status.INVALID_ACTION;
		}
		return new PluginResult(status, "{}");
	}
	
	
	/**
	 * Binds, then spins until either the connect callback or a 5000 ms timer sets the flag, which
	 * blocks the calling thread for up to five seconds. If the interface is still null afterwards,
	 * an error goes to callbackId; otherwise the callback has already reported success.
	 */
	public PluginResult Init_CLCore_API(JSONArray args, String callbackId) {
		PluginResult mPlugin;
		//获得conn对象
        conn = new PlatformAPIServiceConnection(callbackId); 
        Intent service = new Intent("com.veldatix.ubus.ubusService");
        //调用bindService()方法，绑定连接Service
        ((Context) ctx).bindService(service, conn, Context.BIND_AUTO_CREATE);

    	// The timer is the only thing that bounds the wait below; if the service never connects,
    	// its task sets the flag and ends the loop.
    	Timer timer = new Timer();  		
		timer.schedule(new TimerTask() {  
		        public void run() {  
		        	conn.onServiceConnected = true;
		        }  
		}, 5000);  
		
		  // 等待5秒后结束等待
		  while (!conn.onServiceConnected);
		// Drops the pending timer task once the wait has ended.
		timer.cancel();

 		if (VeldatixAPI == null) {	// 绑定成功时回调里已报告成功
   		mPlugin = new PluginResult(PluginResult.Status.ERROR, "Service bind is error,no connection");
		mPlugin.setKeepCallback(false);
		error(mPlugin, callbackId);
 		}
				
		return null;
	}
	
	
	
	/**
	 * Expects args as [version, name, parameters], read as strings; a missing index raises
	 * JSONException, which is reported as an error named "JSONException".
	 */
	public PluginResult call_CLCore_API(JSONArray args, String callbackId) {
			    try {
						 String api_version = args.getString(0);
						 String api_name = args.getString(1);
						 String paras = args.getString(2);
						 PluginResult  mPlugin;
				try{

						 if (VeldatixAPI == null) {
						 // A connection made here carries a null callback id, so its own success
						 // report is not tied to this request; this call's result is reported
						 // below on callbackId.
						 if (conn == null) conn = new PlatformAPIServiceConnection(null);	// 未调用过init
						 // Reset so the wait below ends on this bind's connection, not on a flag
						 // left set by an earlier one.
						 conn.onServiceConnected = false;
					        Intent service = new Intent("com.veldatix.ubus.ubusService");
					        ((Context) ctx).bindService(service, conn, Context.BIND_AUTO_CREATE);
					        
					        // 等待服务连接回调，最多5秒
					        long end = System.currentTimeMillis() + 5000;
					        while (!conn.onServiceConnected && System.currentTimeMillis() < end);
					        // The wait above stops 5000 ms after it starts even without a
					        // connection; the interface is then still null, so an error is
					        // reported.
					        if (VeldatixAPI == null) {
					        	mPlugin = new PluginResult(PluginResult.Status.ERROR, "Service bind is error,no connection");
					        	mPlugin.setKeepCallback(false);
					        	error(mPlugin, callbackId);
					        	return null;
					        }
						 }
 
							// The service's returned string is passed on unchanged as the OK
							// message.
							String str = VeldatixAPI.publicAPI(api_version,api_name, paras);
							mPlugin = new PluginResult(PluginResult.Status.OK, str);
							mPlugin.setKeepCallback(false);
							success(mPlugin, callbackId);

	 
					    } catch (RemoteException e) {
		   					
		   		   			  
					    	// A failure of the remote call becomes an error result with the
					    	// message "RemoteException".
					    	mPlugin = new PluginResult(PluginResult.Status.ERROR, "RemoteException");
		   		   			mPlugin.setKeepCallback(false);
		   		   		error(mPlugin, callbackId);
			   			
					        e.printStackTrace();

					    }
	 
	 
	 
			    } catch (JSONException e) {
				PluginResult mPlugin = new PluginResult(PluginResult.Status.ERROR, "JSONException");
				mPlugin.setKeepCallback(false);
				error(mPlugin, callbackId);
				
				e.printStackTrace();
			}
				return null;
		}
	 
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds only if init or call_API created a connection.
		if(conn !=null){
			((Context) ctx).unbindService(conn);
			VeldatixAPI = null;
		      Log.d("XXX", "VeldatixAPI=" + VeldatixAPI);
		}

		
		
	}
	 

	@Override
	public void onPause(boolean multitasking) {
		super.onPause(multitasking);

     
		 
	}
	
	@Override
	public void onResume(boolean multitasking) {
		super.onResume(multitasking);
	}
	

}
