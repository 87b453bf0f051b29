/*
 * Runs the app's start screen. A sliding side pane lists entries that open other activities or end
 * the process, and the main area shows how many counts are stored in total, in progress and
 * exported. On creation it asks for camera and storage access, and onRequestPermissionsResult
 * exits if either is refused. The options menu changes the language by resetting the locale and
 * restarting this activity, or it toggles the pane. The Menu key reaches the same toggle through
 * dispatchKeyEvent, onKeyDown and a null item, because every other key except Back is consumed
 * first.
 */
package br.com.torvolio.pcontagem;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Locale;

public class MainActivity extends Activity implements
		ListView.OnItemClickListener, SlidingPaneLayout.PanelSlideListener {

	/**
	 * Set in onCreateOptionsMenu; the language cases in onOptionsItemSelected change its first
	 * item's icon, so they depend on the menu having been created.
	 */
	private Menu menu;

	private SlidingPaneLayout mSlidingLayout;
	private ListView mList;

	/**
	 * Passed to requestPermissions and checked in onRequestPermissionsResult, where any other code
	 * counts as a denial.
	 */
	private static final int ACCESS_CODE = 0;

	private void showActivity(Class<?> activityClass) {
		Intent intent = new Intent(MainActivity.this, activityClass);
		// With CLEAR_TOP, if the target activity is already in the task, the activities above it
		// are finished and it comes forward instead of being stacked again.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_main);

		mSlidingLayout = findViewById(R.id.sliding_pane_layout);
		mSlidingLayout.setPanelSlideListener(this);

		// The order must match the positions in onItemClick: 0 is inventory and 5 is about, and 6
		// (exit) falls to the default branch.
		String[] entries = { getString(R.string.main_inventory),
				getString(R.string.main_incoming_invoice),
				getString(R.string.main_see_counts),
				getString(R.string.main_settings),
				getString(R.string.main_licenses),
				getString(R.string.main_about), getString(R.string.main_exit) };

		mList = findViewById(R.id.left_pane);
		mList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, entries));
		mList.setOnItemClickListener(this);

		try {
			Dao<Contagem, Integer> dao = DatabaseHelper.getHelper(this)
					.getContagemDao();
			// Each figure is a separate query, and the total loads every row only to take its
			// size. For example, 10 rows with 3 in progress and 2 exported show 10, 3 and 2, and
			// rows in any other state add only to the total.
			int total = dao.queryForAll().size();
			int aberto = dao.queryForEq("estado",
					Contagem.EstadoContagem.EM_ANDAMENTO).size();
			int exportado = dao.queryForEq("estado",
					Contagem.EstadoContagem.EXPORTADA).size();

			((TextView) findViewById(R.id.estatisticas))
					.setText(getString(R.string.main_total_counts) + total
							+ "\n"
							+ getString(R.string.main_in_progress_counts)
							+ aberto + "\n"
							+ getString(R.string.main_exported_counts)
							+ exportado);
		} catch (SQLException e) {
			// On a database error the statistics view keeps its layout text, and the message
			// appears as a long error toast.
			PToast.show(this, e.getMessage(), PToast.ToastType.TOAST_ERROR);
		}
		
		// Verifica se já possui permissão para uso da câmera e para manipular arquivos do fs.
		// Both are asked in one request: Android cancels a second request made while the first is
		// open, and that cancellation would end the process.
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) 
				!= PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) 
				!= PackageManager.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE}, ACCESS_CODE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		super.getMenuInflater().inflate(R.menu.menu, menu);
		// The flag icon follows the lang resource string; any value other than br, es or en leaves
		// the icon from the menu resource.
		if(getString(R.string.lang).equals("br"))
			this.menu.getItem(0).setIcon(R.drawable.br);
		else if (getString(R.string.lang).equals("es"))
			this.menu.getItem(0).setIcon(R.drawable.es);
		else if (getString(R.string.lang).equals("en"))
			this.menu.getItem(0).setIcon(R.drawable.gb);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Sem item (tecla menu) alterna o painel lateral
		switch (item != null ? item.getItemId() : R.id.sidebar) {
		// Each language item sets its flag and then restarts through changeLanguage; the br item
		// maps to locale "pt".
		case R.id.br:
			menu.getItem(0).setIcon(R.drawable.br);
			changeLanguage("pt");
			break;
		case R.id.es:
			menu.getItem(0).setIcon(R.drawable.es);
			changeLanguage("es");
			break;
		case R.id.gb:
			menu.getItem(0).setIcon(R.drawable.gb);
			changeLanguage("en");
			break;
		// Reached both from the sidebar item and from a null item, which onKeyDown sends for the
		// Menu key.
		case R.id.sidebar:
			if (mSlidingLayout.isOpen()) {
				mSlidingLayout.closePane();
			} else {
				mSlidingLayout.openPane();
			}
			break;
		}
		// True for every id, unknown ones included, so the selection is always reported as
		// handled.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}

		// After the toggle, Menu is not in the Enter or digit set, so it ends in super.onKeyDown.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			onOptionsItemSelected(null);
		}

		boolean num = event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
		num |= event.getKeyCode() == KeyEvent.KEYCODE_0;
		num |= event.getKeyCode() == KeyEvent.KEYCODE_1;
		num |= event.getKeyCode() == KeyEvent.KEYCODE_2;
		num |= event.getKeyCode() == KeyEvent.KEYCODE_3;
		num |= event.getKeyCode() == KeyEvent.KEYCODE_4;
		num |= event.getKeyCode() == KeyEvent.KEYCODE_5;
		num |= event.getKeyCode() == KeyEvent.KEYCODE_6;
		num |= event.getKeyCode() == KeyEvent.KEYCODE_7;
		num |= event.getKeyCode() == KeyEvent.KEYCODE_8;
		num |= event.getKeyCode() == KeyEvent.KEYCODE_9;

		if (num) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return super.onKeyUp(keyCode, event);
		}
		// Every key release except Back is reported as handled, so it gets no default processing.
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key except Back and Menu is consumed here, before any view or key handler sees
		// it; Menu goes on to onKeyDown, which opens or closes the side pane.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	/**
	 * Required by PanelSlideListener; none of the three pane callbacks does anything.
	 */
	@Override
	public void onPanelClosed(View panel) {
	}

	@Override
	public void onPanelOpened(View panel) {
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the entry order built in onCreate; position 6 (exit), or any other
		// position, ends the process with status 0.
		switch (position) {
		case 0:
			showActivity(InventoryActivity.class); // Inventário
			break;
		case 1:
			showActivity(IncomingInvoiceActivity.class); // Entrada de nota fiscal
			break;
		case 2:
			showActivity(ExportActivity.class); // Ver contagens
			break;
		case 3:
			showActivity(ConfigActivity.class); // Configurações
			break;
		case 4:
			showActivity(LicenseActivity.class); // Licenças
			break;
		case 5:
			showActivity(AboutActivity.class); // Sobre o aplicativo
			break;
		default:
			System.exit(0);
		}
		// Runs after each launch; it is never reached after System.exit.
		mSlidingLayout.closePane();
	}

	/**
	 * Sets the JVM default locale and the base context's resource locale, then replaces this
	 * activity so that its strings and menu are rebuilt. For example, "es" becomes new
	 * Locale("es").
	 */
	private void changeLanguage(String locale) {

		Locale newLocale = new Locale(locale);
		Locale.setDefault(newLocale);

		Configuration configuration = new Configuration();

		configuration.locale = newLocale;

		getBaseContext().getResources().updateConfiguration(configuration,
				getBaseContext().getResources().getDisplayMetrics());

		// The current instance is finished, and the new MainActivity runs onCreate and
		// onCreateOptionsMenu against the updated resources.
		finish();
		Intent refresh = new Intent(this, MainActivity.class);
		startActivity(refresh);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A different code, an empty result (a cancelled request) or a denial of either
		// permission exits the process with status 1.
		boolean negado = requestCode != ACCESS_CODE || grantResults.length <= 0;
		// Any denied entry turns negado true; for example, results [granted, denied] lead to exit
		// status 1.
		for (int resultado : grantResults) {
			negado |= resultado != PackageManager.PERMISSION_GRANTED;
		}
		if (negado) {
			//Sai da aplicação
			System.exit(1);
		}
	}
	
}
