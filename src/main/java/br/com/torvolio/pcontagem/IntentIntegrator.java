package br.com.torvolio.pcontagem;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the camera capture screen and reads back what it scanned.
 */
public class IntentIntegrator {

	public static final int REQUEST_CODE = 35731;

	static final String LAYOUT = "layout";
	static final String PREVIEW_ID = "preview_id";
	static final String SCAN_RESULT = "SCAN_RESULT";

	/**
	 * Starts CaptureActivity with the given layout; its preview view shows the camera. The result
	 * comes back to the activity's onActivityResult under REQUEST_CODE.
	 */
	public static void initiateScan(Activity activity, int layout, int viewfinderId, int previewId,
			boolean ignored) {
		Intent intent = new Intent(activity, CaptureActivity.class);
		intent.putExtra(LAYOUT, layout);
		intent.putExtra(PREVIEW_ID, previewId);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Never returns null; the contents are null unless a scan for REQUEST_CODE read a barcode.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || intent == null) {
			return new IntentResult(null);
		}
		return new IntentResult(intent.getStringExtra(SCAN_RESULT));
	}
}
