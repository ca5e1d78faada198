package com.bridevia.jcapi;

/** Hashing and signing inside the CSP through the JCAPI native library. */
public class CoreSignatureJNI {

	/** A handle to a new hash of the algorithm ("MD5", "SHA1", "MD2"). */
	public static native int[] hashInit(String alg) throws JCAPIJNIException;

	public static native void hashUpdate(int[] hash, byte[] data) throws JCAPIJNIException;

	public static native byte[] hashFinal(int[] hash) throws JCAPIJNIException;

	/** The PKCS#1 v1.5 signature of a hash of the algorithm, made with the key of the alias inside the CSP. */
	public static native byte[] signHash(byte[] alias, String alg, byte[] hash) throws JCAPIJNIException;
}
