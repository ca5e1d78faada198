package com.bridevia.jcapi;

/**
 * The Windows certificate stores ("My", "CA", "Root") through the JCAPI native library. Aliases
 * have the form "store|name" and are handed back to the other calls.
 */
public class CoreKeyStoreJNI {

	public static native String[] aliases(String store, boolean keysOnly);

	public static native boolean isKeyEntry(String alias);

	/** The certificate's DER encoding, or null. */
	public static native byte[] getCertificate(String alias);

	/**
	 * null for a key that cannot be used; an empty array for a key that stays inside the CSP;
	 * else the big-endian e, n, p, q, dP, dQ, qInv and d of an exportable RSA key.
	 */
	public static native byte[][] getKey(String alias);
}
