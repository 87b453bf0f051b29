/*
 * Persisted license record in table tlicenca, holding a time, a device identifier string and a
 * licensed flag. validarLicenca checks a serial of the form dddd-dddd against values computed from
 * the identifier and the current date. On success it flips the flag, rotates the identifier and
 * stamps the current time; the caller must then save the record.
 */
package br.com.torvolio.pcontagem;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;

import org.joda.time.DateTime;

@DatabaseTable(tableName = "tlicenca")
public class Licenca {

    @DatabaseField(generatedId = true, columnName = "_id")
    private Integer id;

    @DatabaseField
    private DateTime data;

    @DatabaseField
    private String android_id;

    @DatabaseField
    private boolean licenciado;

    public Licenca(){
    }

    public Integer getId() {
        return this.id;
    }

    public Licenca setId(Integer id) {
        this.id = id;
        return this;
    }

    public DateTime getDateTime() {
        return this.data;
    }

    public Licenca setDateTime(DateTime data) {
        this.data = data;
        return this;
    }

    public String getAndroidID() {
        return this.android_id;
    }

    public Licenca setAndroidID(String android_id) {
        this.android_id = android_id;
        return this;
    }

    public boolean getLicenciado() {
        return this.licenciado;
    }

    public Licenca setLicenciado(boolean licenciado) {
        this.licenciado = licenciado;
        return this;
    }

    /**
     * Returns the stored flag, first clearing it when the stored time is after now.
     */
    public boolean licenciado() {
        this.data.plusYears(1);
        if (this.data.isAfterNow())
            this.licenciado = false;
        this.data.minusYears(1);
        return this.licenciado;
    }

    public boolean validarLicenca(Context context, String key) {
        // Only the shape dddd-dddd passes: "1234-5678" is accepted, while "12345678" and
        // "12a4-5678" are rejected.
        if (key.length() != 9) {
            return false;
        }
        if (!key.matches("\\d{4}-\\d{4}")) {
            return false;
        }
        // Groups the uppercased identifier in fours with dashes; the lookahead prevents a trailing
        // dash, so "abcd1234ef567890" becomes "ABCD-1234-EF56-7890", the same text LicenseActivity
        // displays.
        String token = this.android_id.toUpperCase().replaceAll("(.{4})(?!$)", "$1-");
        int year = (Calendar.getInstance().get(Calendar.YEAR));
        int dayOfYear = (Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        // The first four digits must equal the zero-padded value computed from the grouped
        // identifier and the current year.
        if (String.format("%04d", Math.abs(token.hashCode() + year) % 9999).equals(key.substring(0, 4))) {
            int checkSum = Math.abs((String.format("%03d", dayOfYear) + key.substring(0, 4)).hashCode()) % 9;
            // The key's last three digits must fall in the seven days ending today: on day 100,
            // "095" is accepted and "092" is rejected.
            if (Integer.parseInt(key.substring(6, 9)) >= dayOfYear - 7 && Integer.parseInt(key.substring(6, 9)) <= (dayOfYear)) {
                this.changeAndroidID();
                this.licenciado = !this.licenciado;
                this.data = new DateTime();
                return true;
            }
        }
        return false;
    }

    private void changeAndroidID() {
        char lastChar = this.android_id.charAt(this.android_id.length() - 1);
        // Rotates right by one character, so "ABCD" becomes "DABC".
        this.android_id = lastChar + this.android_id.substring(0, this.android_id.length() - 1);
    }
}
