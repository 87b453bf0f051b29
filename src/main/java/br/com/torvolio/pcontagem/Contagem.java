/*
 * ORMLite-mapped record of the tcontagem table: a description, a Joda DateTime, a kind and a
 * state. It also carries a collection of ContagemItem that has no @DatabaseField, so it is not
 * stored with the row. The item helpers all work on that collection: lookup by code, merging a new
 * reading into an existing item with the same code, and removal by position. Only the
 * four-argument constructor creates the collection, so an instance made with the no-arg
 * constructor needs setItens before any item method is used.
 */
package br.com.torvolio.pcontagem;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

import org.joda.time.DateTime;

@DatabaseTable(tableName = "tcontagem")
public class Contagem {
    /**
     * getName returns a string resource id: main_inventory for INVENTARIO, the incoming-invoice
     * label otherwise.
     */
    public enum TipoContagem {
        INVENTARIO, NOTA_DE_ENTRADA;

        public int getName(){
            return (equals(INVENTARIO) ? R.string.main_inventory : R.string.main_incoming_invoice);
        }
    }

    /**
     * getName maps EM_ANDAMENTO to the in-progress label and the other state to the sent label.
     */
    public enum EstadoContagem {
        EM_ANDAMENTO, EXPORTADA;

        public int getName(){
            return (equals(EM_ANDAMENTO) ? R.string.export_in_progress : R.string.export_sent);
        }
    }

    /**
     * generatedId lets the database assign the key when the row is created.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer id;

    @DatabaseField
    private String info;

    @DatabaseField
    private DateTime data;

    @DatabaseField
    private TipoContagem tipo;

    @DatabaseField
    private EstadoContagem estado;

    /**
     * Not persisted, so after a load from the database it stays null until setItens is called.
     */
    private Collection<ContagemItem> itens;

    public Contagem() {}

    public Contagem(String info, DateTime data, TipoContagem tipo, EstadoContagem estado){
        this.info = info;
        this.data = data;
        this.tipo = tipo;
        this.estado = estado;
        this.itens = new ArrayList<>();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public DateTime getData() {
        return data;
    }

    public void setData(DateTime data) {
        this.data = data;
    }

    public TipoContagem getTipo() {
        return tipo;
    }

    public void setTipo(TipoContagem tipo) {
        this.tipo = tipo;
    }

    public EstadoContagem getEstado() {
        return estado;
    }

    public void setEstado(EstadoContagem estado) {
        this.estado = estado;
    }

    public Collection<ContagemItem> getItens() {
        return itens;
    }

    public void setItens(Collection<ContagemItem> itens) {
        this.itens = itens;
    }

    public Contagem adicionarItem(ContagemItem ci){
        itens.add(ci);
        return this;
    }

    public Contagem removerItem(ContagemItem ci){
        itens.remove(ci);
        return this;
    }

    public ContagemItem buscarItem(String codigo){
        for(ContagemItem ci : itens){
            // A linear scan that returns the first item whose code equals the argument, or null if
            // none matches.
            if(ci.getCodigo().equals(codigo)){
                return ci;
            }
        }
        return null;
    }

    /**
     * Faz a contagem de um item para um determinado código.
     * Caso esse item já exista, os valores são somados ao existente.
     */
    public ContagemItem agruparItem(ContagemItem item){
        // Example: an existing item with code X and quantidade 3, plus a new reading for X with
        // quantidade 2, leaves the existing item at 5. The existing item is returned and the new
        // object is not added.
        ContagemItem itemExistente = buscarItem(item.getCodigo());
        if(itemExistente == null){
            adicionarItem(item);
            return item;
        }

        // The damaged quantity is added only when the new reading carries one.
        if(item.getQuantidadeAvariada() != null){
            itemExistente.setQuantidadeAvariada(
                    itemExistente.getQuantidadeAvariada()
                    + item.getQuantidadeAvariada());
        }
        itemExistente.setQuantidade(
                itemExistente.getQuantidade()
                + item.getQuantidade());

        return itemExistente;
    }

    /**
     * Counts positions in the collection's iteration order, which for the ArrayList from the
     * constructor is insertion order. Example: posicao 2 removes the third item. A position past
     * the end changes nothing and still returns this.
     */
    public Contagem removerItemPorPosicao(Integer posicao){
        int contador = 0;
        for(ContagemItem ci : itens){
            if(contador == posicao){
                return removerItem(ci);
            }
            contador++;
        }
        return this;
    }

    public Integer quantidadeItens(){
        return itens.size();
    }
}
