/*
 * Shows a camera preview and tries to decode each preview frame as a barcode with ZXing. The first
 * frame that decodes ends the screen with RESULT_OK and the text under
 * IntentIntegrator.SCAN_RESULT. The layout and preview view IDs come from the starting intent,
 * falling back to activity_capture and preview_view. The camera is opened in onResume and released
 * in onPause, so frames only arrive between the two.
 */
package br.com.torvolio.pcontagem;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Camera capture screen opened by IntentIntegrator: shows the camera preview and returns the text
 * of the first barcode decoded from a preview frame. Back returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback {

	private Camera camera;
	private SurfaceView preview;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getIntent().getIntExtra(IntentIntegrator.LAYOUT, R.layout.activity_capture));
		preview = findViewById(getIntent().getIntExtra(IntentIntegrator.PREVIEW_ID, R.id.preview_view));
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(preview.getHolder());
		} catch (IOException e) {
			DialogException.show(this, e, false);
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Detaches this activity from the camera before the camera is released; onResume opens a
		// new camera each time the screen comes back.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop covers the whole preview size, so the first width*height bytes of the frame are
		// read as the luminance plane.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			setResult(RESULT_OK, new Intent().putExtra(IntentIntegrator.SCAN_RESULT, text));
			finish();
		} catch (NotFoundException e) {
			// No barcode in this frame: wait for the next one.
		} finally {
			reader.reset();
		}
	}
}
