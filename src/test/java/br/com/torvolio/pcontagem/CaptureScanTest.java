/*
 * Drives the barcode round trip from the inventory screen. Pressing the scanner button starts
 * CaptureActivity for a result, and a synthetic camera frame or a back press decides that result.
 * The result is then fed back to the inventory activity. The test reuses InventoryActivityTest's
 * static helpers and its shared inv field, so open must run before scan.
 */
package br.com.torvolio.pcontagem;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import static br.com.torvolio.pcontagem.InventoryActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureScanTest {

	@Before
	public void setUp() throws Exception {
		Seed.fresh();
	}

	/**
	 * A null frame stands for the user backing out. Otherwise the frame goes through the camera's
	 * preview callback, reached by reflection because the camera field is private.
	 */
	private static ShadowActivity scan(byte[] frame) throws Exception {
		inv.findViewById(R.id.scanner).performClick();
		ShadowActivity.IntentForResult started = shadowOf(inv).getNextStartedActivityForResult();
		ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup();
		if (frame == null) c.get().onBackPressed();
		else {
			Field f = CaptureActivity.class.getDeclaredField("camera");
			f.setAccessible(true);
			shadowOf((Camera) f.get(c.get())).invokePreviewCallback(frame);
		}
		ShadowActivity capture = shadowOf(c.get());
		// Whatever CaptureActivity set as its result, including RESULT_CANCELED with no intent, is
		// delivered to the inventory screen under the original request intent.
		shadowOf(inv).receiveResult(started.intent, capture.getResultCode(), capture.getResultIntent());
		idle();
		return capture;
	}

	@Test
	public void scannedBarcodeIsCountedAndBackChangesNothing() throws Exception {
		RuntimeEnvironment.setQualifiers("es");
		Seed.config("", true, true, false);
		open(null);
		enter("LOJA-1");
		assertEquals(Activity.RESULT_CANCELED, scan(null).getResultCode());
		assertEquals("", rows());
		// A 640x480 YUV 4:2:0 frame holds 640*480 luminance bytes plus half as many chroma bytes,
		// 460800 in all; 128 leaves the chroma neutral.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		BitMatrix m = new Code128Writer().encode("7891234", BarcodeFormat.CODE_128, 600, 200);
		// Paints the luminance plane white with the 600x200 Code 128 image centred: (640-600)/2 =
		// 20 pixels in from each side and (480-200)/2 = 140 from the top, black where the matrix
		// bit is set.
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++)
				frame[y * 640 + x] = (byte) (x >= 20 && x < 620 && y >= 140 && y < 340 && m.get(x - 20, y - 140) ? 0 : 255);
		scan(frame);
		assertEquals(String.format("7891234=%.3f ", 1.0), rows());
		assertEquals("LOJA-1 INVENTARIO EM_ANDAMENTO;7891234=1.0 ", saved());
		assertEquals("es", inv.getString(R.string.lang));
	}

	@Test
	public void scannedIdStartsCountAndReaderKeysMakeTheNextCode() throws Exception {
		Seed.config("", false, false, false);
		open(null);
		inv.findViewById(R.id.scanner).performClick();
		shadowOf(inv).receiveResult(shadowOf(inv).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra(IntentIntegrator.SCAN_RESULT, "7001"));
		for (int k : new int[] {KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_ENTER})
			inv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
		idle();
		qty("2");
		assertEquals("7001 INVENTARIO EM_ANDAMENTO;78=2.0 ", saved());
	}
}
