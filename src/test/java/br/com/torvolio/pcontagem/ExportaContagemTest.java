/*
 * Runs the send action from the export screen in three setups: a working share, an address whose
 * transfer fails, and missing settings or licence. The AsyncTask executor is replaced with one
 * that runs tasks inline, so the export finishes during the click and main-looper idle. Output is
 * read back from the share's local folder or from the public Downloads folder.
 */
package br.com.torvolio.pcontagem;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import static br.com.torvolio.pcontagem.Contagem.EstadoContagem.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportaContagemTest {
	private Contagem contagem;
	private File share, downloads;

	@Before
	public void setUp() throws Exception {
		Seed.fresh();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		contagem = Seed.count("LOJA", Contagem.TipoContagem.INVENTARIO, EM_ANDAMENTO, new DateTime(),
				"789", 2.5, "123", 1.0);
		// The export file name joins the device's ANDROID_ID, the count info and the count ID.
		String name = "COUNT_" + Seed.ANDROID_ID + "_LOJA_" + contagem.getId() + ".TXT";
		share = new File("/tmp/pcontagem-smb/contagens", name);
		downloads = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
		share.delete();
	}

	/**
	 * Licence row 1 is created or replaced, so each call sets the flag of that one row.
	 */
	private static void licensed(boolean licenciado) throws Exception {
		Seed.db().getLicencaDao().createOrUpdate(new Licenca().setId(1).setLicenciado(licenciado).setDateTime(new DateTime()));
	}

	/**
	 * Taps the first in-progress row and presses the dialog's send button.
	 */
	private ExportActivity send() throws Exception {
		ExportActivity act = Robolectric.buildActivity(ExportActivity.class).setup().get();
		ListView list = act.findViewById(R.id.listViewExportacaoEmAndamento);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	private Contagem.EstadoContagem estado() throws Exception {
		return Seed.db().getContagemDao().queryForId(contagem.getId()).getEstado();
	}

	@Test
	public void sendWritesTheLinesToTheShareAndMarksTheCountExported() throws Exception {
		Seed.config("127.0.0.1:4450/contagens", false, false, false);
		licensed(true);
		ExportActivity act = send();
		// Each item becomes code|quantity times 1000 with CRLF endings: 2.5 gives 2500 and 1.0
		// gives 1000.
		assertEquals("789|2500\r\n123|1000\r\n", read(share));
		assertEquals(EXPORTADA, estado());
		assertEquals("Count transferred successfully.", Seed.toast());
		// A successful send restarts the export screen.
		assertEquals(ExportActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void whenNoLoginWorksTheFileGoesToDownloads() throws Exception {
		Seed.config("127.0.0.1:4451/contagens", false, false, false);
		licensed(true);
		send();
		assertEquals("789|2500\r\n123|1000\r\n", read(downloads));
		// When the transfer to the address on port 4451 fails, the file lands in Downloads and the
		// count stays in progress.
		assertEquals(EM_ANDAMENTO, estado());
		assertEquals("Could not transfer. Count saved to Downloads.", Seed.toast());
	}

	@Test
	public void withoutConfigOrLicenceNothingIsWritten() throws Exception {
		// Settings are checked before the licence. No settings row gives the configure message;
		// then an absent licence, or one marked unlicensed, gives the licence message.
		send();
		assertEquals("The app needs to be configured.", Seed.toast());
		Seed.config("127.0.0.1:4450/contagens", false, false, false);
		send();
		assertEquals("A license is needed to export.", Seed.toast());
		licensed(false);
		send();
		assertEquals("A license is needed to export.", Seed.toast());
		assertFalse(share.exists() || downloads.exists());
		assertEquals(EM_ANDAMENTO, estado());
	}
}
