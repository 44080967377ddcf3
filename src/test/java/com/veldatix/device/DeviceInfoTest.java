/*
 * Checks DeviceInfo under Robolectric: the product id comes from ANDROID_ID and the name and model
 * from Build.MODEL. Then check returns true and changes the id to "0", and repair succeeds while
 * leaving the name as Build.MODEL.
 */
package com.veldatix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	@Test
	public void productOffYouxuepaiDevicesAndCheckRepair() throws Throwable {
		Context context = RuntimeEnvironment.getApplication();
		// ANDROID_ID is set first so that getProductID has a known value to return.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", DeviceInfo.getProductID(context));
		assertEquals(Build.MODEL, DeviceInfo.getProductName(context));
		assertEquals(Build.MODEL, DeviceInfo.getProductModel(context));

		assertTrue(DeviceInfo.check(context));
		assertEquals("0", DeviceInfo.getProductID(context));
		assertTrue(DeviceInfo.repair(context));
		assertEquals(Build.MODEL, DeviceInfo.getProductName(context));
	}
}
