package com.bridevia.jcapi;

/** A failure reported by the JCAPI native library. */
public class JCAPIJNIException extends Exception {

	private static final long serialVersionUID = 1L;

	public JCAPIJNIException(String message) {
		super(message);
	}
}
