/*
 * Runs the page's scan calls end to end. A JsUtil call makes MainActivity start a capture activity
 * for result, scanner builds that activity from the captured intent, and showCode feeds a rendered
 * QR code to its camera as a preview frame. The scan activity's result is then handed back to
 * MainActivity, which passes it to the page's callback as a javascript: URL. Native graphics mode
 * gives real Bitmap pixels and PNG encoding for the picture test. The tests cover plain and
 * escaped text and cancel, encrypted unlock codes, and bind-device checks with torch, album and
 * manual input. They also cover the list scanner's duplicate handling.
 */
package com.veldatix.usupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import zxing.CaptureActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
	private MainActivity main;
	private JsUtil js;

	@Before
	public void start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		js = (JsUtil) shadowOf(main.appView).getJavascriptInterface("JsUtil");
	}

	/** Starts the scan activity that the page's call asked for, with its camera preview running. */
	private <T extends CaptureActivity> T scanner(Class<T> cls, ShadowActivity.IntentForResult[] request) {
		// Takes the intent that the preceding JsUtil call started for result, and checks that it
		// targets the expected scan class.
		request[0] = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(cls.getName(), request[0].intent.getComponent().getClassName());
		T scan = Robolectric.buildActivity(cls, request[0].intent).setup().get();
		// Calls surfaceCreated itself with the preview view's holder, so the activity proceeds as
		// it would once the surface exists.
		scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.previewView)).getHolder());
		return scan;
	}

	private static Camera camera(CaptureActivity scan) {
		// The camera sits in the private field "camera" of the activity's private "cameraManager",
		// and both are read by reflection.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(scan, "cameraManager"), "camera");
	}

	private static BitMatrix qr(String text, int width, int height) throws Exception {
		return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
	}

	/** Shows a QR code to the camera as one NV21 preview frame. */
	private static void showCode(CaptureActivity scan, String text) throws Exception {
		Camera camera = camera(scan);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is rendered at the full preview size, one matrix cell per pixel.
		BitMatrix m = qr(text, size.width, size.height);
		// NV21 holds a full-size luma plane followed by interleaved chroma at quarter resolution,
		// so a 640x480 frame needs 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral chroma; the loop below overwrites the first width*height luma bytes with
		// 0 for dark cells and 255 for light ones, leaving a grey-scale image.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		// The frame reaches the activity's preview callback, and idling the main looper lets the
		// decode result be handled before the test checks it.
		shadowOf(camera).invokePreviewCallback(frame);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the scan's result back to MainActivity and returns the JavaScript it ran. */
	private String deliver(Activity scan, ShadowActivity.IntentForResult request) {
		// Passes the scan's result code and intent to MainActivity's onActivityResult for the
		// original request, then reads the javascript: URL it loaded.
		shadowOf(main).receiveResult(request.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		return shadowOf(main.appView).getLastLoadedUrl();
	}

	private static String encrypt(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Arrays.copyOf cuts the key's UTF-8 bytes to 16 or pads them with zero bytes, giving an
		// AES-128 key; the output is Base64.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
	}

	@Test
	public void scannedTextReachesPageEscapedAndCancelReported() throws Exception {
		ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		js.openScanQRCode("onScan");
		ScanQRActivity scan = scanner(ScanQRActivity.class, request);
		showCode(scan, "it's\nok");
		assertTrue(scan.isFinishing());
		// The scanned text reaches the callback single-quoted, with its quote and newline escaped
		// as \' and \n.
		assertEquals("javascript:onScan('it\\'s\\nok')", deliver(scan, request[0]));

		// A cancel without an intent is reported to the same callback as
		// {"action":"scan_canceled"}.
		shadowOf(main).receiveResult(request[0].intent, Activity.RESULT_CANCELED, null);
		assertEquals("javascript:onScan('{\"action\":\"scan_canceled\"}')", shadowOf(main.appView).getLastLoadedUrl());
	}

	@Test
	public void unlockCodeIsDecodedWithPassword() throws Exception {
		// The inner key is a 10-character slice of the activity's private KEY_TABLE; the outer key
		// is the MD5 of "1", the same character that prefixes the info.
		String table = ReflectionHelpers.getStaticField(ScanQRActivity.class, "KEY_TABLE");
		String info = "1" + encrypt(encrypt("M2,ID42,20261217", table.substring(10, 20)),
				com.veldatix.libs.http.MD5Utils.getMD5("1"));
		// The unlock message is JSON with the action unlock_device and the encrypted info string.
		String code = new JSONObject().put("action", "unlock_device").put("info", info).toString();
		String[] passwords = new String[2];
		// The code is scanned twice to show that the derived password is the same each time.
		for (int i = 0; i < 2; i++) {
			ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
			js.openScanQRCode("onScan");
			ScanQRActivity scan = scanner(ScanQRActivity.class, request);
			showCode(scan, code);
			// For unlock codes the activity replaces info with its decrypted fields: the three
			// comma-separated values come back as model, id and qr_time, plus an eight-digit
			// password.
			JSONObject result = new JSONObject(shadowOf(scan).getResultIntent().getStringExtra("result"));
			assertEquals("unlock_device", result.getString("action"));
			JSONObject decoded = result.getJSONObject("info");
			assertEquals("M2", decoded.getString("model"));
			assertEquals("ID42", decoded.getString("id"));
			assertEquals("20261217", decoded.getString("qr_time"));
			passwords[i] = decoded.getString("password");
			assertTrue(passwords[i], passwords[i].matches("[0-9]{8}"));
		}
		assertEquals(passwords[0], passwords[1]);
	}

	@Test
	public void undecodableEncryptedCodeGoesBackAsScanned() throws Exception {
		ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		js.openScanQRCode("onScan");
		ScanQRActivity scan = scanner(ScanQRActivity.class, request);
		// Info that starts with "0" and does not decrypt makes the activity return the scanned
		// text unchanged.
		String code = "{\"action\":\"x\",\"encrypted\":1,\"info\":\"0garbage\"}";
		showCode(scan, code);
		assertEquals(code, shadowOf(scan).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void deviceScanTakesOnlyBindCodesAndHasTorchAlbumAndManualInput() throws Exception {
		ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		js.openScanDeviceInfoQRCode("绑定设备", "onDev");
		ScanDeviceQRActivity scan = scanner(ScanDeviceQRActivity.class, request);
		// The title passed to openScanDeviceInfoQRCode is shown on the scan screen.
		assertEquals("绑定设备", ((TextView) scan.findViewById(R.id.extTitleTv)).getText().toString());

		// Each click toggles the torch: the button's selected state follows it, and the flash mode
		// switches between torch and off.
		scan.findViewById(R.id.torchBtn).performClick();
		assertTrue(scan.findViewById(R.id.torchBtn).isSelected());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(scan).getParameters().getFlashMode());
		scan.findViewById(R.id.torchBtn).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(scan).getParameters().getFlashMode());

		// A code without bind_device info gives a toast, and scanning goes on.
		showCode(scan, "hello");
		assertEquals("二维码未发现设备信息，请重试！", ShadowToast.getTextOfLatestToast());
		assertFalse(scan.isFinishing());
		showCode(scan, bindCode("SN1"));
		// After a rejected frame, decoding restarts only after a delay, so this frame does not
		// finish the scan; advancing the clock 1000 ms lets the next frame through.
		assertFalse("decoding waits for the restart delay", scan.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		showCode(scan, bindCode("SN1"));
		assertTrue(scan.isFinishing());
		// The bind result reaches the callback as a JSON string starting with the bind_device
		// action.
		assertTrue(deliver(scan, request[0]).startsWith("javascript:onDev('{\"action\":\"bind_device\""));
	}

	@Test
	public void pickedPictureIsDecoded() throws Exception {
		ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		js.openScanDeviceInfoQRCode("", "onDev");
		ScanDeviceQRActivity scan = scanner(ScanDeviceQRActivity.class, request);
		// The album button asks for any image with ACTION_GET_CONTENT.
		scan.findViewById(R.id.photoAlbumTv).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());

		// The code is drawn as opaque black and white pixels, written as a PNG to the cache dir
		// and returned as a file URI, which the activity decodes before finishing.
		BitMatrix m = qr(bindCode("SN7"), 300, 300);
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				bitmap.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
			}
		}
		File file = new File(scan.getCacheDir(), "code.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertTrue(scan.isFinishing());
		JSONObject result = new JSONObject(shadowOf(scan).getResultIntent().getStringExtra("result"));
		assertEquals("SN7", result.getJSONObject("info").getString("serial_number"));
	}

	@Test
	public void manualSerialNumberDialog() throws Exception {
		ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		js.openScanDeviceInfoQRCode("", "onDev");
		ScanDeviceQRActivity scan = scanner(ScanDeviceQRActivity.class, request);
		scan.findViewById(R.id.inputBtn).performClick();
		DeviceSNInputDialog dialog = (DeviceSNInputDialog) ShadowDialog.getLatestDialog();
		// An empty serial gives a toast and keeps the dialog open; a filled-in serial finishes the
		// scan with a bind_device result.
		dialog.findViewById(R.id.okBtn).performClick();
		assertEquals("设备序列号不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.inputEt)).setText("SN9");
		dialog.findViewById(R.id.okBtn).performClick();
		assertTrue(scan.isFinishing());
		JSONObject result = new JSONObject(shadowOf(scan).getResultIntent().getStringExtra("result"));
		assertEquals("bind_device", result.getString("action"));
		assertEquals("SN9", result.getJSONObject("info").getString("serial_number"));
	}

	@Test
	public void deviceListCollectsCodesAndRefusesRepeatedSerial() throws Exception {
		ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		js.openScanDeviceInfoQRCodeList("批量", "onList");
		ScanDeviceQRListActivity scan = scanner(ScanDeviceQRListActivity.class, request);
		// sn1 repeats SN1 in another case and is refused, so serials are compared without regard
		// to case; the clock is advanced after each frame to pass the restart delay.
		for (String sn : new String[] {"SN1", "SN2", "sn1"}) {
			showCode(scan, bindCode(sn));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		}
		assertEquals("该二维码已扫描过了！", ShadowToast.getTextOfLatestToast());
		// The count shows the 2 accepted codes, with the newest serial in the first row and the
		// one before it in the second.
		assertEquals("设备序列号（2）", ((TextView) scan.findViewById(R.id.infoCountTV)).getText().toString());
		assertEquals("SN2", ((TextView) scan.findViewById(R.id.lastInfoSnTv)).getText().toString());
		assertEquals("SN1", ((TextView) scan.findViewById(R.id.lastInfoSnTv2)).getText().toString());

		scan.findViewById(R.id.completeBtn).performClick();
		assertTrue(scan.isFinishing());
		String url = deliver(scan, request[0]);
		// Cuts off "javascript:onList('" and the trailing "')" to get the JSON argument.
		JSONObject result = new JSONObject(url.substring("javascript:onList('".length(), url.length() - 2));
		assertEquals("bind_devices", result.getString("action"));
		JSONArray list = result.getJSONArray("info");
		assertEquals(2, list.length());
		// The list keeps scan order, so the second entry is SN2, and each entry holds its own info
		// object.
		assertEquals("SN2", list.getJSONObject(1).getJSONObject("info").getString("serial_number"));
	}

	/**
	 * Builds a bind_device message with the given serial and the model M1.
	 */
	private static String bindCode(String sn) throws Exception {
		return new JSONObject().put("action", "bind_device")
				.put("info", new JSONObject().put("serial_number", sn).put("model_number", "M1")).toString();
	}
}
