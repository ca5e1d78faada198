/*
 * Exercises JNIInterface against the "My" store: it fetches that store's certificates as a
 * CertStore, then the alias list, and prints the subject names found under the first three
 * aliases. Any exception ends the run with a printed stack trace.
 */
package jni;

import java.security.cert.CertStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;

public class ReadCertificates {
	public static void main(String[] args) {
		JNIInterface jniInterface = JNIInterface.getInstance();
		
		try {

			String arrAliases[] = null;
			
			CertStore certStore = jniInterface.getX509Certificates("My");
	
			Collection certificates = certStore.getCertificates(null);
		
			ArrayList list = new ArrayList(certificates);
		
			arrAliases = jniInterface.getAliasList("My");
			// At least three aliases are needed; with fewer, the index access throws and the catch
			// block below prints the trace.
			X509Certificate x1 = jniInterface.getX509Certificate("My", arrAliases[0]);
			
			System.out.println(arrAliases[0]);
			System.out.println("x1="+ x1.getSubjectDN());
			
			x1 = jniInterface.getX509Certificate("My", arrAliases[1]);
			System.out.println(arrAliases[1]);
			System.out.println("x2="+ x1.getSubjectDN());
			
			x1 = jniInterface.getX509Certificate("My", arrAliases[2]);
						
			System.out.println("x3="+ x1.getSubjectDN());
											
			if (certStore != null)
				System.out.println("done!");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
