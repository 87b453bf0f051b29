/*
 * Runs a receiving count for an incoming invoice in two stages, kept apart by whether contagem is
 * null: first an invoice id is taken, then each product code gets a dialog for quantity, damaged
 * quantity and an optional DDMMYY validity. Ids and codes arrive three ways: typed into the field
 * and sent through the editor action, typed by a keyboard-style scanner while the field is
 * disabled (dispatchKeyEvent buffers characters in barCode until Enter), or returned by a camera
 * scan in onActivityResult. Each confirmed item is added to or merged into the in-memory count.
 * The count and that item are then written through the ORMLite DAOs, and the list is rebuilt with
 * the newest item first. Removing an item rewrites every stored item of the count from memory, and
 * a nonzero contagemID extra reopens a stored count straight in product mode.
 */
package br.com.torvolio.pcontagem;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

public class IncomingInvoiceActivity extends AppCompatActivity {

    /**
     * Null while the screen waits for the invoice id; once set, every entered code is treated as a
     * product code for this count. It is replaced by the result of salvarContagem after each save.
     */
    private Contagem contagem = null;
    /**
     * Loaded in carregarConfig before any listener can read it, and not null afterwards because
     * defaults are built when the row is missing or the load fails.
     */
    private Configuracao configuracao = null;
    private TextView textViewContagem;
    /**
     * Holds characters typed by a scanner while the code field is disabled, and also the last
     * camera scan; cleared when the quantity dialog closes so the next code starts empty.
     */
    private String barCode = "";
    private TextView textViewInfo;
    private ListView listViewContagem;
    private EditText editTextCodigoContagem;
    /**
     * Id of a stored count to reopen, taken from the "contagemID" extra; 0 means a new count.
     */
    private Integer contagemID = 0;
    private boolean unitaria;
    /**
     * The quantity dialog currently built by obterQuantidade; its key and button handlers refer to
     * this field, so it is assigned before the dialog is shown.
     */
    private AlertDialog dialog = null;
    /**
     * Language from resources, reapplied as the default locale when a scan result arrives.
     */
    private String lang = "";
    private ImageButton scanner;

