/*
 * Checks the export screen's three tabs and the dialog shown when a count is tapped. setUp stores
 * three counts: an inventory in progress with two items, an exported invoice count and an
 * inventory exported ten days ago. It then opens the screen. The helpers switch tabs, render rows
 * through the adapter, tap a row and press a dialog button, returning any activity started.
 */
package br.com.torvolio.pcontagem;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static br.com.torvolio.pcontagem.Contagem.EstadoContagem.*;
import static br.com.torvolio.pcontagem.Contagem.TipoContagem.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportActivityTest {
	private Contagem inv, nota, old;
	private ExportActivity act;

	@Before
	public void setUp() throws Exception {
		Seed.fresh();
		inv = Seed.count("LOJA", INVENTARIO, EM_ANDAMENTO, new DateTime(), "789", 2.5, "123", 1.0);
		nota = Seed.count("NF1", NOTA_DE_ENTRADA, EXPORTADA, new DateTime(), "1", 1.0);
		old = Seed.count("OLD", INVENTARIO, EXPORTADA, new DateTime().minusDays(10));
		act = open(null);
	}

	private static ExportActivity open(Intent intent) {
		ExportActivity act = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	/**
	 * Tab 0 lists counts in progress, tab 1 exported ones and tab 2 all of them; the list view is
	 * looked up after switching.
	 */
	private ListView tab(int tab, int list) {
		((TabHost) act.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		return act.findViewById(list);
	}

	private static String text(ListView list, int pos, int id) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	private static AlertDialog tap(ListView list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private Intent press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the button started no activity, which the refusal cases rely on.
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void tabsListCountsAndContinueOpensTheCount() throws Exception {
		ListView emAndamento = tab(0, R.id.listViewExportacaoEmAndamento);
		assertEquals(1, emAndamento.getCount());
		assertEquals(inv.getId() + " - LOJA", text(emAndamento, 0, android.R.id.text1));
		// The second line shows the type with the state in brackets, the item count, then the
		// count's date in the app's datetime_format.
		assertEquals("Inventory (In progress)\n2 items counted - " + inv.getData().toString(act.getString(R.string.datetime_format)),
				text(emAndamento, 0, android.R.id.text2));
		// Both exported counts appear in the exported tab whatever their age, and all three appear
		// in the last tab.
		assertEquals(2, tab(1, R.id.listViewExportacaoExportada).getCount());
		assertEquals(3, tab(2, R.id.listViewExportacaoTodas).getCount());

		AlertDialog dialog = tap(tab(0, R.id.listViewExportacaoEmAndamento), 0);
		// The remove button is hidden for a count in progress.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		assertEquals("Send to server", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		Intent next = press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(InventoryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(inv.getId(), next.getExtras().get("contagemID"));

		// Once the invoice count is set back to in progress in the database, continuing it opens
		// IncomingInvoiceActivity, so the target screen follows the count type.
		nota.setEstado(EM_ANDAMENTO);
		Seed.db().getContagemDao().update(nota);
		next = press(tap(tab(2, R.id.listViewExportacaoTodas), 1), AlertDialog.BUTTON_POSITIVE);
		assertEquals(IncomingInvoiceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(nota.getId(), next.getExtras().get("contagemID"));
	}

	@Test
	public void onlyExportedCountsUnderAWeekCanBeRemovedAndExportedOnesStayPut() throws Exception {
		ListView enviadas = tab(1, R.id.listViewExportacaoExportada);
		// Row 1 is the ten-day-old count and has no remove button. Row 0 is the recent invoice:
		// continue and send are refused with a toast, start nothing, and leave its state
		// EXPORTADA.
		assertEquals(View.GONE, tap(enviadas, 1).getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		assertNull(press(tap(enviadas, 0), AlertDialog.BUTTON_POSITIVE));
		assertEquals("This count is already finished.", Seed.toast());
		assertNull(press(tap(enviadas, 0), AlertDialog.BUTTON_NEGATIVE));
		assertEquals("This count has already been sent.", Seed.toast());
		assertEquals(EXPORTADA, Seed.db().getContagemDao().queryForId(nota.getId()).getEstado());

		// Remove deletes the invoice count and its one item and starts a new export screen, which
		// is opened here from that intent; the inventory's two items remain.
		act = open(press(tap(enviadas, 0), AlertDialog.BUTTON_NEUTRAL));
		assertEquals(2, Seed.db().getContagemDao().countOf());
		assertEquals(2, Seed.db().getContagemItemDao().countOf());
		ListView todas = tab(2, R.id.listViewExportacaoTodas);
		assertEquals(2, todas.getCount());
		assertEquals(inv.getId() + " - LOJA", text(todas, 0, android.R.id.text1));
		assertEquals(old.getId() + " - OLD", text(todas, 1, android.R.id.text1));
	}
}
