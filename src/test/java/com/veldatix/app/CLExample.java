package com.veldatix.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.veldatix.PageBridge;
import com.veldatix.ubus.PlatformService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The CL library's example: a CL app is a CLActivity subclass that calls load_url(). This runner
 * does the host's part (the platform service, the launch, the page's plugin calls) and prints what
 * comes back. Run with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class CLExample {

	/** The CL app's part. */
	public static class ExampleApp extends CLActivity {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			load_url();
		}
	}

	/** Registers the platform-service stand-in for the intent CLActivity and CLCore_API bind. */
	public static void registerPlatformService() {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.veldatix.ubus.ubusService"),
				new ComponentName("com.veldatix.ubus", "com.veldatix.ubus.ubusService"), new PlatformService());
	}

	@Test
	public void run() throws Exception {
		registerPlatformService();
		ExampleApp app = Robolectric.buildActivity(ExampleApp.class, new Intent().putExtra("para", "lesson 1"))
				.setup().get();
		System.out.println("url: " + shadowOf(app.appView).getLastLoadedUrl());
		String id = PageBridge.call(app, "CLCore_API", "init");
		System.out.println("init: " + PageBridge.await(app.appView, 10000, id, "callbackSuccess"));
		id = PageBridge.call(app, "CLCore_API", "call_API", "1", "apps.info.list", "{}");
		System.out.println("call_API: " + PageBridge.await(app.appView, 10000, id));
		id = PageBridge.call(app, "CLAppTools", "open_app_by_packagename", app.getPackageName(), "from example");
		System.out.println("open_app_by_packagename: " + PageBridge.await(app.appView, 10000, id));
	}
}
