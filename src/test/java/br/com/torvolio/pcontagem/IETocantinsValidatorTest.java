/*
 * Checks Stella's IETocantinsValidator: the formatted number passes, and a changed last or first
 * digit fails. The unformatted form fails by default and passes when the validator is built with
 * false.
 */
package br.com.torvolio.pcontagem;

import br.com.caelum.stella.validation.ie.IETocantinsValidator;

import org.junit.Test;

import static org.junit.Assert.*;

public class IETocantinsValidatorTest {

	@Test
	public void checksFormatAndDigit() {
		IETocantinsValidator formatted = new IETocantinsValidator();
		assertTrue(formatted.invalidMessagesFor("29.022.783-6").isEmpty());
		for (String ie : new String[]{"29.022.783-5", "28.022.783-6", "290227836"})
			assertFalse(ie, formatted.invalidMessagesFor(ie).isEmpty());
		assertTrue(new IETocantinsValidator(false).invalidMessagesFor("290227836").isEmpty());
	}
}
