/*
 * ORMLite-mapped row of the tconfiguracao table that holds the app's settings, the access password
 * among them. The setters return this, so a new instance can be filled in one chained expression
 * before it is saved. The key is assigned by the caller rather than generated by the database.
 */
package br.com.torvolio.pcontagem;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tconfiguracao")
public class Configuracao {
    public enum ModoContagem {
        NORMAL,
        UNITARIA
    }

    /**
     * Uses id = true rather than generatedId, so callers set the key themselves; the settings
     * screen shown always uses 1.
     */
    @DatabaseField(columnName = "_id", id = true)
    private Integer id;

    @DatabaseField
    private String endereco;

    @DatabaseField
    private String usuario;

    @DatabaseField
    private String senha;

    @DatabaseField
    private ModoContagem modoContagem;

    /**
     * The flags are boxed Booleans, so a row can hold null for them.
     */
    @DatabaseField
    private Boolean permiteEntradaManual;

    @DatabaseField
    private String senhaAcesso;

    @DatabaseField
    private Boolean agruparCodigoBarras;

    public Integer getId() {
        return id;
    }

    public Configuracao setId(Integer id) {
        this.id = id;
        return this;
    }

    public String getEndereco() {
        return endereco;
    }

    public Configuracao setEndereco(String endereco) {
        this.endereco = endereco;
        return this;
    }

    public String getUsuario() {
        return usuario;
    }

    public Configuracao setUsuario(String usuario) {
        this.usuario = usuario;
        return this;
    }

    public String getSenha() {
        return senha;
    }

    public Configuracao setSenha(String senha) {
        this.senha = senha;
        return this;
    }

    public ModoContagem getModoContagem() {
        return modoContagem;
    }

    public Configuracao setModoContagem(ModoContagem modoContagem) {
        this.modoContagem = modoContagem;
        return this;
    }

    public Boolean getPermiteEntradaManual() {
        return permiteEntradaManual;
    }

    public Configuracao setPermiteEntradaManual(Boolean permiteEntradaManual) {
        this.permiteEntradaManual = permiteEntradaManual;
        return this;
    }

    /**
     * Calls equals on the typed string, so the match is exact and case-sensitive. A stored value
     * of null never matches, and a null argument throws NullPointerException.
     */
    public boolean isSenhaAcesso(String senhaDigitada) {
        return senhaDigitada.equals(senhaAcesso);
    }

    public String getSenhaAcesso() {
        return senhaAcesso;
    }

    public Configuracao setSenhaAcesso(String senhaAcesso) {
        this.senhaAcesso = senhaAcesso;
        return this;
    }

    public Boolean getAgruparCodigoBarras() {
        return agruparCodigoBarras;
    }

    public Configuracao setAgruparCodigoBarras(Boolean agruparCodigoBarras) {
        this.agruparCodigoBarras = agruparCodigoBarras;
        return this;
    }
}
