package com.veldatix.usupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: does the host's part, launching the activity of the app's launch intent, and
 * prints what it shows. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		android.webkit.WebView view = ((org.apache.cordova.DroidGap) activity).appView;
		System.out.println("started: " + cls.getName());
		System.out.println("title: " + activity.getTitle());
		System.out.println("url: " + shadowOf(view).getLastLoadedUrl());
	}
}
