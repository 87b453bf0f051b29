/*
 * Drives the license and about screens under Robolectric from the state Seed.fresh sets up. It
 * checks that the shown key and device id come from the seeded ANDROID_ID, and that bad serials
 * leave the license row unlicensed.
 */
package br.com.torvolio.pcontagem;

import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenseAboutTest {

	@Before
	public void setUp() throws Exception {
		Seed.fresh();
	}

	@Test
	public void licenseShowsKeyAndRefusesWrongSerials() throws Exception {
		LicenseActivity a = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		// The key is Seed.ANDROID_ID in upper case, split into four groups of four.
		assertEquals("9774-D56D-682E-549C", ((TextView) a.findViewById(R.id.chave)).getText().toString());
		assertFalse(((CheckBox) a.findViewById(R.id.license1)).isChecked());
		TextView serial = a.findViewById(R.id.serial);
		for (String s : new String[]{"12345", "1234-5678"}) {
			serial.setText(s);
			// Submitting through the editor's done action is what triggers the check, so no button
			// is pressed.
			serial.onEditorAction(EditorInfo.IME_ACTION_DONE);
			assertEquals("Invalid serial number.", Seed.toast());
			Licenca row = Seed.db().getLicencaDao().queryForId(1);
			assertFalse(row.licenciado());
			assertEquals(Seed.ANDROID_ID, row.getAndroidID());
		}
		// A refused serial keeps the screen open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void aboutShowsVersionAndDeviceId() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Runs the queued main-thread work so the preference fragment is attached before the
		// lookup.
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment f = (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
		assertEquals("4.1.0", f.findPreference("version").getSummary());
		assertEquals("9774D56D682E549C", f.findPreference("device_id").getSummary());
	}
}
