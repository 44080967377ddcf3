package com.veldatix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.apache.cordova.DroidGap;
import org.json.JSONArray;
import org.robolectric.shadows.ShadowLooper;

/** The page's side of the Cordova bridge, for tests: plugin calls and the JavaScript that comes back. */
public class PageBridge {
	private static int nextId;

	/** Calls a plugin as the page does, through the chrome client's prompt; returns the callback id. */
	public static String call(DroidGap activity, String service, String action, Object... args) {
		String id = service + (++nextId);
		WebView view = activity.appView;
		String gap = "gap:" + new JSONArray().put(service).put(action).put(id).put(true);
		shadowOf(view).getWebChromeClient().onJsPrompt(view, "file:///android_asset/index.html",
				new JSONArray(java.util.Arrays.asList(args)).toString(), gap, new JsPromptResult(r -> { }));
		return id;
	}

	/** Runs the main looper until the view loads a url that contains every part, and returns it. */
	public static String await(WebView view, long timeoutMs, String... parts) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long deadline = System.currentTimeMillis() + timeoutMs;
		String last = shadowOf(view).getLastLoadedUrl();
		while (System.currentTimeMillis() < deadline) {
			if (looper.isIdle()) {
				Thread.sleep(10);
				continue;
			}
			looper.runOneTask();
			String url = shadowOf(view).getLastLoadedUrl();
			if (url != null && !url.equals(last)) {
				last = url;
				boolean all = true;
				for (String part : parts) {
					all &= url.contains(part);
				}
				if (all) {
					return url;
				}
			}
		}
		throw new AssertionError("no url with " + java.util.Arrays.toString(parts) + "; last: " + last);
	}

	/** Runs the main looper until the condition holds. */
	public static void until(java.util.function.BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The message of a callback's result, as the page's callback receives it. */
	public static String message(String callbackJs) throws org.json.JSONException {
		int from = callbackJs.indexOf(",message:") + ",message:".length();
		return (String) new org.json.JSONTokener(callbackJs.substring(from, callbackJs.lastIndexOf(",keepCallback:")))
				.nextValue();
	}
}
