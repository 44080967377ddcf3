// Stand-in for Cordova 1.x's DroidGap: the activity that hosts the page in a WebView, loads the
// plugins listed in res/xml/plugins.xml and carries the page's plugin calls to them and back.
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.phonegap.api.Plugin;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

public class DroidGap extends Activity implements CordovaInterface {
	private static final String TAG = "DroidGap";

	public WebView appView;
	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	private Integer backgroundColor;
	private boolean keepRunning = true;

	public void init() {
		init(new WebView(this), new CordovaWebViewClient(this), new CordovaChromeClient(this));
	}

	public void init(WebView webView, WebViewClient webViewClient, WebChromeClient webChromeClient) {
		appView = webView;
		appView.getSettings().setJavaScriptEnabled(true);
		appView.setWebViewClient(webViewClient);
		appView.setWebChromeClient(webChromeClient);
		if (backgroundColor != null) {
			appView.setBackgroundColor(backgroundColor);
		}
		setContentView(appView);
		loadPlugins();
	}

	private void loadPlugins() {
		int id = getResources().getIdentifier("plugins", "xml", getPackageName());
		if (id == 0) {
			return;
		}
		try {
			XmlResourceParser xml = getResources().getXml(id);
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
					String name = xml.getAttributeValue(null, "name");
					Plugin plugin = (Plugin) Class.forName(xml.getAttributeValue(null, "value"))
							.getDeclaredConstructor().newInstance();
					plugin.setContext(this);
					plugins.put(name, plugin);
				}
			}
			xml.close();
		} catch (Exception e) {
			Log.e(TAG, "loading plugins", e);
		}
	}

	Collection<Plugin> getPlugins() {
		return plugins.values();
	}

	/** Runs one call of the page on a background thread and sends its result back to the page. */
	void execPlugin(final String service, final String action, final String callbackId, final String args) {
		new Thread(new Runnable() {
			public void run() {
				Plugin plugin = plugins.get(service);
				PluginResult result;
				try {
					result = plugin == null
							? new PluginResult(PluginResult.Status.INVALID_ACTION, "Class not found: " + service)
							: plugin.execute(action, new JSONArray(args), callbackId);
				} catch (Exception e) {
					result = new PluginResult(PluginResult.Status.ERROR, String.valueOf(e));
				}
				if (result != null) {
					sendJavascript(result.getStatus() == PluginResult.Status.OK
							? result.toSuccessCallbackString(callbackId)
							: result.toErrorCallbackString(callbackId));
				}
			}
		}).start();
	}

	public void sendJavascript(final String js) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (appView != null) {
					appView.loadUrl("javascript:" + js);
				}
			}
		});
	}

	public void loadUrl(String url) {
		appView.loadUrl(url);
	}

	public void setIntegerProperty(String name, int value) {
		if ("backgroundColor".equals(name)) {
			backgroundColor = value;
			if (appView != null) {
				appView.setBackgroundColor(value);
			}
		}
	}

	public void setBooleanProperty(String name, boolean value) {
		if ("keepRunning".equals(name)) {
			keepRunning = value;
		}
	}

	public void endActivity() {
		finish();
	}

	public Context getContext() {
		return this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (Plugin plugin : plugins.values()) {
			plugin.onPause(keepRunning);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (Plugin plugin : plugins.values()) {
			plugin.onResume(keepRunning);
		}
	}

	@Override
	public void onDestroy() {
		for (Plugin plugin : plugins.values()) {
			plugin.onDestroy();
		}
		super.onDestroy();
	}
}
