/*
 * Loads the JCAPI library and prints the CSP names, then hashes a fixed string with SHA1 through
 * CoreSignatureJNI in three calls: hashInit returns an int array handle that hashUpdate and
 * hashFinal then take.
 */
package com.bridevia.jcapi.test;

import com.bridevia.jcapi.CoreSignatureJNI;
import com.bridevia.jcapi.CoreUtilJNI;
import com.bridevia.jcapi.JCAPIJNIException;

public class getcsp {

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
		System.out.println("done");
		String tex = "1234567890abcdefghijsssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssss";
		byte[] data = new byte[20];
		for(int i = 0; i < 20; ++i)
		  data[i] = (byte)(i+1);
		// This replaces the 20-byte array filled above, so only the bytes of tex are hashed.
		data = tex.getBytes();
		try {
			int [] hasp = CoreSignatureJNI.hashInit("SHA1");
			// hasp[0]+hasp[1] is integer addition done before the string concatenation, so their
			// sum is printed rather than both values.
			System.out.println(hasp[0]+hasp[1]+":"+hasp.length);
			CoreSignatureJNI.hashUpdate(hasp, data);
			byte[] results = CoreSignatureJNI.hashFinal(hasp);
			System.out.println(""+new String(results));
			System.out.println(results.length);
		} catch (JCAPIJNIException e) {
			e.printStackTrace();
		}
	}

}
