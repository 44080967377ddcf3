/*
 * Scans a QR code in one of two ways: camera preview frames arrive in onPreviewFrame, and an album
 * picture comes back through onActivityResult. Both feed the shared QRCodeReader through decode,
 * and the first text found goes to onHandleDecode, which returns it and finishes. The decoding
 * flag gates the preview frames: startCamera sets it, a hit or onPause clears it, and
 * restartPreviewAfterDelay sets it again later. hasSurface records whether the preview surface
 * exists, so onResume either opens the camera at once or waits for surfaceCreated.
 */
package zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.veldatix.usupport.R;

import java.io.InputStream;

/**
 * Scans a QR code from the camera preview, or from a picture picked from the album, and returns
 * its text to the caller as the extra "result".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * onActivityResult matches this code to tell the album pick apart from any other result.
	 */
	private static final int REQUEST_CODE_PHOTO_PICK = 100;

	protected CameraManager cameraManager;
	private final Handler handler = new Handler();
	private final QRCodeReader reader = new QRCodeReader();
	private boolean hasSurface;
	private boolean decoding;
	private Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cameraManager = new CameraManager();
		initViews();
	}

	protected void initViews() {
		setContentView(R.layout.capture_scan_qr);
	}

	private SurfaceHolder previewHolder() {
		return ((SurfaceView) findViewById(R.id.previewView)).getHolder();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			startCamera(previewHolder());
		} else {
			// Without a surface yet, the camera is opened later from surfaceCreated.
			previewHolder().addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// Drops a pending restartPreviewAfterDelay task, so decoding cannot be switched back on
		// after the camera is closed.
		handler.removeCallbacksAndMessages(null);
		decoding = false;
		cameraManager.close();
		// While the surface exists the callback stays registered, so that surfaceDestroyed can
		// still clear hasSurface.
		if (!hasSurface) {
			previewHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			startCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void startCamera(SurfaceHolder holder) {
		try {
			cameraManager.open(holder, this);
			// Set only after open returns; if open throws, decoding stays false and the user sees
			// a toast instead.
			decoding = true;
		} catch (Exception e) {
			showToast("无法打开相机");
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!decoding) {
			return;
		}
		// The whole frame is scanned with no crop: left and top are 0 and the size is the preview
		// size, so a 640x480 preview gives a 640x480 source read from the frame's Y plane.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false));
		if (text != null) {
			// Cleared before the handoff, so frames still arriving while the activity finishes
			// neither decode nor deliver a second result.
			decoding = false;
			onHandleDecode(text);
		}
	}

	private String decode(LuminanceSource source) {
		try {
			// HybridBinarizer reduces the luminance to black and white; any ReaderException (no
			// code found, bad checksum, bad format) yields null.
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// The reset runs on every path because one reader serves both preview and album
			// decodes.
			reader.reset();
		}
	}

	/**
	 * Returns the scanned text to the caller.
	 */
	protected void onHandleDecode(String result) {
		Intent data = new Intent();
		data.putExtra("result", result);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Turns decoding back on after delayMs through the handler, which is why onPause's
	 * removeCallbacksAndMessages also cancels it.
	 */
	protected void restartPreviewAfterDelay(long delayMs) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				decoding = true;
			}
		}, delayMs);
	}

	protected void launchPhotoPick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PHOTO_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, a cancelled pick and a result that carries no uri.
		if (requestCode != REQUEST_CODE_PHOTO_PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String text = null;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				// One int per pixel, so a 1000x800 picture needs 800,000 ints, which getPixels
				// fills row by row with a stride of width.
				int[] pixels = new int[width * height];
				bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
				text = decode(new RGBLuminanceSource(width, height, pixels));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (text != null) {
			onHandleDecode(text);
		} else {
			// Reached both when the picture could not be read and when it held no QR code.
			showToast("图片中未发现二维码");
		}
	}

	protected void showToast(String msg) {
		// A single Toast is reused, so a new message replaces the one on screen instead of
		// queueing behind it.
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}
}
