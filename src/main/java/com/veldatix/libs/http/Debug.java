/*
 * Writes Android log lines under one tag, each prefixed with the simple class and method name of
 * whoever called the logging method.
 */
package com.veldatix.libs.http;

import android.util.Log;

/**
 * Debug logging. The forms without a message name the calling method.
 */
public class Debug {
	private static final String TAG = "veldatix";

	private static String caller() {
		// Index 0 is caller() itself and 1 the public logging method, so 2 is the method that
		// called Debug; this holds only while caller() is invoked straight from those methods.
		StackTraceElement e = new Throwable().getStackTrace()[2];
		return e.getClassName().substring(e.getClassName().lastIndexOf('.') + 1) + "." + e.getMethodName() + "()";
	}

	public static void i() {
		Log.i(TAG, caller());
	}

	public static void i(String msg) {
		Log.i(TAG, caller() + " " + msg);
	}

	public static void d(String msg) {
		Log.d(TAG, caller() + " " + msg);
	}

	public static void e() {
		Log.e(TAG, caller());
	}

	public static void e(String msg) {
		Log.e(TAG, caller() + " " + msg);
	}
}
