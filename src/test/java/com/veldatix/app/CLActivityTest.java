package com.veldatix.app;

import static com.veldatix.PageBridge.await;
import static com.veldatix.PageBridge.call;
import static com.veldatix.PageBridge.message;
import static com.veldatix.PageBridge.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.webkit.WebView;

import com.veldatix.app.plugin.CLAppTools;

import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CLActivityTest {
	/**
	 * Kept so that a test can deliver a new intent through the activity's lifecycle.
	 */
	private ActivityController<CLExample.ExampleApp> controller;
	private CLExample.ExampleApp app;
	private WebView view;

	@Before
	public void start() {
		// Registered before the activity is built, because CLActivity binds the platform service
		// during setup.
		CLExample.registerPlatformService();
		controller = Robolectric.buildActivity(CLExample.ExampleApp.class, new Intent().putExtra("para", "a b&c")).setup();
		app = controller.get();
		view = app.appView;
	}

	@Test
	public void loadUrlCarriesLaunchParaAndNewIntentReloads() {
		// The para extra is form-encoded into the query: the space becomes + and & becomes %26, so
		// it cannot split the query.
		assertEquals("file:///android_asset/index.html?para=a+b%26c", shadowOf(view).getLastLoadedUrl());
		controller.newIntent(new Intent().putExtra("para", "页"));
		// A new intent reloads the page with its own para; the single Chinese character is three
		// UTF-8 bytes, hence three percent escapes.
		assertEquals("file:///android_asset/index.html?para=%E9%A1%B5", shadowOf(view).getLastLoadedUrl());
		// With an empty para, the explicit url loads unchanged and no query is added.
		app.setIntent(new Intent().putExtra("para", ""));
		app.load_url("file:///android_asset/other.html");
		assertEquals("file:///android_asset/other.html", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void upgradeThroughPlatformService() throws Exception {
		// Three seconds of main-looper time let the startup upgrade check run, and it stores
		// today's day of the month under "day" in the UPGRADE preferences.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(new Date().getDate(), app.getSharedPreferences("UPGRADE", 0).getInt("day", 0));
		app.checkUpgrade();
		assertEquals("应用已经是最新版本", ShadowToast.getTextOfLatestToast());

		// A connectivity broadcast carrying a disconnected Wi-Fi NetworkInfo marks the network as
		// down, so the next check fails with the network-error toast.
		Intent down = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						false, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(down);
		shadowOf(Looper.getMainLooper()).idle();
		app.checkUpgrade();
		assertEquals("检查更新失败，请检查网络连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void platformBroadcastsReachPageCallbacks() throws Exception {
		// Plugin calls finish asynchronously, so until waits for the static callback fields of
		// CLActivity to hold all three names.
		call(app, "CLAppTools", "set_userinfochangcallback", "onUser()");
		call(app, "CLAppTools", "set_cpkInstalledcallback", "onCpk");
		call(app, "CLAppTools", "set_iComUninstallcallback", "onUninstall");
		until(() -> "onUninstall".equals(CLActivity.icomUninstall_callback) && "onCpk".equals(CLActivity.cpkInstalled_callback)
				&& "onUser()".equals(CLActivity.userinfochange_callback), 5000);

		app.sendBroadcast(new Intent("com.veldatix.clcore.userinfo_changed"));
		shadowOf(Looper.getMainLooper()).idle();
		// The user-info callback is used exactly as registered, so "onUser()" loads as
		// javascript:onUser().
		assertEquals("javascript:onUser()", shadowOf(view).getLastLoadedUrl());
		app.sendBroadcast(new Intent("com.veldatix.clcore.cpkinstall_done").putExtra("result", true)
				.putExtra("type", "cpk").putExtra("packagename", "com.example.book").putExtra("file", "/sdcard/b.cpk"));
		shadowOf(Looper.getMainLooper()).idle();
		String url = shadowOf(view).getLastLoadedUrl();
		// The install callback receives the broadcast's extras as one JSON object argument.
		assertTrue(url, url.startsWith("javascript:onCpk({") && url.contains("\"result\":true")
				&& url.contains("\"packagename\":\"com.example.book\""));
		app.sendBroadcast(new Intent("com.veldatix.clcore.icomuninstall").putExtra("packagename", "com.example.'x"));
		shadowOf(Looper.getMainLooper()).idle();
		// The package name is passed as a JSON string literal, so its single quote stays inside
		// double quotes.
		assertEquals("javascript:onUninstall(\"com.example.'x\")", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void appToolsToastExitAndUnknownAction() throws Exception {
		// A second argument of 1 asks for a centered toast, which is checked through its gravity.
		call(app, "CLAppTools", "toast", "居中", 1);
		until(() -> "居中".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
		String id = call(app, "CLAppTools", "nothing");
		// An unknown action fails through callbackError with status 2.
		assertTrue(await(view, 5000, id).startsWith("javascript:cordova.callbackError('" + id + "',{status:2,"));
		call(app, "CLAppTools", "exit");
		until(app::isFinishing, 5000);
	}

	@Test
	public void appToolsOpenApps() throws Exception {
		// Opening this app's own package starts its main activity, with the second argument passed
		// as the para extra.
		String id = call(app, "CLAppTools", "open_app_by_packagename", app.getPackageName(), "p1");
		assertTrue(await(view, 5000, id).contains("callbackSuccess"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.veldatix.usupport.MainActivity", started.getComponent().getClassName());
		assertEquals("p1", started.getStringExtra("para"));

		// Each open action that cannot resolve a target answers with the message "Not found".
		id = call(app, "CLAppTools", "open_app_by_packagename", "com.example.none", "");
		assertTrue(await(view, 5000, id).contains("message:\"Not found\""));
		id = call(app, "CLAppTools", "open_clapp_by_appname", "无此应用", "");
		assertTrue(await(view, 5000, id).contains("message:\"Not found\""));
		id = call(app, "CLAppTools", "open_flash", true, "file:///sdcard/a.swf");
		assertTrue(await(view, 5000, id).contains("message:\"Not found\""));

		id = call(app, "CLAppTools", "open_app_by_mimetype_filepath", "application/pdf", "file:///sdcard/a.pdf", "1");
		assertTrue(await(view, 5000, id).contains("message:\"Not found\""));
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new android.content.pm.ActivityInfo();
		viewer.activityInfo.packageName = "com.example.viewer";
		viewer.activityInfo.name = "com.example.viewer.View";
		// Once a viewer resolves ACTION_VIEW for that uri and type, the same call succeeds and
		// starts the view intent.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/a.pdf"), "application/pdf"), viewer);
		id = call(app, "CLAppTools", "open_app_by_mimetype_filepath", "application/pdf", "file:///sdcard/a.pdf", "1");
		assertTrue(await(view, 5000, id).contains("callbackSuccess"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void schemeLinksBecomeIntents() {
		// Each of these schemes is taken over by the WebViewClient and started as an intent whose
		// data is the url; http stays inside the WebView.
		for (String url : new String[] {"abc://a", "nwf://b", "ani://c", "ivideo://d", "kw://e"}) {
			assertTrue(url, shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
			assertEquals(url, shadowOf(app).getNextStartedActivity().getDataString());
		}
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1/"));
		// checkActivities makes starting an unresolvable intent throw; the link is still reported
		// as handled, so that failure is caught before it reaches the WebView.
		shadowOf(app.getApplication()).checkActivities(true);
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "kw://e"));
	}

	@Test
	public void isRunnigFindsOwnProcess() {
		CLAppTools tools = new CLAppTools();
		tools.setContext(app);
		// The test process counts as running under the app's own package name, and an unknown
		// package does not.
		assertTrue(tools.isRunnig(app.getPackageName()));
		assertFalse(tools.isRunnig("com.example.none"));
	}

	@Test
	public void coreApiBindsAndCallsPlatformService() throws Exception {
		String id = call(app, "CLCore_API", "init");
		// init must report a successful bind for its callback id.
		assertTrue(await(view, 10000, id).contains("Service bind is success"));
		// This stays true only if a callbackError for the same id turns up within one second of
		// the success.
		boolean errorToo = true;
		try {
			await(view, 1000, id, "callbackError");
		} catch (AssertionError none) {
			errorToo = false;
		}
		assertFalse("a bound init reports no error", errorToo);
		id = call(app, "CLCore_API", "call_API", "2", "user.info", "{}");
		String url = await(view, 10000, id);
		// call_API's reply is a JSON string holding the api name and version, escaped once more
		// inside the callback's message.
		assertTrue(url, url.contains("callbackSuccess") && url.contains("\\\"api\\\":\\\"user.info\\\"")
				&& url.contains("\\\"version\\\":\\\"2\\\""));
	}

	@Test
	public void coreApiCallWithoutInitOrServiceReportsNoConnection() throws Exception {
		// With the service action unbindable, call_API made without init answers through
		// callbackError with the no-connection message.
		shadowOf(app.getApplication()).declareActionUnbindable("com.veldatix.ubus.ubusService");
		String id = call(app, "CLCore_API", "call_API", "2", "user.info", "{}");
		assertEquals("Service bind is error,no connection", message(await(view, 10000, id, "callbackError")));
	}
}
