/*
 * Tests the inventory counting screen. The first entry is the inventory ID; later entries are
 * product codes that either open a quantity dialog or, in unit mode, add 1 directly. Its static
 * helpers and the static inv field, which holds the last opened screen, are shared with
 * CaptureScanTest, so open must run before any helper that reads inv. rows lists the screen's rows
 * in display order, and saved lists stored counts and then stored items.
 */
package br.com.torvolio.pcontagem;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InventoryActivityTest {
	static InventoryActivity inv;

	@Before
	public void setUp() throws Exception {
		Seed.fresh();
	}

	static InventoryActivity open(Intent i) {
		return inv = Robolectric.buildActivity(InventoryActivity.class, i).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(int id) {
		return ((TextView) inv.findViewById(id)).getText().toString();
	}

	static void enter(String s) {
		EditText e = inv.findViewById(R.id.editTextCodigoContagem);
		e.setText(s);
		e.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/**
	 * The quantity field is the first child of the dialog's custom view; confirming goes through
	 * the positive button.
	 */
	static void qty(String q) {
		((EditText) ((ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(q);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	static ListView list() {
		return inv.findViewById(R.id.listViewContagem);
	}

	/**
	 * Quantities are shown with three decimals, which is why the expectations use String.format
	 * rather than fixed text.
	 */
	static String rows() {
		String s = "";
		for (int i = 0; i < list().getCount(); i++) {
			Map<?, ?> m = (Map<?, ?>) list().getItemAtPosition(i);
			s += m.get("Produto") + "=" + m.get("Quantidade") + " ";
		}
		return s;
	}

	static String saved() throws Exception {
		String s = "";
		for (Contagem c : Seed.db().getContagemDao().queryForAll()) s += c.getInfo() + " " + c.getTipo() + " " + c.getEstado() + ";";
		for (ContagemItem i : Seed.db().getContagemItemDao().queryForAll()) s += i.getCodigo() + "=" + i.getQuantidade() + " ";
		return s;
	}

	@Test
	public void manualCountFromSidePane() throws Exception {
		Seed.config("", true, false, false);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) home.findViewById(R.id.left_pane)).performItemClick(null, 0, 0);
		// Item 0 of the home screen's side pane starts InventoryActivity, and that started intent
		// is used to open the screen.
		open(shadowOf(home).getNextStartedActivity());
		// The scanner button appears only once the inventory ID has been entered.
		assertEquals(View.GONE, inv.findViewById(R.id.scanner).getVisibility());
		enter("LOJA-1");
		assertEquals("Product code", text(R.id.textViewContagem1));
		assertEquals("Inventory: LOJA-1", text(R.id.textViewInfo1));
		assertEquals(View.VISIBLE, inv.findViewById(R.id.scanner).getVisibility());
		enter("789");
		qty("2.5");
		enter("123");
		qty("1");
		// The list puts the newest code first, while the database keeps insertion order.
		assertEquals(String.format("123=%.3f 789=%.3f ", 1.0, 2.5), rows());
		assertEquals("LOJA-1 INVENTARIO EM_ANDAMENTO;789=2.5 123=1.0 ", saved());
	}

	@Test
	public void invalidCodesAndQuantitiesAreRefused() throws Exception {
		Seed.config("", true, false, false);
		open(null);
		enter("");
		assertEquals("Invalid code.", Seed.toast());
		assertEquals("Inventory ID", text(R.id.textViewContagem1));
		enter("LOJA-1");
		// A code containing a letter is refused with its own message.
		enter("78A");
		qty("1");
		assertEquals("Only numbers are allowed.", Seed.toast());
		enter("789");
		// Seven integer digits and four decimals are both refused, and the dialog stays open for
		// another try.
		for (String q : new String[] {"1234567", "1.2345"}) {
			qty(q);
			assertEquals("Invalid quantity.", Seed.toast());
			assertTrue(dialog().isShowing());
		}
		assertEquals(0, list().getCount());
		assertEquals("", saved());
	}

	@Test
	public void unitModeGroupsEqualCodesOnlyWhenGroupingIsOn() throws Exception {
		// Each pass starts a new count on a new screen over the same database, so saved ends with
		// both counts: one grouped item of 2 and two separate items of 1.
		for (boolean agrupar : new boolean[] {true, false}) {
			Seed.config("", true, true, agrupar);
			open(null);
			enter("L");
			enter("789");
			enter("789");
			assertEquals(agrupar ? String.format("789=%.3f ", 2.0) : String.format("789=%.3f 789=%1$.3f ", 1.0), rows());
		}
		assertEquals("L INVENTARIO EM_ANDAMENTO;L INVENTARIO EM_ANDAMENTO;789=2.0 789=1.0 789=1.0 ", saved());
	}

	@Test
	public void readerKeysAreCollectedUntilEnter() throws Exception {
		Seed.config("", false, false, false);
		open(null);
		enter("LOJA-1");
		// Down and up events are both sent for each key, and the result 789 shows each key is
		// taken once.
		for (int k : new int[] {KEYCODE_7, KEYCODE_8, KEYCODE_9, KEYCODE_ENTER}) {
			inv.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, k));
			inv.dispatchKeyEvent(new KeyEvent(ACTION_UP, k));
		}
		idle();
		qty("3");
		assertEquals(String.format("789=%.3f ", 3.0), rows());
	}

	@Test
	public void savedCountContinuesAndTappedRowGoesOnlyAfterYes() throws Exception {
		Seed.config("", true, true, false);
		Contagem c = Seed.count("LOJA-1", Contagem.TipoContagem.INVENTARIO, Contagem.EstadoContagem.EM_ANDAMENTO,
				new DateTime(), "111", 1.0, "222", 2.0);
		open(new Intent(RuntimeEnvironment.getApplication(), InventoryActivity.class).putExtra("contagemID", c.getId()));
		assertEquals("Inventory: LOJA-1", text(R.id.textViewInfo1));
		enter("333");
		String all = rows();
		// The new entry 333 comes first, followed by the stored items newest first.
		assertEquals(String.format("333=%.3f 222=%.3f 111=%1$.3f ", 1.0, 2.0), all);
		// Tapping row 0 asks for confirmation: No keeps the row and Yes removes it, so only the
		// first row, 333, is gone.
		for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			list().performItemClick(null, 0, 0);
			idle();
			press(button);
		}
		assertEquals(all.substring(all.indexOf(' ') + 1), rows());
		assertEquals("LOJA-1 INVENTARIO EM_ANDAMENTO;111=1.0 222=2.0 ", saved());
	}
}
