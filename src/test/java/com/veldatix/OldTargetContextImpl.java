package com.veldatix;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's rule for service intents: Android refuses implicit ones only to apps that target
 * Lollipop or later. The app targets 19 and binds the platform and cache services by action.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class OldTargetContextImpl extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
