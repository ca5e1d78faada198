package org.melnenor.security.keytool;

/** A failure of a keystore or certificate operation. */
public class CryptoException extends Exception {

	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}

	public CryptoException(Throwable cause) {
		super(cause);
	}
}
