/*
 * Edits the single configuration record stored under id 1. onCreate loads that record through the
 * database helper and fills the form. The save listener validates the access-password fields, then
 * writes a freshly built record with createOrUpdate. When no record exists yet, the field asking
 * for the current password is hidden and a new access password of at least 8 characters is
 * required. When a record exists, the typed current password must match the stored one and a new
 * password is optional. Enter and digit key presses are swallowed.
 */
package br.com.torvolio.pcontagem;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.sql.SQLException;

public class ConfigActivity extends Activity {

    private EditText editEndereco;
    private EditText editUsuario;
    private EditText editSenha;
    private CheckBox checkManual;
    private CheckBox checkUnitaria;
    private CheckBox checkAgrupar;
    /**
     * New access password and its confirmation; when a new password is typed, the two must be
     * equal.
     */
    private EditText editSenhaAcesso;
    private EditText editSenhaAcesso2;
    private TextView textSenhaSalvar;
    /**
     * Current access password, checked against the stored one before any save; on first setup it
     * is hidden together with its label textSenhaSalvar.
     */
    private EditText editSenhaSalvar;
    private Button save_button;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        setTitle(R.string.title_activity_config);

        editEndereco = findViewById(R.id.editTextEndereco);
        editUsuario = findViewById(R.id.editTextUsuario);
        editSenha = findViewById(R.id.editTextSenha);
        checkManual = findViewById(R.id.checkBoxPermiteManual);
        checkUnitaria = findViewById(R.id.checkBoxUnitaria);
        checkAgrupar = findViewById(R.id.checkBoxAgrupar);
        editSenhaAcesso = findViewById(R.id.editTextSenhaAcesso);
        editSenhaAcesso2 = findViewById(R.id.editTextSenhaAcesso2);
        textSenhaSalvar = findViewById(R.id.text6);
        editSenhaSalvar = findViewById(R.id.editTextSenhaSalvar);

        save_button = findViewById(R.id.buttonGravarConfig);

