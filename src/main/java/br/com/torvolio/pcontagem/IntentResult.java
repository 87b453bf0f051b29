package br.com.torvolio.pcontagem;

/**
 * What a camera scan returned: the barcode text, or null when nothing was read.
 */
public class IntentResult {

	private final String contents;

	IntentResult(String contents) {
		this.contents = contents;
	}

	public String getContents() {
		return contents;
	}
}
