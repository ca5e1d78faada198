/*
 * Loads the JCAPI native library and prints each CSP name that CoreUtilJNI.getMSCSP returns. It
 * then signs the bytes 1 to 20 with a freshly generated RSA key through SignatureUtils with MD5
 * and verifies the result with the matching public key. A library load failure is printed and
 * execution continues; any failure in the signing part is caught and printed.
 */
package com.bridevia.jcapi.test;

import com.bridevia.jcapi.CoreUtilJNI;
import com.bridevia.jcapi.SignatureUtils;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public class CreateVerifySignature {
	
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
		
		try {
			System.out.println("Test 1: Create a RSA key pair for creation/verification of a signature.");
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(512);
			KeyPair keypair = kpg.generateKeyPair();
			RSAPublicKey pub = (RSAPublicKey)keypair.getPublic();
			RSAPrivateKey priv = (RSAPrivateKey)keypair.getPrivate();
			System.out.println("Test 1: Keys created. Perform sign/verify.");
			
			// Use the bytes 1..20 as data to sign/verify.
			byte[] data = new byte[20];
			for(int i = 0; i < 20; ++i)
			  data[i] = (byte)(i+1);

			// Sign/verify
			SignatureUtils sig = new SignatureUtils("MD5");
			sig.initSign(priv);
			sig.update(data, 0, data.length);
			byte[] signature = sig.sign();
			// The same data is fed again after initVerify, so verify compares the signature
			// against the identical 20 bytes.
			sig.initVerify(pub);
			sig.update(data, 0, data.length);
			
			if(!sig.verify(signature)) {
				throw new Exception("Test 1: The signature verification failed.");
			}
			
			System.out.println("Test 1: The signature was successfully verified.");
		}
		catch(Throwable t) {
			System.err.println("Example program failed.");
			t.printStackTrace();
		}
	}

}
