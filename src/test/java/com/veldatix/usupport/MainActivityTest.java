/*
 * Drives MainActivity through Robolectric, starting it from the package's launch intent. Tests
 * exercise it through the JsUtil object registered on its WebView under the name "JsUtil", calling
 * it the way the page would. Outcomes are read from shadows: the last URL the WebView loaded, the
 * latest dialog or toast, and the next activity the activity started. Covered are the start page
 * and screen-on flag, back and quit handling, page info and key-value state, and network-change
 * and back callbacks. Also covered are how the WebViewClient routes links and how the
 * WebChromeClient handles the database quota and network images.
 */
package com.veldatix.usupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;
	private WebView view;
	private JsUtil js;

	@Before
	public void start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.veldatix.usupport");
		// setup runs the activity through create, start, resume and visible, so appView and the
		// bridge exist before each test.
		activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		view = activity.appView;
		// The bridge is the object added with addJavascriptInterface under "JsUtil", read back
		// from the WebView shadow.
		js = (JsUtil) shadowOf(view).getJavascriptInterface("JsUtil");
	}

	@Test
	public void startOpensHomePageWithBridgeAndScreenOn() {
		assertEquals("file:///android_asset/index-android.html", shadowOf(view).getLastLoadedUrl());
		assertTrue(js != null);
		// FLAG_KEEP_SCREEN_ON must be among the window's flags after start.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void backOnHomeAsksToQuitAndOkFinishes() {
		// On the home page back does not navigate; it shows a quit dialog with the app's title and
		// a question.
		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗？", shadowOf(dialog).getMessage().toString());
		assertEquals("优支持", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work queued by the click, after which the activity is
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backElsewhereReturnsHomeAndPageCallbackTakesBack() {
		// pushEntryToHistory fakes a two-page history, home then other.html, so back is pressed on
		// a non-home page.
		js.loadUrl("http://127.0.0.1/other.html");
		shadowOf(view).pushEntryToHistory("file:///android_asset/index-android.html");
		shadowOf(view).pushEntryToHistory("http://127.0.0.1/other.html");
		activity.onBackPressed();
		// Away from home, back loads Config.getHostUrl() directly and shows no dialog.
		assertEquals(Config.getHostUrl(), shadowOf(view).getLastLoadedUrl());
		assertNull(ShadowDialog.getLatestDialog());

		// Once the page registers a back callback, back runs it as javascript:onBack() instead.
		js.setBackKeyCallBack("onBack");
		activity.onBackPressed();
		assertEquals("javascript:onBack()", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void quitAskAndQuit() {
		js.quitAsk();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		js.quit();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pageInfo() throws Exception {
		// getVersion, versionNow and versionName all return the same version name, while
		// versionCode is the integer code.
		assertEquals("2.5.4", js.getVersion());
		assertEquals("2.5.4", js.versionNow());
		assertEquals("2.5.4", js.versionName());
		assertEquals(2504, js.versionCode());
		JSONObject size = new JSONObject(js.screenSize());
		assertTrue(size.getInt("width") > 0 && size.getInt("height") > 0);
		// machineMode upper-cases Build.MODEL, while machine_info keeps it unchanged under
		// "machine_type".
		assertEquals(Build.MODEL.toUpperCase(), js.machineMode());
		JSONObject machine = new JSONObject(js.machine_info());
		assertEquals(Build.MODEL, machine.getString("machine_type"));
		assertTrue(js.isNetConnect());
		assertTrue(js.getExternalStorageDirectory().length() > 0);
		js.debugLog("x");
		js.Toast("你好");
		// The toast is shown through main-looper work, so the looper is idled before the toast is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageStateAndNavigation() {
		js.setValueOfKey("k", "v");
		assertEquals("v", js.getValueOfKey("k"));
		// A key that was never set reads back as an empty string, not null.
		assertEquals("", js.getValueOfKey("missing"));
		js.loadUrl("");
		// An empty URL falls back to the host URL.
		assertEquals(Config.getHostUrl(), shadowOf(view).getLastLoadedUrl());
		js.loadUrl("http://127.0.0.1/a.html");
		assertEquals("http://127.0.0.1/a.html", shadowOf(view).getLastLoadedUrl());

		js.openNetSet();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		// With no network callback registered, a change loads nothing, so the last URL stays
		// a.html.
		network(NetworkInfo.State.DISCONNECTED);
		assertEquals("http://127.0.0.1/a.html", shadowOf(view).getLastLoadedUrl());
		js.setNetStateChange("onNet");
		network(NetworkInfo.State.DISCONNECTED);
		// The callback receives '0' for disconnected and '1' for connected, in the form
		// javascript:onNet( 'x').
		assertEquals("javascript:onNet( '0')", shadowOf(view).getLastLoadedUrl());
		network(NetworkInfo.State.CONNECTED);
		assertEquals("javascript:onNet( '1')", shadowOf(view).getLastLoadedUrl());
		// The Java string a\'b<newline>c reaches the page as 'a\\\'b\nc': each backslash is
		// doubled, the quote is backslashed and the newline is written as \n, so the argument
		// stays one JavaScript string literal.
		activity.execCallBack("onNet", "a\\'b\nc");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:onNet( 'a\\\\\\'b\\nc')", shadowOf(view).getLastLoadedUrl());
	}

	/**
	 * Sets every NetworkInfo to the given state, sends CONNECTIVITY_ACTION, then idles the main
	 * looper so the activity's receiver runs before the test reads the WebView.
	 */
	private void network(NetworkInfo.State state) {
		for (NetworkInfo info : activity.getSystemService(ConnectivityManager.class).getAllNetworkInfo())
			shadowOf(info).setConnectionStatus(state);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void linksInThePage() {
		WebViewClient client = shadowOf(view).getWebViewClient();
		// An .apk link is taken over but starts no activity.
		assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/app.apk"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		assertTrue(client.shouldOverrideUrlLoading(view, "video://local/sdcard/a.mp4"));
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals("file:///sdcard/a.mp4", video.getDataString());
		assertEquals("video/*", video.getType());
		assertTrue(client.shouldOverrideUrlLoading(view, "video://web/127.0.0.1/b.mp4"));
		assertEquals("http://127.0.0.1/b.mp4", shadowOf(activity).getNextStartedActivity().getDataString());

		assertTrue(client.shouldOverrideUrlLoading(view, "abc://open"));
		assertEquals("abc://open", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(view, "nlsp://play"));
		assertEquals("air://play", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(view, "ivideo://v1"));
		assertEquals("ivideo://v1", shadowOf(activity).getNextStartedActivity().getDataString());

		assertTrue(client.shouldOverrideUrlLoading(view, "http://e.school-portal.example/next.html"));
		assertEquals("http://e.school-portal.example/next.html", shadowOf(view).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/next.html"));
		assertEquals("http://e.school-portal.example/next.html", shadowOf(view).getLastLoadedUrl());
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/next.html", browser.getDataString());
		// https links return false, so the WebView loads them itself.
		assertFalse(client.shouldOverrideUrlLoading(view, "https://127.0.0.1/x.html"));

		// With checkActivities on, startActivity throws ActivityNotFoundException when nothing
		// matches; these links are still reported as handled, so the activity copes with a missing
		// handler.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(view, "abc://open"));
		assertTrue(client.shouldOverrideUrlLoading(view, "video://local/sdcard/a.mp4"));
	}

	@Test
	public void databaseQuotaRaisedAndImagesReEnabled() {
		final long[] quota = new long[1];
		// Called with a current quota of 0 and an estimated size of 10; the activity answers with
		// 100 MiB.
		shadowOf(view).getWebChromeClient().onExceededDatabaseQuota("u", "db", 0, 10, 0,
				new WebStorage.QuotaUpdater() {
					public void updateQuota(long q) {
						quota[0] = quota[0] == 0 ? q : quota[0]; // a one-shot callback: the first answer counts
					}
				});
		assertEquals(100L * 1024 * 1024, quota[0]);
		// With blockLoadingNetworkImage set, reaching 100% progress lifts the WebView's block on
		// network images.
		activity.blockLoadingNetworkImage = true;
		view.getSettings().setBlockNetworkImage(true);
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		assertFalse(view.getSettings().getBlockNetworkImage());
	}
}
