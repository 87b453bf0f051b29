package br.com.torvolio.pcontagem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): opens the activity that the manifest names MAIN/LAUNCHER under
 * Robolectric, the Android host here, and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

		System.out.println("== " + home.getTitle() + " (" + launcher.getSimpleName() + ")");
		ListView pane = home.findViewById(R.id.left_pane);
		for (int i = 0; i < pane.getAdapter().getCount(); i++) {
			System.out.println("  " + pane.getAdapter().getItem(i));
		}
		System.out.println(((TextView) home.findViewById(R.id.estatisticas)).getText());
	}
}
