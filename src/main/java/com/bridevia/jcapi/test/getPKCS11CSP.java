/*
 * Loads the JCAPI library and prints the PKCS#11 CSP names that CoreUtilJNI reports as supported,
 * then the token information strings for the CSP named "SI_CSP"; a JCAPIJNIException from that
 * lookup is printed and ends the run.
 */
package com.bridevia.jcapi.test;

import com.bridevia.jcapi.CoreUtilJNI;
import com.bridevia.jcapi.JCAPIJNIException;

public class getPKCS11CSP {

	public static void main(String[] args) {
		try {
			System.loadLibrary("JCAPI");
			System.out.println("Load Library Successfully!");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		CoreUtilJNI core = new CoreUtilJNI();
		String[] mscsp = core.getMSSupportedPKCS11CSPs();
		for(int i = 0; i < mscsp.length; i++) {
			System.out.println(mscsp[i]);
		}
		System.out.println("*************");
		try {
			String[] csp_info = core.getMSPKCS11TokenInfo("SI_CSP");
			for(int i = 0; i < csp_info.length; i++) {
				System.out.println(csp_info[i]);
			}
			System.out.println("done");
			
		} catch (JCAPIJNIException e) {
			e.printStackTrace();
		}

	}

}
