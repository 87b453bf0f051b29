/*
 * Checks the app's toast and error-report helpers on a bare activity. It covers each PToast type's
 * layout, text, background and duration, DialogException's log, notification and toast, and the
 * app-name prefix used when a non-activity context is given.
 */
package br.com.torvolio.pcontagem;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * Each test gets a new activity, since JUnit creates one instance per test method.
	 */
	private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void eachToastTypeHasItsOwnLayout() {
		int[] colors = {R.color.toast_error, R.color.toast_alert, R.color.toast_info};
		for (PToast.ToastType t : PToast.ToastType.values()) {
			PToast.show(a, "m" + t, t);
			View v = ShadowToast.getLatestToast().getView();
			assertEquals(R.id.toast_layout_root, v.getId());
			assertEquals("m" + t, Seed.toast());
			// Colors cycle by ordinal modulo 3, so ordinal 4 would use toast_alert; the first
			// three types are long and any later ones short.
			assertEquals(a.getColor(colors[t.ordinal() % 3]), ((ColorDrawable) v.getBackground()).getColor());
			assertEquals(t.ordinal() < 3 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		}
		assertNotEquals(a.getColor(R.color.toast_error), a.getColor(R.color.toast_alert));
		assertNotEquals(a.getColor(R.color.toast_alert), a.getColor(R.color.toast_info));
	}

	@Test
	public void dialogExceptionLogsNotifiesAndToasts() {
		DialogException.show(a, new Exception("boom"), false);
		// The toast text is the activity's toString, a hash sign, then the exception message, and
		// the log tag is that same toString.
		assertEquals(a + "#boom", Seed.toast());
		assertEquals("boom", ShadowLog.getLogsForTag(a.toString()).get(0).msg);
		DialogException.show(a, new Exception("quiet"), true);
		// Passing true still notifies but shows no toast, so the earlier text remains.
		assertEquals(a + "#boom", Seed.toast());
		List<Notification> all = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(2, all.size());
		for (Notification n : all)
			assertEquals("A problem occurred", n.extras.getString(Notification.EXTRA_TITLE));
		// The second notification carries the quiet message as its text.
		assertEquals("quiet", all.get(1).extras.getString(Notification.EXTRA_TEXT));
		// A null context is expected to throw rather than be ignored.
		assertThrows(RuntimeException.class, () -> DialogException.show(null, new Exception("x"), false));
	}

	@Test
	public void plainToastOutsideAnActivityStartsWithTheAppName() {
		PToast.show(a.getApplicationContext(), "m", PToast.ToastType.TOAST_INFO);
		assertEquals("PContagem: m", ShadowToast.getTextOfLatestToast());
		PToast.show(a.getApplicationContext(), R.string.confirm, PToast.ToastType.TOAST_ERROR);
		assertEquals("PContagem: Confirm", ShadowToast.getTextOfLatestToast());
	}
}
