/*
 * Gives every test a known starting point: a new DatabaseHelper singleton, both runtime
 * permissions granted and a fixed ANDROID_ID. It also has builders that save a configuration or a
 * count, and a reader for the last toast's text. Call fresh before db, config or count, since
 * those go through the helper that fresh clears.
 */
package br.com.torvolio.pcontagem;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** Shared test set-up: a fresh database per test, the saved settings and counts, the last toast. */
final class Seed {

	static final String ANDROID_ID = "9774d56d682e549c";

	/** Drops the helper that an earlier test left, grants the permissions, sets the device id. */
	static Application fresh() throws Exception {
		// The static helper and its usage counter would otherwise outlive the application that
		// Robolectric replaces for each test, so both are reset by reflection.
		Field helper = DatabaseHelper.class.getDeclaredField("helper");
		helper.setAccessible(true);
		helper.set(null, null);
		Field counter = DatabaseHelper.class.getDeclaredField("usageCounter");
		counter.setAccessible(true);
		((AtomicInteger) counter.get(null)).set(0);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		return app;
	}

	static DatabaseHelper db() {
		return DatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
	}

	static Configuracao config(String endereco, boolean manual, boolean unitaria, boolean agrupar) throws Exception {
		// Id 1 with createOrUpdate means repeated calls overwrite one row.
		Configuracao config = new Configuracao().setId(1).setEndereco(endereco).setUsuario("pcontagem")
				.setSenha("pcontagem123").setPermiteEntradaManual(manual).setAgruparCodigoBarras(agrupar)
				.setSenhaAcesso("segredo123").setModoContagem(unitaria
						? Configuracao.ModoContagem.UNITARIA : Configuracao.ModoContagem.NORMAL);
		db().getConfigDao().createOrUpdate(config);
		return config;
	}

	/** Saves a count with items given as code, quantity pairs. */
	static Contagem count(String info, Contagem.TipoContagem tipo, Contagem.EstadoContagem estado,
			DateTime data, Object... itens) throws Exception {
		Contagem contagem = new Contagem(info, data, tipo, estado);
		db().getContagemDao().create(contagem);
		// Items come in pairs, so "789", 2.0 adds one item. The quantity must be a Double, since
		// an Integer fails the cast, and an odd length overruns the array.
		for (int i = 0; i < itens.length; i += 2) {
			ContagemItem item = new ContagemItem();
			item.preencher((String) itens[i], (Double) itens[i + 1], 0.0, "");
			item.setContagem(contagem);
			db().getContagemItemDao().create(item);
			// The item is also added to the returned object, so callers see it without reloading.
			contagem.adicionarItem(item);
		}
		return contagem;
	}

	/** Text of the last PToast (custom layout) or plain toast. */
	static String toast() {
		if (ShadowToast.getLatestToast() == null) return null;
		// A toast without a custom view falls back to its plain text.
		if (ShadowToast.getLatestToast().getView() == null) return ShadowToast.getTextOfLatestToast();
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	private Seed() {
	}
}
