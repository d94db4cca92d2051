/*
 * Checked exception that the reader's methods declare, optionally carrying a message, a cause, or
 * both.
 */
package com.dx.nfc;

public class NfcException extends Exception {
	public NfcException() {
		super();
	}
	
	public NfcException(String s) {
		super(s);
	}
	
	public NfcException(String s, Throwable cause) {
		super(s, cause);
	}

	public NfcException(Throwable cause) {
		super(cause);
	}
}
