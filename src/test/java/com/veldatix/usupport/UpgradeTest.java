package com.veldatix.usupport;

import static com.veldatix.PageBridge.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	private MainActivity activity;
	private JsUtil js;
	private File apk;

	@Before
	public void start() throws Exception {
		server = UpdateServer.start(folder.getRoot(), 0);
		Config.sUpdateHost = "127.0.0.1:" + server.getAddress().getPort();
		apk = new File(folder.getRoot(), "usupport-2.6.0.apk");
		Files.write(apk.toPath(), new byte[300 * 1024]);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		js = (JsUtil) shadowOf(activity.appView).getJavascriptInterface("JsUtil");
	}

	@After
	public void stop() {
		Config.sUpdateHost = null;
		server.stop(0);
	}

	private void catalogue(int version) throws Exception {
		Files.write(new File(folder.getRoot(), "catalogue.tsv").toPath(),
				("com.veldatix.usupport\t" + version + "\t2.6.0\tusupport-2.6.0.apk\t修复扫描问题\\n提升速度\n")
						.getBytes(StandardCharsets.UTF_8));
	}

	private AlertDialog awaitDialog(String title) throws InterruptedException {
		until(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && title.equals(shadowOf((AlertDialog) d).getTitle().toString())
					&& !(d instanceof android.app.ProgressDialog);
		}, 10000);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void newerVersionIsDownloadedCheckedAndInstalled() throws Exception {
		catalogue(2600);
		js.upgrade("7", true);
		AlertDialog dialog = awaitDialog("版本更新");
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.contains("最新版本：2.6.0") && message.contains("修复扫描问题"));
		ShadowDialog.reset();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File downloaded = new File(install.getData().getPath());
		assertEquals(new File(Config.getDownloadDir(activity), apk.getName()), downloaded);
		assertEquals(apk.length(), downloaded.length());
	}

	@Test
	public void changedFileFailsMd5AndIsDeleted() throws Exception {
		catalogue(2600);
		js.upgrade("7", true);
		AlertDialog dialog = awaitDialog("版本更新");
		Files.write(apk.toPath(), new byte[1000]);
		ShadowDialog.reset();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog retry = awaitDialog("版本更新");
		assertEquals("文件校验失败，是否重新下载", shadowOf(retry).getMessage().toString());
		assertFalse(new File(Config.getDownloadDir(activity), apk.getName()).exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void nothingNewerToastsAndDailyCheckAsksOnce() throws Exception {
		catalogue(2504);
		js.upgrade("7", true);
		until(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000);

		catalogue(2600);
		js.upgrade("7", false);
		awaitDialog("版本更新");
		assertFalse(activity.getApkUpgradeUtil().checkNeedUpgrade(activity));
		int toasts = ShadowToast.shownToastCount();
		js.upgrade("7", false);
		Thread.sleep(300);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void serverMessageIsShownWhenItCannotAnswer() throws Exception {
		js.upgrade("7", true);
		until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("catalogue unreadable"), 10000);
	}
}