    /**
     * True for null or zero-length text; text made only of spaces counts as present.
     */
    private boolean isNull(String texto) {
        if (texto == null)
            return true;

        return texto.isEmpty();
    }
    /**
     * Digits only, at least one; an empty string, a sign or a decimal point fails. Product codes
     * must pass this in inserir.
     */
    private boolean isInteger(String str) {
        return str.matches("[0-9]+");
    }
    /**
     * Accepts one to six integer digits with an optional dot and one to three decimals: "12",
     * "12.5" and "999999.999" pass, while "1234567", ".5", "1." and "1,5" fail. The pattern is
     * anchored at both ends, so find() only succeeds on a whole match.
     */
    private boolean isValidQuantity(String str) {
        if (str.length() == 0) return false;
        Pattern p = Pattern.compile("^[0-9]{1,6}(?:\\.[0-9]{1,3})?$");
        Matcher m = p.matcher(str);
        return m.find();
    }
    /**
     * Checks an optional DDMMYY validity: empty passes, any other length but six fails. Day must
     * be 1 to 31 and month 1 to 12, with no check of month length, so day 31 passes in any month.
     * The year digits must exceed the last two digits of the year five years back, compared as
     * plain numbers: if that bound is 25, a year part of 26 passes and 25 fails.
     */
    private boolean isValidDate(String str) {
        if (str.length() == 0) return true;
        if (str.length() != 6) return false;
        if ((Integer.parseInt(str.substring(0, 2)) > 0)
                && (Integer.parseInt(str.substring(0, 2)) < 32)
                && (Integer.parseInt(str.substring(2, 4)) > 0)
                && (Integer.parseInt(str.substring(2, 4)) < 13)
                && (Integer.parseInt(str.substring(4, 6)) > ((Calendar.getInstance().get(Calendar.YEAR) - 5) % 100)))
            return true;
        else
            return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read here and kept for onActivityResult, which resets the locale from it.
        lang = getString(R.string.lang);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_invoice);
        setTitle(R.string.title_activity_incoming_invoice);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            contagemID = extras.getInt("contagemID", 0);
        }

        scanner = findViewById(R.id.scanner);
        scanner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts the camera scan; its result comes back through onActivityResult.
                IntentIntegrator.initiateScan(IncomingInvoiceActivity.this, R.layout.activity_capture,
                        R.id.viewfinder_view, R.id.preview_view, false);
            }
        });

        listViewContagem = findViewById(R.id.listViewContagem);
        textViewContagem = findViewById(R.id.textViewContagem1);
        textViewInfo = findViewById(R.id.textViewInfo1);
        textViewContagem.setText(getString(R.string.incoming_invoice_id));
        textViewInfo.setText("");

        // Tapping a row asks for confirmation and then removes that item.
        listViewContagem.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id){
                AlertDialog.Builder adb=new AlertDialog.Builder(IncomingInvoiceActivity.this);
                adb.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        try {
                            // Rows are shown in reverse, so the tapped position is mapped back to
                            // the item index: with 3 items, the top row (position 0) is index 2
                            // and the bottom row (position 2) is index 0. The returned count is
                            // rewritten to storage and the list rebuilt.
                            apagarContagem(contagem.removerItemPorPosicao((contagem.quantidadeItens() - position) - 1));
                            carregarContagem();
                        }
                        catch (SQLException e){
                            PToast.show(IncomingInvoiceActivity.this, R.string.incoming_invoice_error_remove, PToast.ToastType.TOAST_ERROR);
                        }
                        // Focus returns to the code field whether or not the removal succeeded.
                        editTextCodigoContagem.requestFocus();
                    }

                });
                adb.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                adb.setMessage(getString(R.string.incoming_invoice_remove));
                adb.create().show(); //mostra a caixa de Dialogo
            }
        });

        editTextCodigoContagem = findViewById(R.id.editTextCodigoContagem);
        editTextCodigoContagem.setHint(getString(R.string.incoming_invoice_hint_id));
        // Must run before the editor listener and configurarEdicao, both of which read
        // configuracao.
        carregarConfig();

        editTextCodigoContagem.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the key-down half of an Enter is handled; the up event is consumed so one
                // press does not run the logic twice. Soft keyboard actions arrive with a null
                // event and go through.
                if (keyEvent!=null){
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) return true;
                }

                String texto = editTextCodigoContagem.getText().toString();
                if (!isNull(texto)) {
                    try {
                        // Looks for a stored count whose info column equals the typed text. A
                        // match only warns while no count is open, and the new count is still
                        // created below. A database error returns false, leaving the action
                        // unhandled.
                        if (!DatabaseHelper.getHelper(IncomingInvoiceActivity.this).getContagemDao().queryForEq("info", texto).isEmpty()) {
                            if (contagem == null)
                                PToast.show(IncomingInvoiceActivity.this, R.string.count_registered_id, PToast.ToastType.TOAST_ALERT_SHORT);
                        }
                    } catch (SQLException e) {
                        return false;
                    }

                    if (contagem == null) {
                        // The typed text becomes the invoice id of a new count that is not stored
                        // yet; salvarContagem first writes it when the first item is confirmed.
                        contagem = new Contagem(texto, new DateTime(), Contagem.TipoContagem.NOTA_DE_ENTRADA, Contagem.EstadoContagem.EM_ANDAMENTO);
                        textViewContagem.setText(getString(R.string.count_product_code));
                        textViewInfo.setText(getString(R.string.incoming_invoice_id2) + texto);
                        editTextCodigoContagem.setText("");
                        scanner.setVisibility(View.VISIBLE);
                        // With manual entry allowed, product codes are typed as numbers; otherwise
                        // the field is disabled with no input type, so key events reach
                        // dispatchKeyEvent and are collected in barCode.
                        if (configuracao.getPermiteEntradaManual()) {
                            editTextCodigoContagem.setEnabled(true);
                            editTextCodigoContagem.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        else {
                            editTextCodigoContagem.setEnabled(false);
                            editTextCodigoContagem.setInputType(InputType.TYPE_NULL);
                        }
                        editTextCodigoContagem.setHint(getString(R.string.count_bar_code));
                    } else {
                        // In product mode Enter opens the quantity dialog, whose confirm handler
                        // reads the code from this enabled field.
                        obterQuantidade(configuracao.getModoContagem() == Configuracao.ModoContagem.UNITARIA);
                    }
                } else {
                    // Empty input clears the buffer and the field and warns, in either stage.
                    barCode="";
                    editTextCodigoContagem.setText(barCode);
                    editTextCodigoContagem.requestFocus();
                    PToast.show(IncomingInvoiceActivity.this, R.string.count_invalid_code, PToast.ToastType.TOAST_ALERT_SHORT);
                }
                return true;
            }
        });

        // Reopening a stored count skips the invoice id stage; a new count shows the keyboard for
        // typing the id.
        if (contagemID != 0) {
            configurarEdicao();
            scanner.setVisibility(View.VISIBLE);
        }
        else
            showKeyboard();
    }

    /**
     * Shows the dialog for one product code. In unitary mode the quantity is fixed at "1" and
     * disabled, so only damaged quantity and validity are asked. The code is not passed in: the
     * confirm handler reads it from the field when enabled, otherwise from barCode. Confirm,
     * cancel and Back all clear barCode and the field afterwards.
     */
    private void obterQuantidade(boolean unitaria) {
        this.unitaria = unitaria;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText textQuantidade = new EditText(this);
        textQuantidade.setHint(R.string.incoming_invoice_quantity);
        textQuantidade.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        textQuantidade.setRawInputType(Configuration.KEYBOARD_12KEY);
        textQuantidade.setEnabled(!this.unitaria);
        // Ten characters may be typed, but the confirm handler accepts at most six integer and
        // three decimal digits.
        textQuantidade.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        textQuantidade.requestFocus(); // definir foco no campo quantidade
        layout.addView(textQuantidade);

        final EditText textAvariada = new EditText(this);
        textAvariada.setHint(R.string.incoming_invoice_quantity_demaged);
        textAvariada.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        textAvariada.setRawInputType(Configuration.KEYBOARD_12KEY);
        textAvariada.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        layout.addView(textAvariada);

        final EditText textValidade = new EditText(this);
        textValidade.setHint(R.string.incoming_invoice_validity);
        textValidade.setInputType(InputType.TYPE_CLASS_NUMBER); //inputType="number"
        textValidade.setRawInputType(Configuration.KEYBOARD_12KEY);
        // Six characters fit DDMMYY, the only non-empty length isValidDate accepts.
        textValidade.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        layout.addView(textValidade);

        if (this.unitaria) {
            textQuantidade.setText("1");
            textAvariada.requestFocus(); // definir foco no campo quantidade damificada
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog);
        builder.setTitle(getString(R.string.incoming_invoice_counted_value));
        builder.setView(layout);

        // Buttons get null listeners here and real ones in the show listener, because a listener
        // set through the builder dismisses the dialog on every click; this way an invalid entry
        // keeps the dialog open.
        builder.setPositiveButton(getString(R.string.confirm), null);
        builder.setNegativeButton(getString(R.string.cancel), null);
        // Back inside the dialog acts like cancel: it discards the pending code and returns focus
        // to the code field.
        builder.setOnKeyListener((dialogInterface, i, keyEvent) -> {
            if (i == KeyEvent.KEYCODE_BACK) {
                barCode = "";
                editTextCodigoContagem.setText("");
                dialog.dismiss();
                hideKeyboard();
                editTextCodigoContagem.requestFocus(); // definir foco no campo de código do produto
                return true;
            }
            return false;
        });

        dialog = builder.create();
        // Touching outside does not close it, so the dialog only ends through its buttons or Back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.setOnShowListener(dialogInterface -> {

            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(view -> {
                String quantidade = textQuantidade.getText().toString();
                String avariada = textAvariada.getText().toString();
                String validade = textValidade.getText().toString();

                String codigo;
                // A disabled field means scanner mode, where the code lives in barCode; camera
                // scans put it in both places.
                if (editTextCodigoContagem.isEnabled())
                    codigo = editTextCodigoContagem.getText().toString();
                else
                    codigo = barCode;

                // Checks run in order: code present and quantity valid, damaged quantity empty or
                // valid, validity empty or DDMMYY. The first failure shows a message, focuses that
                // field and keeps the dialog open.
                if (isNull(codigo) || !isValidQuantity(quantidade)) {
                    PToast.show(IncomingInvoiceActivity.this, R.string.count_invalid_value, PToast.ToastType.TOAST_ERROR_SHORT);
                    textQuantidade.requestFocus(); // definir foco no campo quantidade
                    return;
                }
                if (!((avariada.length() == 0) || isValidQuantity(avariada))) {
                    PToast.show(IncomingInvoiceActivity.this, R.string.count_invalid_value2, PToast.ToastType.TOAST_ERROR_SHORT);
                    textAvariada.requestFocus(); // definir foco no campo quantidade avariada
                    return;
                }
                if (!isValidDate(validade)) {
                    PToast.show(IncomingInvoiceActivity.this, R.string.incoming_invoice_invalid_date, PToast.ToastType.TOAST_ERROR_SHORT);
                    textValidade.requestFocus(); // definir foco no campo validade
                    return;
                }

                // A code with non-digits is rejected inside inserir with a message, and the dialog
                // still closes below.
                inserir(codigo, quantidade, avariada, validade);

                barCode = "";
                editTextCodigoContagem.setText("");
                dialog.dismiss();
                hideKeyboard();
                editTextCodigoContagem.requestFocus(); // definir foco no campo de código do produto
            });
            Button button2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            button2.setOnClickListener(view -> {
                barCode = "";
                editTextCodigoContagem.setText("");
                dialog.dismiss();
                hideKeyboard();
                editTextCodigoContagem.requestFocus(); // definir foco no campo de código do produto
            });
        });
        dialog.show();
        showKeyboard();
    }

    /**
     * Rebuilds the whole adapter from the in-memory items; each row shows the code on top and,
     * below it, quantity and damaged quantity with three decimals in the default locale (2.5 as
     * "2.500") plus the formatted validity.
     */
    private void carregarContagem() {
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();

        Map<String, String> datum;
        for(ContagemItem item : contagem.getItens())
        {
            datum = new HashMap<String, String>(2);
            datum.put("Produto", item.getCodigo());
            datum.put("Quantidade",getString(R.string.incoming_invoice_qt) + String.format("%.3f", item.getQuantidade()) + "; " +
                    getString(R.string.incoming_invoice_qt_de) + String.format("%.3f", item.getQuantidadeAvariada()) + "; " +
                    getString(R.string.incoming_invoice_val) + item.getValidadeFormatada());
            data.add(datum);
        }
        // Reversed so the newest item is on top; the item click handler undoes this mapping.
        Collections.reverse(data);

        SimpleAdapter adapter = new SimpleAdapter(this, data,
                android.R.layout.simple_list_item_2,
                new String[] {"Produto", "Quantidade"},
                new int[] {android.R.id.text1,
                        android.R.id.text2});

        listViewContagem.setAdapter(adapter);
    }

    /**
     * The count is written first so it has an id before the item is linked to it; createOrUpdate
     * inserts a new row or updates an existing one.
     */
    private Contagem salvarContagem(Contagem contagem, ContagemItem item) throws SQLException {
        Dao<Contagem, Integer> contagemDao = DatabaseHelper.getHelper(this).getContagemDao();
        Dao<ContagemItem, Integer> contagemItemDao = DatabaseHelper.getHelper(this).getContagemItemDao();

        contagemDao.createOrUpdate(contagem);
        item.setContagem(contagem);
        contagemItemDao.createOrUpdate(item);

        return contagem;
    }

    /**
     * Makes stored items match the in-memory list: the count is saved, every stored item with this
     * count's id in tcontagem_id is deleted, then each remaining item is written again. Called
     * after removing an item, so the removed one stays deleted.
     */
    private Contagem apagarContagem(Contagem contagem) throws SQLException {
        Dao<Contagem, Integer> contagemDao = DatabaseHelper.getHelper(this).getContagemDao();
        Dao<ContagemItem, Integer> contagemItemDao = DatabaseHelper.getHelper(this).getContagemItemDao();

        contagemDao.createOrUpdate(contagem);
        List<ContagemItem> temp = contagemItemDao.queryForEq("tcontagem_id", contagem.getId());

        for (ContagemItem item : temp) {
            contagemItemDao.deleteById(item.getId());
        }

        for (ContagemItem item : contagem.getItens()) {
            item.setContagem(contagem);
            contagemItemDao.createOrUpdate(item);
        }

        return contagem;
    }

    /**
     * Adds one product line to the open count. Quantities were validated as decimal text, so
     * parseDouble gets digits with an optional dot; an empty damaged quantity becomes 0. The count
     * is marked in progress and its date reset to now on each insert.
     */
    private void inserir(String codigo, String quantidade, String quantidade_damificada, String validade) {
        if (!isInteger(codigo)) {
            PToast.show(IncomingInvoiceActivity.this, R.string.count_number_only, PToast.ToastType.TOAST_ALERT_SHORT);
        }
        else {
            contagem.setEstado(Contagem.EstadoContagem.EM_ANDAMENTO);
            contagem.setData(new DateTime());

            ContagemItem contagemItem = new ContagemItem();
            contagemItem.preencher(codigo, Double.parseDouble(quantidade),Double.parseDouble(quantidade_damificada.equals("") ? "0" : quantidade_damificada), validade);

            // With grouping on, agruparItem returns the item to save, which salvarContagem then
            // writes; otherwise the new item is appended.
            if (configuracao.getAgruparCodigoBarras()) {
                contagemItem = contagem.agruparItem(contagemItem);
            } else {
                contagem.adicionarItem(contagemItem);
            }
            try {
                contagem = salvarContagem(contagem, contagemItem);
            } catch (SQLException e) {
                PToast.show(IncomingInvoiceActivity.this, e.getMessage(), PToast.ToastType.TOAST_ERROR_SHORT);
            }
            carregarContagem();
        }
    }

    private void carregarConfig() {
        try {
            // Settings are kept in the row with id 1.
            configuracao = DatabaseHelper.getHelper(this).getConfigDao().queryForId(1);
        }
        catch (SQLException e) {
            PToast.show(IncomingInvoiceActivity.this, R.string.count_no_load_config, PToast.ToastType.TOAST_ERROR);
        }

        // Covers both a missing row and a failed query; these defaults are used in memory and not
        // saved here: normal mode, no manual entry, no grouping.
        if (configuracao == null) {
            configuracao = new Configuracao();
            // configuração padrão para o primeiro acesso
            configuracao.setId(1)
                    .setEndereco("")
                    .setUsuario("")
                    .setSenha("")
                    .setModoContagem(Configuracao.ModoContagem.NORMAL)
                    .setPermiteEntradaManual(false)
                    .setAgruparCodigoBarras(false);
        }
    }

    /**
     * Loads the count and its items by id, then puts the screen straight into product code mode.
     * A count that is missing or can't be loaded closes the screen.
     */
    private void configurarEdicao() {
        try {
            // Loads the count, then its items matched on the tcontagem_id column.
            contagem = DatabaseHelper.getHelper(this).getContagemDao().queryForId(contagemID);
            if (contagem != null)
                contagem.setItens(DatabaseHelper.getHelper(this).getContagemItemDao().queryForEq("tcontagem_id", contagem.getId()));
        }
        catch (SQLException e) {
            contagem = null;
        }
        if (contagem == null) {
            PToast.show(IncomingInvoiceActivity.this, R.string.count_no_load_count, PToast.ToastType.TOAST_ERROR);
            finish();
            return;
        }

        textViewContagem.setText(getString(R.string.count_product_code));
        textViewInfo.setText(getString(R.string.incoming_invoice_id2) + contagem.getInfo());

        // Same field setup as the editor action path into product mode.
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

    // identifica o evento de pressionar o botão voltar soltando o botão
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only Back reaches the normal handling; any other key-up is consumed here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            return super.onKeyUp(keyCode, event);
        return true;
    }

    // identifica o evento de pressionar o botão voltar apenas pressionando o botão
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys are consumed; typed characters were already handled in dispatchKeyEvent.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        return true;
    }


    // Interceptar os eventos chave do Activity, este é métodos antes de passar para o view
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ignorar caso seja o botão voltar
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }

        // A disabled field means scanner input: each key-down is collected here instead of
        // reaching a view, and Enter ends the code. Key-up and other actions are dropped.
        if (!editTextCodigoContagem.isEnabled()) {

            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return true;
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                // Enter with nothing buffered warns and stays in the current stage.
                if (isNull(barCode)) {
                    barCode = "";
                    editTextCodigoContagem.setText(barCode);
                    PToast.show(IncomingInvoiceActivity.this, R.string.count_invalid_code, PToast.ToastType.TOAST_ALERT_SHORT);
                    return true;
                }

                // The first code becomes the invoice id; later codes open the quantity dialog,
                // which reads barCode and clears it when closed.
                if (contagem == null) {
                    contagem = new Contagem(barCode, new DateTime() , Contagem.TipoContagem.NOTA_DE_ENTRADA, Contagem.EstadoContagem.EM_ANDAMENTO);
                    textViewContagem.setText(getString(R.string.count_product_code));
                    textViewInfo.setText(getString(R.string.incoming_invoice_id2) + barCode);
                    editTextCodigoContagem.setText("");
                    editTextCodigoContagem.setEnabled(false);
                    editTextCodigoContagem.setInputType(InputType.TYPE_NULL);
                    editTextCodigoContagem.setHint(getString(R.string.count_bar_code));
                    scanner.setVisibility(View.VISIBLE);
                } else {
                    obterQuantidade(configuracao.getModoContagem() == Configuracao.ModoContagem.UNITARIA);
                }
            }
            else
            {
                // getUnicodeChar returns 0 for keys with no character, such as modifiers, so those
                // are skipped; passing the meta state lets shifted keys give their shifted
                // character.
                char pressedKey = (char) event.getUnicodeChar(event.getMetaState());
                if (pressedKey != 0) barCode = barCode + pressedKey;
            }
        }

        // Só repassa o evento ao campo quando a entrada manual está habilitada e o campo tem foco
        if (editTextCodigoContagem.isEnabled() && editTextCodigoContagem.hasFocus())
            return super.dispatchKeyEvent(event);

        // Events not passed on are reported as handled, so a disabled or unfocused field never
        // receives them.
        return true;
    }

    // Leitura do código de barra através da camera
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Resets the default locale and the resource configuration to the app's language before
        // any result is handled.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics() );

        super.onActivityResult(requestCode, resultCode, intent);

        // Only results of the scanner request are handled; a cancelled scan gives null contents
        // and is ignored.
        if (requestCode != IntentIntegrator.REQUEST_CODE) {return;}
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        String scanContent = scanningResult.getContents();
        if (scanContent == null) return;

        // Putting the scan in both the field and barCode lets the dialog's confirm handler find it
        // whatever state the field is in.
        editTextCodigoContagem.setText(scanContent);
        barCode = scanContent;

        if (!isNull(barCode)) {
            // A scanned invoice id switches to product mode with the field disabled whatever the
            // manual entry setting, so later scanner keystrokes go to dispatchKeyEvent.
            if (contagem == null) {
                contagem = new Contagem(barCode, new DateTime() , Contagem.TipoContagem.NOTA_DE_ENTRADA, Contagem.EstadoContagem.EM_ANDAMENTO);
                textViewContagem.setText(getString(R.string.count_product_code));
                textViewInfo.setText(getString(R.string.incoming_invoice_id2) + barCode);
                barCode = "";
                editTextCodigoContagem.setText("");
                editTextCodigoContagem.setEnabled(false);
                editTextCodigoContagem.setInputType(InputType.TYPE_NULL);
                editTextCodigoContagem.setHint(getString(R.string.count_bar_code));
                scanner.setVisibility(View.VISIBLE);
            } else {
                obterQuantidade(configuracao.getModoContagem() == Configuracao.ModoContagem.UNITARIA);
            }
        }
        else {
            barCode = "";
            editTextCodigoContagem.setText(barCode);
            PToast.show(IncomingInvoiceActivity.this, R.string.count_invalid_code, PToast.ToastType.TOAST_ALERT_SHORT);
        }
    }

    private void showKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state; SHOW_FORCED keeps it open until it is
        // explicitly hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }
}
