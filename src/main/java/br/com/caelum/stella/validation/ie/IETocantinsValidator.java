/*
 * Accepts a number starting with 29 in two shapes, dotted or a plain run of digits, both supplied
 * to the base validator. It then checks that the last digit equals a modulo 11 complement computed
 * from the digits before it, with 10 and 11 becoming "0".
 */
package br.com.caelum.stella.validation.ie;

import br.com.caelum.stella.DigitoPara;
import br.com.caelum.stella.MessageProducer;

import java.util.regex.Pattern;

public class IETocantinsValidator extends AbstractIEValidator {

	/**
	 * Dotted form: 29, two groups of a dot and three digits, then a hyphen and one digit, e.g.
	 * 29.123.456-7.
	 */
	public static final Pattern FORMATED = Pattern.compile("29(\\.\\d{3}){2}\\-\\d{1}");

	/**
	 * Plain form: 29 followed by exactly seven digits, nine digits in all.
	 */
	public static final Pattern UNFORMATED = Pattern.compile("29\\d{7}");

	public IETocantinsValidator() {
		super(true);
	}

	public IETocantinsValidator(boolean required) {
		super(required);
	}

	public IETocantinsValidator(MessageProducer messageProducer, boolean required) {
		super(messageProducer, required);
	}
	
	@Override
	protected Pattern getUnformattedPattern() {
		return UNFORMATED;
	}

	@Override
	protected Pattern getFormattedPattern() {
		return FORMATED;
	}

	/**
	 * Takes the final character as the check digit and compares it as text with the digit
	 * calculaDigito computes from everything before it.
	 */
	@Override
	protected boolean hasValidCheckDigits(String ie) {
		String semDigito = ie.substring(0, ie.length() -1);
		return ie.substring(ie.length() - 1).equals(this.calculaDigito(semDigito));
	}

	/**
	 * Calcula o digito verificador (complemento ao modulo 11, com 10 e 11 virando "0").
	 */
	private String calculaDigito(String ie) {

		//@formatter:off
		DigitoPara digito = new DigitoPara(ie)
				.complementarAoModulo()
				.trocandoPorSeEncontrar("0", 10, 11);
		//@formatter:on
		return digito.calcula();
	}
}
