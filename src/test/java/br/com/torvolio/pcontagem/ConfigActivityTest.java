/*
 * Exercises the settings screen and the database upgrade path under Robolectric. The first test
 * saves settings through the form and checks the password rules. It then reopens the screen to
 * change a field under the current access password and shows an inventory screen obeying the saved
 * unit and grouping options. The upgrade tests build a version 24 database file by hand and let
 * Seed.db() open it, so DatabaseHelper's upgrade runs on that file.
 */
package br.com.torvolio.pcontagem;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.table.TableUtils;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

	@Before
	public void setUp() throws Exception {
		Seed.fresh();
	}

	/**
	 * Fills the new access password, its repeat and the current password, then saves. It runs
	 * pending main-looper work and returns the last toast text, so each call reports one save
	 * outcome.
	 */
	private static String save(Activity a, String senha, String senha2, String atual) {
		((TextView) a.findViewById(R.id.editTextSenhaAcesso)).setText(senha);
		((TextView) a.findViewById(R.id.editTextSenhaAcesso2)).setText(senha2);
		((TextView) a.findViewById(R.id.editTextSenhaSalvar)).setText(atual);
		a.findViewById(R.id.buttonGravarConfig).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return Seed.toast();
	}

	private static void enter(Activity a, String code) {
		TextView field = a.findViewById(R.id.editTextCodigoContagem);
		field.setText(code);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	@Test
	public void settingsFirstSaveThenChangeThenInventoryUsesThem() throws Exception {
		ConfigActivity a = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		// With no settings row yet, the current-password label and field are hidden; they show
		// once a row exists.
		assertEquals(View.GONE, a.findViewById(R.id.text6).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.editTextSenhaSalvar).getVisibility());
		((TextView) a.findViewById(R.id.editTextEndereco)).setText("srv/c");
		((TextView) a.findViewById(R.id.editTextUsuario)).setText("ana");
		((TextView) a.findViewById(R.id.editTextSenha)).setText("pw");
		// Each click toggles its box from the default, turning on manual entry, unit mode and
		// grouping, as the stored UNITARIA true true later confirms.
		for (int id : new int[]{R.id.checkBoxPermiteManual, R.id.checkBoxUnitaria, R.id.checkBoxAgrupar})
			a.findViewById(id).performClick();
		// A 3-character password fails the length rule, and the mismatch is refused next. Only a
		// valid save finishes the screen.
		assertEquals("The access password must have 8 or more characters.", save(a, "abc", "abc", ""));
		assertEquals("Access passwords do not match.", save(a, "segredo123", "segredo124", ""));
		assertFalse(a.isFinishing());
		assertEquals("Settings saved successfully.", save(a, "segredo123", "segredo123", ""));
		assertTrue(a.isFinishing());
		Configuracao c = Seed.db().getConfigDao().queryForId(1);
		assertEquals("srv/c ana pw segredo123 UNITARIA true true", c.getEndereco() + " " + c.getUsuario() + " "
				+ c.getSenha() + " " + c.getSenhaAcesso() + " " + c.getModoContagem() + " "
				+ c.getPermiteEntradaManual() + " " + c.getAgruparCodigoBarras());

		ConfigActivity b = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		assertEquals("srv/c", ((TextView) b.findViewById(R.id.editTextEndereco)).getText().toString());
		assertEquals("pw", ((TextView) b.findViewById(R.id.editTextSenha)).getText().toString());
		assertTrue(((CheckBox) b.findViewById(R.id.checkBoxUnitaria)).isChecked());
		assertEquals(View.VISIBLE, b.findViewById(R.id.editTextSenhaSalvar).getVisibility());
		((TextView) b.findViewById(R.id.editTextEndereco)).setText("outro");
		// A wrong current password is refused, and so is one built from today's date in MMyydd
		// form followed by 00; the address in the database stays srv/c.
		assertEquals("Invalid access password.", save(b, "", "", "errado99"));
		assertEquals("Invalid access password.", save(b, "", "", new SimpleDateFormat("MMyydd").format(new Date()) + "00"));
		assertEquals("srv/c", Seed.db().getConfigDao().queryForId(1).getEndereco());
		// The new-password fields stay empty here, and the stored access password is kept as
		// segredo123.
		assertEquals("Settings saved successfully.", save(b, "", "", "segredo123"));
		c = Seed.db().getConfigDao().queryForId(1);
		assertEquals("outro segredo123", c.getEndereco() + " " + c.getSenhaAcesso());

		// In unit mode with grouping, the first entry is the count ID. Two reads of 789 then add
		// up to one item of quantity 2, with no dialog shown.
		Activity inv = Robolectric.buildActivity(InventoryActivity.class).setup().get();
		enter(inv, "7");
		enter(inv, "789");
		enter(inv, "789");
		assertNull(ShadowDialog.getLatestDialog());
		ContagemItem item = Seed.db().getContagemItemDao().queryForAll().get(0);
		assertEquals(1, Seed.db().getContagemItemDao().countOf());
		assertEquals(2.0, item.getQuantidade(), 0);
	}

	/** A version 24 database with one settings row; its settings table lacks the grouping column unless kept. */
	private static void version24(boolean agrupar) throws Exception {
		// Uses ORMLite's create statements for each of the four entity classes, so the tables
		// match the entities apart from the column the regex removes.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("dbcontagem.db"), null);
		AndroidConnectionSource source = new AndroidConnectionSource(db);
		for (Class<?> k : new Class<?>[]{Contagem.class, ContagemItem.class, Configuracao.class, Licenca.class})
			for (String sql : TableUtils.getCreateTableStatements(source, k))
				db.execSQL(agrupar ? sql : sql.replaceAll(", `agruparCodigoBarras` \\w+", ""));
		db.execSQL("INSERT INTO tconfiguracao (_id, endereco, senhaAcesso) VALUES (1, 'srv', 'segredo123')");
		// Setting the version to 24 and closing makes the next open through DatabaseHelper run its
		// upgrade from 24.
		db.setVersion(24);
		db.close();
	}

	@Test
	public void upgradeFromVersion24AddsGroupingAndKeepsRow() throws Exception {
		version24(false);
		DatabaseHelper helper = Seed.db();
		Configuracao c = helper.getConfigDao().queryForId(1);
		assertEquals("srv", c.getEndereco());
		// Writing and reading back the grouping flag shows the upgrade left a usable column.
		helper.getConfigDao().update(c.setAgruparCodigoBarras(true));
		assertTrue(helper.getConfigDao().queryForId(1).getAgruparCodigoBarras());

		// Deleting all counts and then adding one checks that the upgraded tables still accept
		// writes after deleteAll.
		Seed.count("A", Contagem.TipoContagem.INVENTARIO, Contagem.EstadoContagem.EM_ANDAMENTO, new DateTime());
		helper.deleteAll(Contagem.class);
		assertEquals(0, helper.getContagemDao().countOf());
		Seed.count("B", Contagem.TipoContagem.INVENTARIO, Contagem.EstadoContagem.EM_ANDAMENTO, new DateTime());
		assertEquals(1, helper.getContagemDao().countOf());
	}

	@Test
	public void upgradeOfADatabaseThatHasGroupingOpens() throws Exception {
		// Here the grouping column already exists, and the upgrade must still open the file and
		// read the row.
		version24(true);
		assertEquals("srv", Seed.db().getConfigDao().queryForId(1).getEndereco());
	}
}
