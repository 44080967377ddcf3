/*
 * Exposes the static Tts methods to JavaScript. execute looks up the action name in the function
 * table, and the matching position becomes the id that execfun switches on. Only ids 0 to 3 (init,
 * uninit, speak, stop) have handlers. The other names pass the lookup but fall to the default
 * branch and return INVALID_ACTION. Each handler answers synchronously: OK when no exception is
 * thrown, and ERROR with "{}" otherwise.
 */
package com.veldatix.app.plugin.tts;

import static org.apache.cordova.api.PluginResult.Status.ERROR;
import static org.apache.cordova.api.PluginResult.Status.INVALID_ACTION;
import static org.apache.cordova.api.PluginResult.Status.OK;

import android.util.Log;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.apache.cordova.DroidGap;
import org.apache.cordova.api.CordovaInterface;
import org.json.JSONArray;

public class TtsPlugin extends Plugin {
	private static final String TAG = "TtsPlugin"; // 插件的标签，便于记录日志

	private DroidGap content = null;
	private TtsPlugin instance = null;

	@Override
	public void setContext(CordovaInterface ctx) {
		super.setContext(ctx);
		content = (DroidGap) ctx;
		instance = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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

	// API命令
	private static final int TTS_INIT = 0;
	/**
	 * Each id must equal the index of its name in function[], because execute passes the matched
	 * index straight to execfun; for example "TtsSpeak" sits at index 2, matching TTS_SPEAK.
	 */
	private static final int TTS_UNINIT = 1;
	private static final int TTS_SPEAK = 2;
	private static final int TTS_STOP = 3;
	private static final int APP_START = 4;
	private static final int APP_STOP = 5;
	private static final int APP_SEND = 6;
	private static final int APP_SET = 7;
	private static final int APP_CLASS = 8;
	private static final int LOCK = 9;
	private static final int UNLOCK = 10;
	// 可被调用的函数名称
	private static final String function[] = { "TtsInit", "TtsUninit", "TtsSpeak", "TtsStop",
			"startAppStart", "stopAppStart", "sendData", "setCallback",
			"setClassInfo", "lockscreen", "unlockscreen" };

	/**
	 * 执行JS中发出的动作以及请求参数
	 * 
	 * @param action
	 *            是想要执行的动作
	 * @param args
	 *            是执行动作的参数
	 * @param callbackId
	 *            JS中为此调用提供的回调函数ID
	 */
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		Log.d(TAG, "start action = " + action);
		// A case-sensitive linear search; a name not in the table falls through to INVALID_ACTION
		// with "{}".
		for (int i = 0; i < function.length; ++i) {
			if (function[i].equals(action)) {
				return execfun(i, args, callbackId);
			}
		}
		return new PluginResult(INVALID_ACTION, "{}");
	}

	/**
	 * 通过函数ID调用相应的函数
	 * 
	 * @param funid
	 *            调用函数的名称对应的ID
	 * @param args
	 *            函数参数
	 * @param callbackId
	 *            回调函数ID
	 * @return 调用结果
	 */
	private PluginResult execfun(int funid, JSONArray args, String callbackId) {
		switch (funid) {
		case TTS_INIT:
			return ttsInit(args, callbackId);
		case TTS_UNINIT:
			return ttsUninit(args, callbackId);
		case TTS_SPEAK:
			return ttsSpeak(args, callbackId);
		case TTS_STOP:
			return ttsStop(args, callbackId);
		default:
			// Ids 4 to 10 end here; for example "sendData" matches index 6, which has no case, so
			// it gets INVALID_ACTION with no message.
			return new PluginResult(INVALID_ACTION);
		}
	}

	private PluginResult ttsInit(JSONArray args, String callbackId) {
		try {
			// The int returned by the Tts call is not inspected, so OK is reported whenever no
			// exception is thrown.
			Tts.TtsInit();
			return new PluginResult(OK);
		} catch (Exception ex) {
			ex.printStackTrace();
			return new PluginResult(ERROR, "{}");
		}
	}

	private PluginResult ttsUninit(JSONArray args, String callbackId) {
		try {
			Tts.TtsUninit();
			return new PluginResult(OK);
		} catch (Exception ex) {
			ex.printStackTrace();
			return new PluginResult(ERROR, "{}");
		}
	}

	private PluginResult ttsSpeak(JSONArray args, String callbackId) {
		try {
			// The text is taken from args index 0; a missing index throws JSONException, which the
			// catch turns into ERROR.
			String text = args.getString(0);
			Tts.TtsSpeak(text);
			return new PluginResult(OK);
		} catch (Exception ex) {
			ex.printStackTrace();
			return new PluginResult(ERROR, "{}");
		}
	}

	private PluginResult ttsStop(JSONArray args, String callbackId) {
		try {
			Tts.TtsStop();
			return new PluginResult(OK);
		} catch (Exception ex) {
			ex.printStackTrace();
			return new PluginResult(ERROR, "{}");
		}
	}
}
