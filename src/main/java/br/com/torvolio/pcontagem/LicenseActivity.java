/*
 * Shows this device's license identifier and accepts a serial. onCreate loads license row 1,
 * creating and saving an unlicensed record from the padded ANDROID_ID if none exists. The checkbox
 * mirrors Licenca.licenciado(), and the identifier is shown in dash-separated groups of four.
 * Confirming the serial field runs InsertSerial, which validates through Licenca and, on success,
 * saves the record and leaves the screen.
 */
package br.com.torvolio.pcontagem;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.sql.SQLException;

import org.joda.time.DateTime;

public class LicenseActivity extends Activity {
    private Licenca licenca;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_license);
        setTitle(R.string.title_activity_license);
        try {
            this.licenca = DatabaseHelper.getHelper(LicenseActivity.this).getLicencaDao().queryForId(1);
            if (this.licenca == null) {
                String androidID = Settings.Secure.getString(LicenseActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                // Left-pads to at least 16 characters with '0', so a 15-character id gains one
                // leading zero; longer ids are not cut.
                androidID = String.format("%16s", androidID).replace(' ', '0');
                this.licenca = new Licenca();
                this.licenca.setId(1).setLicenciado(false);
                // Starts one year in the past and unlicensed.
                this.licenca.setDateTime(new DateTime().minusYears(1));
                this.licenca.setAndroidID(androidID);
                DatabaseHelper.getHelper(LicenseActivity.this).getLicencaDao().createOrUpdate(this.licenca);
            }
        } catch (SQLException e) {
            // On a database error only a toast is shown; the screen still continues.
            PToast.show(LicenseActivity.this, e.getMessage(), PToast.ToastType.TOAST_ERROR);
        }
        String androidID = licenca.getAndroidID();
        EditText key = findViewById(R.id.chave);
        EditText input = findViewById(R.id.serial);
        CheckBox switchBtn = findViewById(R.id.license1);
        switchBtn.setChecked(this.licenca.licenciado());
        androidID = androidID.toUpperCase().replaceAll("(.{4})(?!$)", "$1-");
        key.setText(androidID);
        input.setOnEditorActionListener(new InsertSerial());
    }

    private class InsertSerial implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            EditText input = findViewById(R.id.serial);
            String text = input.getText().toString();
            // On success validarLicenca has changed the record in memory, and it is saved here.
            boolean licenciado = licenca.validarLicenca(LicenseActivity.this, text);
            if (licenciado) {
                try {
                    DatabaseHelper.getHelper(LicenseActivity.this).getLicencaDao().createOrUpdate(licenca);
                    PToast.show(LicenseActivity.this, R.string.license_valid_serial, PToast.ToastType.TOAST_INFO);
                } catch (SQLException e) {
                }
                // Calls the base back handling to close the screen.
                LicenseActivity.super.onBackPressed();
                return true;
            }
            PToast.show(LicenseActivity.this, R.string.license_invalid_serial, PToast.ToastType.TOAST_ERROR);
            // False leaves the editor action to the default handling.
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter and digit key-downs that reach the activity are consumed; other keys, such as
        // Back, get the default handling.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) |
                (event.getKeyCode() == KeyEvent.KEYCODE_0) |
                (event.getKeyCode() == KeyEvent.KEYCODE_1) |
                (event.getKeyCode() == KeyEvent.KEYCODE_2) |
                (event.getKeyCode() == KeyEvent.KEYCODE_3) |
                (event.getKeyCode() == KeyEvent.KEYCODE_4) |
                (event.getKeyCode() == KeyEvent.KEYCODE_5) |
                (event.getKeyCode() == KeyEvent.KEYCODE_6) |
                (event.getKeyCode() == KeyEvent.KEYCODE_7) |
                (event.getKeyCode() == KeyEvent.KEYCODE_8) |
                (event.getKeyCode() == KeyEvent.KEYCODE_9))
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
