/*
 * Stores one counted product line of a count (Contagem) in table tcontagem_item through ORMLite
 * annotations, and turns it into a pipe-separated export line. The preencher overloads fill the
 * data fields in one call. getLinha picks the line layout from the count type given by the caller.
 */
package br.com.torvolio.pcontagem;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tcontagem_item")
public class ContagemItem {
	@DatabaseField(generatedId=true, columnName = "_id")
	private Integer id;
	
	@DatabaseField
	private String  codigo;
	
	@DatabaseField
	private Double  quantidade;
	
	@DatabaseField
	private Double quantidadeAvariada;
	
	@DatabaseField
	private String validade;
	
	/**
	 * foreignAutoRefresh loads the parent Contagem whenever an item is queried. The column
	 * tcontagem_id is the one ExportActivity and ExportaContagem filter items by.
	 */
	@DatabaseField(foreign=true, foreignAutoRefresh = true, columnName="tcontagem_id")
	private Contagem contagem;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public Double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Double quantidade) {
		this.quantidade = quantidade;
	}

	public Double getQuantidadeAvariada() {
		return quantidadeAvariada;
	}

	public void setQuantidadeAvariada(Double quantidadeAvariada) {
		this.quantidadeAvariada = quantidadeAvariada;
	}

	public String getValidade() {
		return validade;
	}
	
	/**
	 * Expects validade as six characters and joins its three pairs with dots, so "311224" becomes
	 * "31.12.24". An empty string returns an empty string.
	 */
	public String getValidadeFormatada() {
		if(validade.length() == 0) {
			return "";
		}

		return validade.substring(0, 2) + "." + validade.substring(2, 4) + "." + validade.substring(4, 6);
	}

	public void setValidade(String validade) {
		this.validade = validade;
	}

	public Contagem getContagem() {
		return contagem;
	}

	public void setContagem(Contagem contagem) {
		this.contagem = contagem;
	}
	
	public void preencher(String codigo, Double quantidade) {
		this.codigo = codigo;
		this.quantidade = quantidade;
	}

	public void preencher(String codigo, Double quantidade, Double quantidadeAvariada, String validade) {
		this.codigo = codigo;
		this.quantidade = quantidade;
		this.quantidadeAvariada = quantidadeAvariada;
		this.validade = validade;
	}
	
	/**
	 * Quantities are multiplied by 1000 and printed with no decimals, so 2.5 becomes "2500".
	 * INVENTARIO gives codigo|quantity. Any other type also adds the damaged quantity and
	 * validade. Every line ends in CRLF.
	 */
	public String getLinha(Contagem.TipoContagem contagem) {
		if(contagem == Contagem.TipoContagem.INVENTARIO) {
			return codigo + "|" + String.format("%.0f", (quantidade * 1000)) + "\r\n";
		}else {
			return codigo + "|" + String.format("%.0f", (quantidade * 1000)) + "|" + String.format("%.0f", (quantidadeAvariada * 1000)) + "|" + validade + "\r\n";
		}
	}
}
