/*
 * Drives an inventory count screen. The first code entered becomes the count's identifier, and
 * every later code becomes a product item in that count. A code can be typed, sent by a hardware
 * reader as key events, or returned by the camera scanner. Each product path ends in inserir,
 * which builds the item, merges or appends it according to configuracao, saves the count and item,
 * and redraws the list. The fields contagem, barCode and configuracao are shared by all these
 * paths. carregarConfig runs in onCreate before any input is handled, and a non-zero contagemID
 * reloads a stored count instead of starting a new one.
 */
package br.com.torvolio.pcontagem;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

public class InventoryActivity extends AppCompatActivity {

	private TextView textViewContagem;
	private TextView textViewInfo;
	/**
	 * Null until an identifier is entered or configurarEdicao loads a stored count; every input
	 * path checks it to decide whether the entry names the count or adds a product.
	 */
	private Contagem contagem = null;
	private Configuracao configuracao = null;
	/**
	 * Collects characters from reader key events while the code field is disabled, and holds a
	 * scanned code until it is inserted; it is reset to empty after each entry.
	 */
	private String barCode = "";
	private EditText editTextCodigoContagem;
	private ListView listViewContagem;
	/**
	 * Zero means a new count; any other value comes from the launching intent and makes onCreate
	 * call configurarEdicao.
	 */
	private Integer contagemID = 0;
	private ImageButton scanner;
	/**
	 * Kept as a field so the listeners created inside obterQuantidade can dismiss the dialog they
	 * belong to.
	 */
	private AlertDialog dialog = null;
	/**
	 * Language code from resources; onActivityResult reapplies it as the default locale.
	 */
	private String lang = "";

	// Verifica se uma string é nula ou vazia
	private boolean isNull(String str) {
		if (str == null) {
			return true;
		}
		return str.isEmpty();

	}

	// Verifica se a string é inteiro
	private boolean isInteger(String str) {
		// The whole string must be digits, so "0123" passes while "12a" and the empty string fail.
		return str.matches("[0-9]+");
	}

