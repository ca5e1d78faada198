/*
 * Loads the JCAPI library and prints the CSP names. Then, for each alias that
 * CoreKeyStoreJNI.aliases lists in store "My", it prints the alias, whether it is a key entry, and
 * the subject of its certificate parsed as X.509 from the returned encoding.
 */
package com.bridevia.jcapi.test;

import com.bridevia.jcapi.CoreKeyStoreJNI;
import com.bridevia.jcapi.CoreUtilJNI;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;

public class ListAlias {
	public static void main(String[] args) {
		try {
			System.loadLibrary("JCAPI");
			System.out.println("Load Library Successfully!");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		CoreUtilJNI core = new CoreUtilJNI();
		String[] mscsp = core.getMSCSP();
		for(int i = 0; i < mscsp.length; i++) {
			System.out.println(mscsp[i]);
		}
		System.out.println("*************************************");
		Vector<String> vec = new Vector<String>();
		String[] stores = {"My"};
		for(int j=0;j<stores.length;j++){
			String[] aliases = CoreKeyStoreJNI.aliases(stores[j], false);
			for(int i=0;i<aliases.length;i++){
				System.out.println(aliases[i]);
				try {
					System.out.println(CoreKeyStoreJNI.isKeyEntry(aliases[i]));
					byte[] encoding = CoreKeyStoreJNI.getCertificate(aliases[i]);
					// A null encoding returns from main, so aliases after it are not listed.
					if(encoding == null){
						return;
					}
					X509Certificate x509certificate = null;
					try {
						CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
						x509certificate = (X509Certificate) certificatefactory.generateCertificate(new ByteArrayInputStream(encoding));
					} catch (CertificateException e) {
						e.printStackTrace();
					}
					// If parsing failed, x509certificate is null here; the resulting
					// NullPointerException is caught below and the loop moves on to the next
					// alias.
					System.out.println(x509certificate.getSubjectDN());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		
	}

}
