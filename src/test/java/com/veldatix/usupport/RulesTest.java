/*
 * Checks static rules without a server: how DomainUtil maps a host to a module's host, path and
 * scheme, and which start URL and host Config gives for each work mode and override. It also
 * checks DeviceInfo's bind_device JSON in both directions, and ApkUpgradeUtil's MIME types, MD5,
 * once-a-day upgrade check and install intent.
 */
package com.veldatix.usupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Config's mode, test flag and update host are static fields, so they are set back to release
	 * defaults after each test and the next test starts from the same values.
	 */
	@After
	public void reset() {
		Config.sWorkMode = Config.RELEASE_MODE;
		Config.bTestMode = false;
		Config.sUpdateHost = null;
	}

	@Test
	public void moduleDomainsAndSchemes() {
		// For a release host the first label is replaced by the module name; test and dev hosts
		// instead keep their test or dev label and get the module as a path, "/yxp_update" for
		// "update".
		assertEquals("update.school-portal.example", DomainUtil.getModuleDomain("e.school-portal.example", "update"));
		assertEquals("test.school-portal.example/yxp_update", DomainUtil.getModuleDomain("e.test.school-portal.example", "update"));
		assertEquals("dev.school-portal.example/yxp_update", DomainUtil.getModuleDomain("www.dev.school-portal.example", "update"));
		// An IP host keeps its port and gets the same path.
		assertEquals("127.0.0.1:8080/yxp_update", DomainUtil.getModuleDomain("127.0.0.1:8080", "update"));
		// Named hosts use https and the IP host uses http.
		assertEquals("https://", DomainUtil.getModuleSchema("e.school-portal.example", "update"));
		assertEquals("http://", DomainUtil.getModuleSchema("127.0.0.1:8080", "update"));
		// getModuleHDomain takes a URL; a host without a leading label maps the same way as one
		// with it, and the scheme follows the rule above, not the input URL.
		assertEquals("https://update.school-portal.example", DomainUtil.getModuleHDomain("http://e.school-portal.example", "update"));
		assertEquals("https://update.school-portal.example", DomainUtil.getModuleHDomain("http://school-portal.example", "update"));
		assertEquals("https://test.school-portal.example/yxp_update",
				DomainUtil.getModuleHDomain("http://e.test.school-portal.example", "update"));
		assertEquals("http://127.0.0.1/yxp_update", DomainUtil.getModuleHDomain("http://127.0.0.1", "update"));
	}

	@Test
	public void hostUrlAndHostPerMode() {
		// In release mode the start page is the bundled asset, and the host and domain name the
		// release host.
		assertEquals("file:///android_asset/index-android.html", Config.getHostUrl());
		assertEquals("e.school-portal.example", Config.getHost());
		assertEquals("http://e.school-portal.example", Config.getDomain());
		Config.sWorkMode = Config.TEST_MODE;
		// Test and dev modes load remote pages, each with its own mode suffix in the file name.
		assertEquals("http://e.test.school-portal.example/apps/support/index-android.test.html", Config.getHostUrl());
		assertEquals("e.test.school-portal.example", Config.getHost());
		Config.sWorkMode = Config.DEV_MODE;
		assertEquals("http://e.dev.school-portal.example/apps/support/index-android.dev.html", Config.getHostUrl());
		// When sUpdateHost is set, getHost returns it regardless of mode.
		Config.sUpdateHost = "127.0.0.1:9";
		assertEquals("127.0.0.1:9", Config.getHost());
		// bTestMode takes precedence over the mode and loads the test1 asset page.
		Config.bTestMode = true;
		assertEquals("file:///android_asset/test1.html", Config.getHostUrl());
	}

	@Test
	public void deviceInfoJson() throws Exception {
		// parseJson reads serial_number and model_number from the "info" of a bind_device message.
		DeviceInfo parsed = DeviceInfo.parseJson("{\"action\":\"bind_device\",\"info\":{\"serial_number\":\"S1\",\"model_number\":\"M\"}}");
		assertEquals("S1", parsed.serial_number);
		assertEquals("M", parsed.model_number);
		// Any other action, a missing info or text that is not JSON gives null instead of
		// throwing.
		assertNull(DeviceInfo.parseJson("{\"action\":\"unlock_device\",\"info\":{}}"));
		assertNull(DeviceInfo.parseJson("{\"action\":\"bind_device\"}"));
		assertNull(DeviceInfo.parseJson("not json"));

		DeviceInfo made = new DeviceInfo();
		made.serial_number = "S2";
		// getJson wraps the fields as {"action":"bind_device","info":{...}}.
		JSONObject json = made.getJson();
		assertEquals("bind_device", json.getString("action"));
		assertEquals("S2", json.getJSONObject("info").getString("serial_number"));
	}

	@Test
	public void mimeTypesMd5AndCheckDay() throws Exception {
		assertEquals("application/vnd.android.package-archive", ApkUpgradeUtil.getMIMEType(new File("a.APK")));
		assertEquals("application/x-cpk", ApkUpgradeUtil.getMIMEType(new File("b.cpk")));
		assertEquals("audio/*", ApkUpgradeUtil.getMIMEType(new File("c.mp3")));
		assertEquals("video/*", ApkUpgradeUtil.getMIMEType(new File("d.mp4")));
		assertEquals("image/*", ApkUpgradeUtil.getMIMEType(new File("e.jpeg")));
		assertEquals("*/*", ApkUpgradeUtil.getMIMEType(new File("f.txt")));

		File file = File.createTempFile("md5", ".bin");
		Files.write(file.toPath(), "abc".getBytes("UTF-8"));
		// md5sum returns lowercase hex, unlike MD5Utils' uppercase, and null for a missing file.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", ApkUpgradeUtil.md5sum(file.getPath()));
		assertNull(ApkUpgradeUtil.md5sum(file.getPath() + ".missing"));

		Context context = RuntimeEnvironment.getApplication();
		ApkUpgradeUtil util = new ApkUpgradeUtil(context, null);
		// The check is due until setUpgradeCheckDay records today, and is due again after
		// resetUpgradeCheckDay.
		assertTrue(util.checkNeedUpgrade(context));
		ApkUpgradeUtil.setUpgradeCheckDay(context);
		assertFalse(util.checkNeedUpgrade(context));
		ApkUpgradeUtil.resetUpgradeCheckDay(context);
		assertTrue(util.checkNeedUpgrade(context));
	}

	@Test
	public void installIntentPerType() {
		android.app.Activity context = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// A .cpk path is launched with the CPK_INSTALL action on its file URI; a path of an
		// unhandled type starts nothing.
		ApkUpgradeUtil.installPackage(context, "/sdcard/x.cpk");
		android.content.Intent cpk = org.robolectric.Shadows.shadowOf(context).getNextStartedActivity();
		assertEquals("com.veldatix.ebag.CPK_INSTALL", cpk.getAction());
		assertEquals("file:///sdcard/x.cpk", cpk.getDataString());
		ApkUpgradeUtil.installPackage(context, "/sdcard/x.txt");
		assertNull(org.robolectric.Shadows.shadowOf(context).getNextStartedActivity());
	}
}
