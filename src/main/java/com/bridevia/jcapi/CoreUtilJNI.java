package com.bridevia.jcapi;

/** The CSPs and PKCS#11 tokens the JCAPI native library sees; callers load the library first. */
public class CoreUtilJNI {

	public CoreUtilJNI() {
	}

	public native String[] getMSCSP();

	public native String[] getMSSupportedPKCS11CSPs();

	public native String[] getMSPKCS11TokenInfo(String csp) throws JCAPIJNIException;
}