        // Stays null if the query throws or no row with id 1 exists, and both cases are treated
        // below as first setup.
        Configuracao config = null;
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getHelper(this);
            config = dbHelper.getConfigDao().queryForId(1);
        } catch (SQLException ex) {
            // A read failure only shows an informational toast; the screen still opens with empty
            // fields.
            PToast.show(this, R.string.config_set_app, PToast.ToastType.TOAST_INFO);
        }

        if(config != null){
            editEndereco.setText(config.getEndereco());
            editUsuario.setText(config.getUsuario());
            editSenha.setText(config.getSenha());
            checkManual.setChecked(config.getPermiteEntradaManual());
            // The checkbox is checked only for UNITARIA; any other mode, including a null one,
            // leaves it unchecked.
            checkUnitaria.setChecked(config.getModoContagem() == Configuracao.ModoContagem.UNITARIA);
            checkAgrupar.setChecked(config.getAgruparCodigoBarras());
        } else
        {
            // With no stored record there is no current password to confirm, so both its label and
            // its field are hidden.
            textSenhaSalvar.setVisibility(View.GONE);
            editSenhaSalvar.setVisibility(View.GONE);
        }

        save_button.setOnClickListener(new Save_button());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The | ORs all eleven comparisons, so the result is true for Enter or digits 0 through 9;
        // the test reads event.getKeyCode() rather than the keyCode parameter.
        boolean keyCaptured = (
            (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) |

            (event.getKeyCode() == KeyEvent.KEYCODE_0) |
            (event.getKeyCode() == KeyEvent.KEYCODE_1) |
            (event.getKeyCode() == KeyEvent.KEYCODE_2) |
            (event.getKeyCode() == KeyEvent.KEYCODE_3) |
            (event.getKeyCode() == KeyEvent.KEYCODE_4) |
            (event.getKeyCode() == KeyEvent.KEYCODE_5) |
            (event.getKeyCode() == KeyEvent.KEYCODE_6) |
            (event.getKeyCode() == KeyEvent.KEYCODE_7) |
            (event.getKeyCode() == KeyEvent.KEYCODE_8) |
            (event.getKeyCode() == KeyEvent.KEYCODE_9)
        );

        // Consumed keys are dropped; every other key goes to the default handling.
        if(keyCaptured){
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Re-reads the stored record on every click instead of reusing the one loaded in onCreate.
     * Each validation failure shows an error toast and returns before anything is written.
     */
    private class Save_button implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Configuracao config = null;
            try {
                DatabaseHelper dbHelper = DatabaseHelper.getHelper(ConfigActivity.this);
                config = dbHelper.getConfigDao().queryForId(1);
            } catch (SQLException ex) {
                PToast.show(ConfigActivity.this, R.string.config_set_app, PToast.ToastType.TOAST_INFO);
            }

            if(config != null)
            {
                // The typed current password must equal the stored access password exactly, case
                // included.
                if(!config.isSenhaAcesso(editSenhaSalvar.getText().toString())){
                    PToast.show(ConfigActivity.this, R.string.config_invalid_pass, PToast.ToastType.TOAST_ERROR);
                    return;
                }

                // An empty new password means keep the old one; a non-empty one needs at least 8
                // characters, e.g. "abc1234" (7) is rejected.
                if((editSenhaAcesso.getText().toString().length() != 0) && (editSenhaAcesso.getText().toString().length() < 8)){
                    PToast.show(ConfigActivity.this, R.string.config_invalid_pass_length, PToast.ToastType.TOAST_ERROR);
                    return;
                }

                // The confirmation is compared only when a new password was typed.
                if((editSenhaAcesso.getText().toString().length() != 0) && (!editSenhaAcesso.getText().toString().equals(editSenhaAcesso2.getText().toString()))){
                    PToast.show(ConfigActivity.this, R.string.config_pass_no_equals, PToast.ToastType.TOAST_ERROR);
                    return;
                }
            } else
            {
                // On first setup the password is mandatory, so an empty field also fails this
                // length check.
                if(editSenhaAcesso.getText().toString().length() < 8)
                {
                    PToast.show(ConfigActivity.this, R.string.config_invalid_pass_length, PToast.ToastType.TOAST_ERROR);
                    return;
                }

                if(!editSenhaAcesso.getText().toString().equals(editSenhaAcesso2.getText().toString())){
                    PToast.show(ConfigActivity.this, R.string.config_pass_no_equals, PToast.ToastType.TOAST_ERROR);
                    return;
                }
            }

            // Builds a new object instead of editing the loaded one, always with id 1, so
            // createOrUpdate either overwrites the single configuration row or creates it on the
            // first save.
            Configuracao novaConfig = new Configuracao();
            novaConfig.setId(1).setEndereco(editEndereco.getText().toString())
                    .setUsuario(editUsuario.getText().toString())
                    .setSenha(editSenha.getText().toString())
                    .setPermiteEntradaManual(checkManual.isChecked())
                    .setAgruparCodigoBarras(checkAgrupar.isChecked());

            // An empty field copies the stored password. That branch runs only when config is
            // non-null, because the first-setup path above rejects an empty password.
            if(editSenhaAcesso.getText().toString().length() != 0)
                novaConfig.setSenhaAcesso(editSenhaAcesso.getText().toString());
            else
                novaConfig.setSenhaAcesso(config.getSenhaAcesso()); //Mantem a mesma senha de acesso

            // The checkbox maps to UNITARIA, anything else to NORMAL, so the saved mode is never
            // null.
            if(checkUnitaria.isChecked())
                novaConfig.setModoContagem(Configuracao.ModoContagem.UNITARIA);
            else
                novaConfig.setModoContagem(Configuracao.ModoContagem.NORMAL);

            try {
                DatabaseHelper dbHelper = DatabaseHelper.getHelper(ConfigActivity.this);
                dbHelper.getConfigDao().createOrUpdate(novaConfig);
                PToast.show(ConfigActivity.this, R.string.config_save_success, PToast.ToastType.TOAST_INFO);
            } catch (SQLException ex) {
                PToast.show(ConfigActivity.this, R.string.config_save_failure, PToast.ToastType.TOAST_ERROR);
            }
            // Leaves the screen after any save attempt, successful or failed; only the validation
            // returns above keep the user on the form.
            onBackPressed();
        }
    }
}
