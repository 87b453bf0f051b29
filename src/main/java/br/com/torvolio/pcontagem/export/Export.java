/*
 * One-method contract for an export step that may throw any exception.
 */
package br.com.torvolio.pcontagem.export;

public interface Export {
	public abstract void export() throws Exception;
}
