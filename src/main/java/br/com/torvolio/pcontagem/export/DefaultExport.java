/*
 * Export whose export method does nothing and returns without throwing.
 */
package br.com.torvolio.pcontagem.export;

public class DefaultExport implements Export {

	@Override
	public void export() throws Exception {
		// Faz nada
	}
	
}
