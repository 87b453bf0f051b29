/*
 * Tests the incoming-invoice counting screen. The first entry is the invoice number, and each
 * product code then opens a dialog for quantity, damaged quantity and expiry date. Helpers reach
 * the dialog's three fields by position, fill and confirm them, and read list rows and stored
 * items. Each case calls Seed.fresh first and writes its settings in open.
 */
package br.com.torvolio.pcontagem;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IncomingInvoiceActivityTest {

	@Before
	public void setUp() throws Exception {
		Seed.fresh();
	}

	private static IncomingInvoiceActivity open(boolean manual, boolean unit, Intent intent) throws Exception {
		// Only the manual-entry and unit-mode flags vary; grouping is off in every case here.
		Seed.config("srv", manual, unit, false);
		return Robolectric.buildActivity(IncomingInvoiceActivity.class, intent).setup().get();
	}

	private static void enter(IncomingInvoiceActivity a, String text) {
		EditText field = a.findViewById(R.id.editTextCodigoContagem);
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static EditText field(int i) {
		// The dialog's custom area holds one ViewGroup whose children are quantity, damaged
		// quantity and expiry, in that order.
		ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
		return (EditText) ((ViewGroup) custom.getChildAt(0)).getChildAt(i);
	}

	/** Types quantity, damaged quantity and validity, confirms; true if the dialog stays open. */
	private static boolean fill(String... values) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < 3; i++)
			if (values[i] != null) field(i).setText(values[i]);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return d.isShowing();
	}

	private static List<ContagemItem> items() throws Exception {
		return Seed.db().getContagemItemDao().queryForAll();
	}

	/**
	 * Rows are maps keyed by Produto and Quantidade; the Quantidade text also carries the damaged
	 * quantity and the expiry.
	 */
	private static String row(IncomingInvoiceActivity a, int i) {
		Map<?, ?> m = (Map<?, ?>) ((ListView) a.findViewById(R.id.listViewContagem)).getAdapter().getItem(i);
		return m.get("Produto") + " " + m.get("Quantidade");
	}

	@Test
	public void invoiceItemIsListedAndSaved() throws Exception {
		IncomingInvoiceActivity a = open(true, false, null);
		enter(a, "NF-1001");
		enter(a, "789");
		assertFalse(fill("10", "1", "311227"));
		// The expiry typed as 311227 is listed as 31.12.27 and stored unchanged.
		assertEquals("789 Qty: 10.000; Damaged: 1.000; Exp: 31.12.27", row(a, 0));
		Contagem c = Seed.db().getContagemDao().queryForAll().get(0);
		assertEquals("NF-1001 NOTA_DE_ENTRADA EM_ANDAMENTO", c.getInfo() + " " + c.getTipo() + " " + c.getEstado());
		ContagemItem i = items().get(0);
		assertEquals(c.getId(), i.getContagem().getId());
		assertEquals("789 10.0 1.0 311227", i.getCodigo() + " " + i.getQuantidade() + " " + i.getQuantidadeAvariada() + " " + i.getValidade());
	}

	@Test
	public void badValuesKeepDialogOpenWithTheirMessage() throws Exception {
		IncomingInvoiceActivity a = open(true, false, null);
		enter(a, "NF-1");
		enter(a, "789");
		int y = Calendar.getInstance().get(Calendar.YEAR);
		assertTrue(fill("", null, null));
		assertEquals("Invalid quantity.", Seed.toast());
		// 1.2345 has four decimals and is refused; the quantity 10 typed here stays for the later
		// calls.
		assertTrue(fill("10", "1.2345", null));
		assertEquals("Invalid damaged quantity.", Seed.toast());
		// Day 32, month 13, and 31 December five years back are refused, with two-digit years
		// taken mod 100. 31 December four years back is then accepted and saved.
		for (String v : new String[] {"321227", "311327", String.format("3112%02d", (y - 5) % 100)}) {
			assertTrue(fill(null, "1", v));
			assertEquals("Invalid expiry date.", Seed.toast());
		}
		assertTrue(items().isEmpty());
		assertFalse(fill(null, null, String.format("3112%02d", (y - 4) % 100)));
		assertEquals(1, items().size());
	}

	@Test
	public void unitModeFixesQuantityAndEmptyFieldsStoreZeroAndNoValidity() throws Exception {
		IncomingInvoiceActivity a = open(true, true, null);
		enter(a, "NF-1");
		enter(a, "789");
		EditText q = field(0);
		assertEquals("1", q.getText().toString());
		assertFalse(q.isEnabled());
		// With the quantity fixed at 1, an empty damaged quantity and expiry are stored as 0.0 and
		// an empty string.
		assertFalse(fill(null, "", ""));
		assertEquals("789 Qty: 1.000; Damaged: 0.000; Exp: ", row(a, 0));
		ContagemItem i = items().get(0);
		assertEquals("1.0 0.0 ", i.getQuantidade() + " " + i.getQuantidadeAvariada() + " " + i.getValidade());
	}

	@Test
	public void readerKeysAndEnterOpenDialogForCodeRead() throws Exception {
		IncomingInvoiceActivity a = open(false, false, null);
		enter(a, "NF-1");
		// With manual entry off, key presses build the code until Enter opens the dialog for 45.
		for (int k : new int[] {KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_ENTER})
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
		idle();
		assertFalse(fill("2", "", ""));
		assertEquals("45", items().get(0).getCodigo());
	}

	@Test
	public void savedCountContinuesAndTappedRowIsRemoved() throws Exception {
		Contagem c = Seed.count("NF-9", Contagem.TipoContagem.NOTA_DE_ENTRADA, Contagem.EstadoContagem.EM_ANDAMENTO,
				new DateTime(), "111", 1.0, "222", 2.0);
		IncomingInvoiceActivity a = open(true, false,
				new Intent().putExtra("contagemID", c.getId()));
		ListView list = a.findViewById(R.id.listViewContagem);
		// Row 0 holds the later item, 222, so confirming removes it from both the list and the
		// database and leaves 111.
		list.performItemClick(null, 0, 0);
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(row(a, 0).startsWith("111 "));
		assertEquals("111", items().get(0).getCodigo());
		assertEquals(1, items().size());
	}

	@Test
	public void missingCountClosesTheScreen() throws Exception {
		// No count has ID 99, so loading fails with a toast and the screen finishes.
		IncomingInvoiceActivity a = open(true, false, new Intent().putExtra("contagemID", 99));
		assertEquals("Could not load the count.", Seed.toast());
		assertTrue(a.isFinishing());
	}
}
