/*
 * Holds at most one open camera: open starts its preview on a surface with a frame callback, close
 * stops and releases it, and setTorch changes the flash mode only while a camera is held.
 */
package zxing;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the camera with its preview on a surface, and switches its torch.
 */
public class CameraManager {
	private Camera camera;

	public void open(SurfaceHolder holder, Camera.PreviewCallback callback) throws IOException {
		// A second open while a camera is held does nothing, so the new holder and callback are
		// ignored.
		if (camera != null) {
			return;
		}
		camera = Camera.open();
		// Camera.open() returns null when there is no back-facing camera, and that is turned into
		// an IOException.
		if (camera == null) {
			throw new IOException("no back-facing camera");
		}
		camera.setPreviewDisplay(holder);
		camera.setPreviewCallback(callback);
		camera.startPreview();
	}

	public void close() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void setTorch(boolean on) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
	}
}
