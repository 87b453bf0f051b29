/*
 * Opens the home activity under Robolectric with a fresh database and checks its statistics text,
 * sidebar entries, permission request, language switching and pane toggling. The helpers build the
 * activity from an optional intent and then advance the main looper, because several checks depend
 * on work the activity posts. Each language switch is followed by starting the intent that the
 * finished activity left behind. The private menu field is read through reflection.
 */
package br.com.torvolio.pcontagem;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import org.joda.time.DateTime;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDrawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		Seed.fresh();
	}

	private MainActivity home() {
		return started(null);
	}

	/**
	 * A null intent gives the default launch, and passing a captured started intent replays a
	 * restart.
	 */
	private static MainActivity started(Intent intent) {
		MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return home;
	}

	private static void idle() {
		// One second of looper time lets delayed posts run before the assertions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Icon of the language item (item 0) of the menu that the activity keeps. */
	private static int flag(MainActivity home) throws Exception {
		// Uses reflection because the menu is a private field; getDeclaredField throws if it is
		// renamed.
		Field menu = MainActivity.class.getDeclaredField("menu");
		menu.setAccessible(true);
		return shadowOf(((Menu) menu.get(home)).getItem(0).getIcon()).getCreatedFromResId();
	}

	/** Runs the pane's slide animation, which advances as the view draws. */
	private static boolean slid(SlidingPaneLayout pane) {
		// Thirty steps of 50 ms give 1.5 seconds, and computeScroll after each step moves the
		// slide forward because nothing draws here.
		for (int frame = 0; frame < 30; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			pane.computeScroll();
		}
		return pane.isOpen();
	}

	@Test
	public void homeShowsTotalsAndEntriesAndOpensSettings() throws Exception {
		Seed.count("A", Contagem.TipoContagem.INVENTARIO, Contagem.EstadoContagem.EM_ANDAMENTO, new DateTime());
		Seed.count("B", Contagem.TipoContagem.NOTA_DE_ENTRADA, Contagem.EstadoContagem.EXPORTADA, new DateTime());
		MainActivity home = home();

		// The two seeded counts, one in progress and one exported, give these three lines.
		assertEquals("Total counts: 2\nIn progress: 1\nExported: 1",
				((TextView) home.findViewById(R.id.estatisticas)).getText().toString());
		ListView pane = home.findViewById(R.id.left_pane);
		assertEquals(7, pane.getAdapter().getCount());
		assertEquals("Settings", pane.getAdapter().getItem(3));

		// Position and id are both 3, the Settings entry asserted above.
		pane.performItemClick(null, 3, 3);
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(ConfigActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void bothPermissionsAreAskedInOneRequest() throws Exception {
		// Seed.fresh grants both permissions, so they are denied again here to make the activity
		// ask for them.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity home = home();
		assertEquals(2, shadowOf(home).getLastRequestedPermission().requestedPermissions.length);
	}

	@Test
	public void languageItemsRestartHomeInThatLanguage() throws Exception {
		MainActivity home = home();
		shadowOf(home).clickMenuItem(R.id.es);
		// Switching language finishes this instance, and the new one is built from its next
		// started intent.
		assertTrue(home.isFinishing());
		MainActivity spanish = started(shadowOf(home).getNextStartedActivity());
		assertEquals("es", spanish.getString(R.string.lang));
		assertEquals("Inventario", ((ListView) spanish.findViewById(R.id.left_pane)).getAdapter().getItem(0));
		assertEquals(R.drawable.es, flag(spanish));

		shadowOf(spanish).clickMenuItem(R.id.gb);
		MainActivity english = started(shadowOf(spanish).getNextStartedActivity());
		assertEquals("en", english.getString(R.string.lang));
		assertEquals(R.drawable.gb, flag(english));

		shadowOf(english).clickMenuItem(R.id.br);
		MainActivity portuguese = started(shadowOf(english).getNextStartedActivity());
		assertEquals("Inventário", ((ListView) portuguese.findViewById(R.id.left_pane)).getAdapter().getItem(0));
		assertEquals(R.drawable.br, flag(portuguese));
	}

	@Test
	public void sidebarItemAndMenuKeyToggleThePane() {
		MainActivity home = home();
		SlidingPaneLayout pane = home.findViewById(R.id.sliding_pane_layout);
		// The starting state is recorded rather than assumed, so the test checks that each toggle
		// flips it.
		boolean open = pane.isOpen();
		shadowOf(home).clickMenuItem(R.id.sidebar);
		assertEquals(!open, slid(pane));
		// The menu key must flip the pane back, so after two toggles it matches the start.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(open, slid(pane));
	}
}
