/*
 * Decides trust in TLS peers by asking JNIInterface whether a certificate chain is in the store
 * and whether it validates; both check methods take the same two steps in that order.
 * getAcceptedIssuers lists the CA certificates JNIInterface reports that are valid at call time.
 */
package jni;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;

import javax.net.ssl.X509TrustManager;

/**
* A Windows CAPI TrustManager.
*/
final class TrustManagerI implements X509TrustManager {

	/**
	 * Accepts the peer's certificate chain only if it is found in the
	 * certificate store and is valid.
	 */
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
		// A chain missing from the store is rejected with an unchecked RuntimeException before
		// validity is asked about.
		if (!JNIInterface.getInstance().isCertChainInStore(chain))
			throw new RuntimeException("Couldn't find trusted certificate");
		if (!JNIInterface.getInstance().isCertChainValid(chain))
			throw new RuntimeException("Cannot determine if certificate chain is trusted");
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) {
		if (!JNIInterface.getInstance().isCertChainInStore(chain))
			throw new RuntimeException("Couldn't find trusted certificate");
		if (!JNIInterface.getInstance().isCertChainValid(chain))
			throw new RuntimeException("Cannot determine if certificate chain is trusted");
	}
	
	public X509Certificate[] getAcceptedIssuers() {
		try {
			CertStore certificateAuthorityStore = JNIInterface.getInstance().getCAX509Certificates();
			final Collection certificateAuthorityCollection = 
				certificateAuthorityStore.getCertificates(new  X509CertSelector(){{
					setCertificateValid(new Date());
			}});
			return (X509Certificate[])certificateAuthorityCollection.toArray(new X509Certificate[certificateAuthorityCollection.size()]);
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertStoreException e) {
			e.printStackTrace();
		}
		// Reached only after one of the caught exceptions; callers then get an empty issuer list
		// rather than null.
		return new X509Certificate[0];
	}
	
	/**
	 * Makes one getAcceptedIssuers call and discards the result.
	 */
	public static void main(String[] args){
		TrustManagerI y = new TrustManagerI ();
		y.getAcceptedIssuers();
	}
}
