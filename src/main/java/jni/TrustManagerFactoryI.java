/*
 * Supplies trust managers for the CTMF provider: both init forms ignore their argument and create
 * a fresh TrustManagerI, and engineGetTrustManagers wraps it in a one-element array, which holds
 * null before any init.
 */
package jni;

import java.security.KeyStore;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

/**
* Factory to return a Trust Manager
*/
public final class TrustManagerFactoryI extends TrustManagerFactorySpi {

	private X509TrustManager trustManager;

	protected TrustManager[] engineGetTrustManagers() {
		TrustManager[] trustManagers = {trustManager};
		return trustManagers;
	}

	protected void engineInit(KeyStore ks) {
		trustManager = new TrustManagerI();
		
	}

	protected void engineInit(ManagerFactoryParameters params) {
		trustManager = new TrustManagerI();
	}
}