	// Verifica se a quantidade está dentro das condições estipuladas
	private boolean isValid(String str) {
		// Accepts one to six integer digits with an optional dot and one to three decimals:
		// "123456.789" passes, while "1234567", "1.2345" and "1,5" fail. The anchors make the
		// first find equivalent to a full match, so the loop returns on its first pass.
		final Pattern pattern = Pattern.compile("^[0-9]{1,6}(?:\\.[0-9]{1,3})?$");
		final Matcher matcher = pattern.matcher(str);

		while (matcher.find()) {
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Captured here so onActivityResult can restore this language after the scanner returns.
		lang = getString(R.string.lang);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventory);
		setTitle(R.string.title_activity_inventory);
		// Recebe o id da contagem a ser editada
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			contagemID = extras.getInt("contagemID", 0);
		}
		// Eventos do botao de scanner
		scanner = findViewById(R.id.scanner);
		scanner.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The result comes back through onActivityResult under
				// IntentIntegrator.REQUEST_CODE.
				IntentIntegrator.initiateScan(InventoryActivity.this, R.layout.activity_capture, R.id.viewfinder_view, R.id.preview_view, false);
			}
		});
		// The button never takes focus away from the code field.
		scanner.setFocusable(false);
		listViewContagem = findViewById(R.id.listViewContagem);
		textViewContagem = findViewById(R.id.textViewContagem1);
		textViewInfo = findViewById(R.id.textViewInfo1);
		textViewContagem.setText(getString(R.string.inventory_id));
		textViewInfo.setText("");
		// Remover item da contagem
		listViewContagem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(InventoryActivity.this);
				builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// carregarContagem shows items in reverse order, so the tapped row
							// maps back to index quantidadeItens() - position - 1. With 5 items,
							// tapping the top row (0) removes index 4, the newest. apagarContagem
							// then rewrites the stored items to match.
							apagarContagem(contagem.removerItemPorPosicao(contagem.quantidadeItens() - position - 1));
							carregarContagem();
						} catch (SQLException e) {
							PToast.show(InventoryActivity.this, R.string.inventory_error_remove, PToast.ToastType.TOAST_ERROR);
						}
						editTextCodigoContagem.requestFocus();
						return;
					}
				});
				builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				builder.setMessage(getString(R.string.inventory_remove));
				AlertDialog mensagem = builder.create();
				mensagem.show();
			}
		});
		// Configura o campo de texto do código
		editTextCodigoContagem = findViewById(R.id.editTextCodigoContagem);
		editTextCodigoContagem.setHint(getString(R.string.inventory_hint_id));
		// Must run before the editor listener or configurarEdicao reads configuracao.
		carregarConfig();
		//Detecta o click no enter do teclado
		editTextCodigoContagem.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

				// Only a null event (soft keyboard action) or a key-down gets past this, so a
				// hardware Enter is not handled twice.
				if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_UP) {
					return true;
				}

				String info = editTextCodigoContagem.getText().toString();
				if (!isNull(info)) {
					try {
						// A stored count with the same info only triggers a warning; the new count
						// is still created below. A database error returns false, leaving the
						// event unhandled.
						if (!DatabaseHelper.getHelper(InventoryActivity.this).getContagemDao().queryForEq("info", info).isEmpty()) {
							if (contagem == null)
								PToast.show(InventoryActivity.this, R.string.count_registered_id, PToast.ToastType.TOAST_ALERT_SHORT);
						}
					} catch (SQLException e) {
						return false;
					}
					if (contagem == null) {
						// First entry: the text becomes the count identifier, and the field
						// switches to collecting product codes.
						contagem = new Contagem(info, new DateTime(), Contagem.TipoContagem.INVENTARIO, Contagem.EstadoContagem.EM_ANDAMENTO);
						textViewContagem.setText(getString(R.string.count_product_code));
						textViewInfo.setText(getString(R.string.inventory_id2) + info);
						editTextCodigoContagem.setText("");
						scanner.setVisibility(View.VISIBLE);
						// The manual-entry setting decides whether the field stays editable or
						// product codes arrive only through dispatchKeyEvent.
						if (configuracao.getPermiteEntradaManual()) {
							editTextCodigoContagem.setEnabled(true);
							editTextCodigoContagem.setInputType(InputType.TYPE_CLASS_NUMBER);
						} else {
							editTextCodigoContagem.setEnabled(false);
							editTextCodigoContagem.setFocusable(false);
							editTextCodigoContagem.setInputType(InputType.TYPE_NULL);
						}
						editTextCodigoContagem.setInputType(InputType.TYPE_CLASS_NUMBER);
						editTextCodigoContagem.setHint(getString(R.string.count_bar_code));
					} else {
						// UNITARIA adds each code with quantity 1 at once; any other mode opens
						// the quantity dialog.
						if (configuracao.getModoContagem() == Configuracao.ModoContagem.UNITARIA) {
							inserir(info, "1");
							barCode = "";
							editTextCodigoContagem.setText(barCode);
							editTextCodigoContagem.requestFocus();
						} else {
							obterQuantidade();
						}
					}
				} else {
					barCode = "";
					editTextCodigoContagem.setText(barCode);
					editTextCodigoContagem.requestFocus();
					PToast.show(InventoryActivity.this, R.string.count_invalid_code, PToast.ToastType.TOAST_ALERT_SHORT);
				}
				return true;
			}
		});
		// Editing a stored count; otherwise the keyboard opens for typing the identifier.
		if (contagemID != 0) {
			configurarEdicao();
			scanner.setVisibility(View.VISIBLE);
		}
		else {
			showKeyboard();
		}
	}

	// AlertDialog para inserir a quantidade
	private void obterQuantidade() {
		final EditText edittext = new EditText(this);
		edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		edittext.setRawInputType(InputType.TYPE_CLASS_PHONE);
		InputFilter[] FilterArray = new InputFilter[1];
		// Caps the typed quantity at 10 characters; isValid applies the stricter format.
		FilterArray[0] = new InputFilter.LengthFilter(10);
		edittext.setFilters(FilterArray);
		edittext.requestFocus();

		// Enter in the quantity field runs the same validation and insert as the positive button.
		edittext.setOnEditorActionListener((textView, i, keyEvent) -> {

			if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_UP) {
				return true;
			}

			boolean continuar = true;
			String quantidade = edittext.getText().toString();
			String codigo;
			// With manual entry, the code is still in the field; otherwise it was collected into
			// barCode by the reader or scanner.
			if (editTextCodigoContagem.isEnabled()) {
				codigo = editTextCodigoContagem.getText().toString();
			}
			else {
				codigo = barCode;
			}
			// All three checks must hold. Code "789" with "2.5" is inserted; "" or "2.5555" shows
			// an error and leaves the dialog open.
			continuar &= !isNull(quantidade);
			continuar &= !isNull(codigo);
			continuar &= isValid(quantidade);
			if (continuar) {
				barCode = "";
				editTextCodigoContagem.setText("");
				inserir(codigo, quantidade);
				dialog.dismiss();
				hideKeyboard();
				editTextCodigoContagem.requestFocus();
			}
			else {
				PToast.show(InventoryActivity.this, R.string.count_invalid_value, PToast.ToastType.TOAST_ERROR_SHORT);
			}
			return true;
		});

		// Returns true only for Enter, so this listener consumes that key and passes others on.
		edittext.setOnKeyListener((view, keyCode, event) -> keyCode == KeyEvent.KEYCODE_ENTER);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog);
		builder.setTitle(getString(R.string.inventory_counted_value));
		// Null listeners here are replaced in the show listener, because default dialog button
		// handling dismisses the dialog even when the quantity is invalid.
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.setPositiveButton(getString(R.string.confirm), null);
		// Back cancels the entry and discards the pending code, the same as the negative button.
		builder.setOnKeyListener((dialogInterface, i, keyEvent) -> {
			if (i == KeyEvent.KEYCODE_BACK) {
				barCode = "";
				editTextCodigoContagem.setText("");
				dialog.dismiss();
				hideKeyboard();
				editTextCodigoContagem.requestFocus();
				return true;
			}
			return false;
		});
		builder.setView(edittext);
		dialog = builder.create();

		// The pending code is discarded only through cancel or Back.
		dialog.setCanceledOnTouchOutside(false);
		// getButton returns the buttons only after the dialog is shown, so their listeners are
		// attached here.
		dialog.setOnShowListener(dialogInterface -> {
			Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			b.setOnClickListener(view -> {
				boolean continuar = true;
				String quantidade = edittext.getText().toString();
				String codigo;
				if (editTextCodigoContagem.isEnabled()) {
					codigo = editTextCodigoContagem.getText().toString();
				}
				else {
					codigo = barCode;
				}
				continuar &= !isNull(quantidade);
				continuar &= !isNull(codigo);
				continuar &= isValid(quantidade);
				if (continuar) {
					barCode = "";
					editTextCodigoContagem.setText("");
					inserir(codigo, quantidade);
					dialog.dismiss();
					hideKeyboard();
					editTextCodigoContagem.requestFocus();
				}
				else {
					PToast.show(InventoryActivity.this, R.string.count_invalid_value, PToast.ToastType.TOAST_ERROR_SHORT);
				}
			});
			Button c = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			c.setOnClickListener(view -> {
				barCode = "";
				editTextCodigoContagem.setText("");
				dialog.dismiss();
				hideKeyboard();
				editTextCodigoContagem.requestFocus();
			});
		});
		dialog.show();
		showKeyboard();
	}

	// Carrega o conteudo da contagem na listView
	private void carregarContagem() {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (ContagemItem i : contagem.getItens()) {
			Map<String, String> datum = new HashMap<String, String>(2);
			datum.put("Produto", i.getCodigo());
			// Three decimals in the default locale, so 2.5 shows as "2,500" or "2.500" depending
			// on the locale.
			datum.put("Quantidade", String.format("%.3f", i.getQuantidade()));
			data.add(datum);
		}
		// The last item in getItens appears at the top; the removal handler in onCreate relies on
		// this order.
		Collections.reverse(data);
		SimpleAdapter adapter = new SimpleAdapter(this, data, android.R.layout.simple_list_item_2, new String[]{"Produto", "Quantidade"}, new int[]{android.R.id.text1, android.R.id.text2});
		listViewContagem.setAdapter(adapter);
	}

	// Acessa o banco de dados para salvar
	private Contagem salvarContagem(Contagem contagem, ContagemItem item) throws SQLException {
		// The count is saved before the item so the item's reference points at a stored count;
		// createOrUpdate inserts or updates depending on the id.
		Dao<Contagem, Integer> daoContagem = DatabaseHelper.getHelper(this).getContagemDao();
		Dao<ContagemItem, Integer> daoContagemItem = DatabaseHelper.getHelper(this).getContagemItemDao();
		daoContagem.createOrUpdate(contagem);
		item.setContagem(contagem);
		daoContagemItem.createOrUpdate(item);
		return contagem;
	}

	// Acessa o banco de dados para excluir
	private Contagem apagarContagem(Contagem contagem) throws SQLException {
		// Saves the count, then replaces its stored items: every row with this tcontagem_id is
		// deleted and the in-memory list is written back.
		Dao<Contagem, Integer> daoContagem = DatabaseHelper.getHelper(this).getContagemDao();
		Dao<ContagemItem, Integer> daoContagemItem = DatabaseHelper.getHelper(this).getContagemItemDao();
		daoContagem.createOrUpdate(contagem);
		List<ContagemItem> ci = daoContagemItem.queryForEq("tcontagem_id", contagem.getId());
		for (ContagemItem c : ci) {
			daoContagemItem.deleteById(c.getId());
		}
		for (ContagemItem i : contagem.getItens()) {
			i.setContagem(contagem);
			daoContagemItem.createOrUpdate(i);
		}
		return contagem;
	}

	// Insere o produto a lista
	private void inserir(String codigo, String quantidade) {
		// A code with any non-digit is rejected with a toast, and nothing is added or saved.
		if (!isInteger(codigo)) {
			PToast.show(InventoryActivity.this, R.string.count_number_only, PToast.ToastType.TOAST_ALERT_SHORT);
		}
		else {
			contagem.setEstado(Contagem.EstadoContagem.EM_ANDAMENTO);
			contagem.setData(new DateTime());
			ContagemItem item = new ContagemItem();
			// The quantity has already passed isValid, or is the literal "1", so parsing it
			// succeeds.
			item.preencher(codigo, Double.parseDouble(quantidade));
			if (configuracao.getAgruparCodigoBarras()) {
				// With grouping enabled, the item returned by agruparItem is the one saved below.
				item = contagem.agruparItem(item);
			}
			else {
				contagem.adicionarItem(item);
			}
			try {
				contagem = salvarContagem(contagem, item);
			} catch (SQLException e) {
				// A save error is shown, but the list is still redrawn from the in-memory count.
				PToast.show(InventoryActivity.this, e.getMessage(), PToast.ToastType.TOAST_ERROR_SHORT);
			}
			carregarContagem();
		}
	}

	// Carrega as configurações do sistema para memória
	private void carregarConfig() {
		try {
			// The settings always live in row 1.
			configuracao = DatabaseHelper.getHelper(InventoryActivity.this).getConfigDao().queryForId(1);
		} catch (SQLException e) {
			PToast.show(InventoryActivity.this, R.string.count_no_load_config, PToast.ToastType.TOAST_ERROR);
		}
		// Null when the row is missing or the query failed. The defaults mean NORMAL mode
		// (quantity dialog), no manual entry (codes only from reader or scanner) and no grouping.
		if (configuracao == null) {
			configuracao = new Configuracao();
			configuracao.setId(1)
						.setEndereco("")
						.setUsuario("")
						.setSenha("")
						.setModoContagem(Configuracao.ModoContagem.NORMAL)
						.setPermiteEntradaManual(false)
						.setAgruparCodigoBarras(false);
		}
	}

	// Configura a contagem para editar
	private void configurarEdicao() {
		try {
			// Loads the count and then its items by foreign key; an SQL error is treated the same
			// as not found.
			contagem = DatabaseHelper.getHelper(InventoryActivity.this).getContagemDao().queryForId(contagemID);
			if (contagem != null)
				contagem.setItens(DatabaseHelper.getHelper(InventoryActivity.this).getContagemItemDao().queryForEq("tcontagem_id", contagem.getId()));
		} catch (SQLException e) {
			contagem = null;
		}
		if (contagem == null) {
			PToast.show(InventoryActivity.this, R.string.count_no_load_count, PToast.ToastType.TOAST_ERROR);
			finish();
			return;
		}
		textViewContagem.setText(getString(R.string.count_product_code));
		textViewInfo.setText(getString(R.string.inventory_id2) + contagem.getInfo());
		// Unlike the new-count path in onCreate, TYPE_NULL is kept here when manual entry is off.
		if (configuracao.getPermiteEntradaManual()) {
			editTextCodigoContagem.setEnabled(true);
			editTextCodigoContagem.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		else {
			editTextCodigoContagem.setEnabled(false);
			editTextCodigoContagem.setInputType(InputType.TYPE_NULL);
		}
		editTextCodigoContagem.setHint(getString(R.string.count_bar_code));
		carregarContagem();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only Back reaches the default handling; every other key is consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			return super.onKeyUp(keyCode, event);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		return true;
	}

	// Trata as teclas recebidas do leitor quando o campo de código está desabilitado
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Habilita o botão BACK
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			return super.dispatchKeyEvent(event);

		// Não deixa o campo editar quando vem do leitor
		if (editTextCodigoContagem.isEnabled() == false) {
			// With the field disabled, codes come from a reader as key events; only key-downs
			// count, so each key adds one character.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Enter ends a code. Keys 7, 8 and 9 followed by Enter give barCode "789".
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (!isNull(barCode)) {
						if (contagem == null) {
							// With no count yet, the collected code becomes the identifier and the
							// field stays disabled.
							contagem = new Contagem(barCode, new DateTime(), Contagem.TipoContagem.INVENTARIO, Contagem.EstadoContagem.EM_ANDAMENTO);
							textViewContagem.setText(getString(R.string.count_product_code));
							textViewInfo.setText(getString(R.string.inventory_id2) + barCode);
							editTextCodigoContagem.setText("");
							editTextCodigoContagem.setEnabled(false);
							editTextCodigoContagem.setInputType(InputType.TYPE_NULL);
							editTextCodigoContagem.setHint(getString(R.string.count_bar_code));
							scanner.setVisibility(View.VISIBLE);
						} else {
							if (configuracao.getModoContagem() == Configuracao.ModoContagem.UNITARIA) {
								inserir(barCode, "1");
								barCode = "";
								editTextCodigoContagem.setText("");
								hideKeyboard();
								editTextCodigoContagem.requestFocus();
							} else
								obterQuantidade();
						}
					}
					else {
						barCode = "";
						editTextCodigoContagem.setText("");
						PToast.show(InventoryActivity.this, R.string.count_invalid_code, PToast.ToastType.TOAST_ALERT_SHORT);
					}
				} else {
					// Uses the meta state so shifted characters come through; non-printing keys
					// give 0 and are skipped.
					int unicodeChar = event.getUnicodeChar(event.getMetaState());
					if (unicodeChar != 0) barCode += (char) unicodeChar;
				}
			}
		}
		// Normal dispatch only for an enabled, focused field; otherwise every event is swallowed
		// here.
		if ((editTextCodigoContagem.isEnabled() == true) && (editTextCodigoContagem.hasFocus() == true))
			return super.dispatchKeyEvent(event);
		return true;
	}

	// Reponsável por processar o resultado da leitura do scanner
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The saved language is reapplied before any text is set.
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
			case IntentIntegrator.REQUEST_CODE: {
				String contents = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent).getContents();
				// Null contents means no code was read, so nothing changes.
				if (contents == null) {
					return;
				}
				// In NORMAL mode the code stays in both the field and barCode, so obterQuantidade
				// finds it whichever source it reads.
				editTextCodigoContagem.setText(contents);
				barCode = contents;
				if (!isNull(barCode)) {
					if (contagem == null) {
						contagem = new Contagem(barCode, new DateTime(), Contagem.TipoContagem.INVENTARIO, Contagem.EstadoContagem.EM_ANDAMENTO);
						textViewContagem.setText(getString(R.string.count_product_code));
						textViewInfo.setText(getString(R.string.inventory_id2) + barCode);
						barCode = "";
						editTextCodigoContagem.setText("");
						// After a scanned identifier, the field is disabled whatever the
						// manual-entry setting.
						editTextCodigoContagem.setEnabled(false);
						editTextCodigoContagem.setInputType(InputType.TYPE_NULL);
						editTextCodigoContagem.setHint(getString(R.string.count_bar_code));
						scanner.setVisibility(View.VISIBLE);
					} else {
						if (configuracao.getModoContagem() == Configuracao.ModoContagem.UNITARIA) {
							inserir(barCode, "1");
							barCode = "";
							editTextCodigoContagem.setText("");
							editTextCodigoContagem.requestFocus();
						} else
							obterQuantidade();
					}
				}
				else {
					barCode = "";
					editTextCodigoContagem.setText("");
					PToast.show(InventoryActivity.this, R.string.count_invalid_code, PToast.ToastType.TOAST_ALERT_SHORT);
				}
				break;
			}
			default:
				break;
		}
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state, so it opens it only when it is closed.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
	}
}
