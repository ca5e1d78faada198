/*
 * Looks up the key stored under a fixed alias with CoreKeyStoreJNI.getKey and branches on the
 * result. A null result ends the run with a message on stderr. An empty array leads to building a
 * JCAPIRSAPrivateKey from the alias bytes and signing the bytes 1 to 20 with MD5; the signature is
 * then checked with the public key of a certificate fetched through JNIInterface from store "My".
 * Otherwise the eight returned arrays are assembled into an RSAPrivateCrtKeySpec and its public
 * exponent is printed.
 */
package com.bridevia.jcapi.test;

import com.bridevia.jcapi.CoreKeyStoreJNI;
import com.bridevia.jcapi.CoreUtilJNI;
import com.bridevia.jcapi.JCAPIRSAPrivateKey;
import com.bridevia.jcapi.SignatureUtils;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPrivateCrtKeySpec;

import jni.JNIInterface;

public class GenSignatureByUsbKey {
	public static void main(String[] args) {
		try {
			System.loadLibrary("JCAPI");
			System.out.println("Load Library Successfully!");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
		// The instance is discarded; only its construction runs before the key lookup.
		new CoreUtilJNI();
		
		String aliasName = "My|J4ZCGoEZHacBaT6yHxG8PWpO6a8=";
		byte[][] keydata = CoreKeyStoreJNI.getKey(aliasName);
		if(keydata == null){
			System.err.println("这是一条不可导出的钥匙！");
			return;
		}
		if(keydata.length == 0){
			JCAPIRSAPrivateKey priv = new JCAPIRSAPrivateKey(aliasName.getBytes());
			System.out.println(priv.getAlgorithm()+":"+priv.getPrivateExponent());
			System.out.println("Test 1: Keys created. Perform sign/verify.");
			
			// Use the bytes 1..20 as data to sign/verify.
			byte[] data = new byte[20];
			for(int i = 0; i < 20; ++i)
			  data[i] = (byte)(i+1);

			// Sign/verify
			byte[] signature =null;
			SignatureUtils sig = new SignatureUtils("MD5");
			try {
				sig.initSign(priv);
				sig.update(data, 0, data.length);
				 signature = sig.sign();
				System.out.println("signature>>>....."+new String(signature));
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (SignatureException e) {
				e.printStackTrace();
			}

			JNIInterface jni = JNIInterface.getInstance();
			PublicKey pub = null;
			String keyname = "NTIEYiB0+lgtobUkbTHAEeKvxjI=";
			try {
				X509Certificate cert = jni.getX509Certificate("My", keyname);
				pub = cert.getPublicKey();
			} catch (CertificateException e) {
				e.printStackTrace();
			}
			// If the certificate lookup or the signing above threw, pub or signature is still null
			// when it reaches initVerify or verify.
			try {
				sig.initVerify(pub);
				sig.update(data, 0, data.length);
				if(!sig.verify(signature)) {
					throw new Exception("USBKey测试: The signature verification failed.");
				}
				System.out.println("USBKey测试: The signature was successfully verified.");
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (SignatureException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
			
		}else{
			// Each array is read as an unsigned big-endian value, in the order public exponent,
			// modulus, p, q, dp, dq, CRT coefficient, private exponent.
			BigInteger pubExp = new BigInteger(1, keydata[0]); //0
			BigInteger modulus = new BigInteger(1, keydata[1]); //1
			BigInteger primP = new BigInteger(1, keydata[2]); //2
			BigInteger primQ = new BigInteger(1, keydata[3]); //3
			BigInteger primExpP = new BigInteger(1, keydata[4]); //4
			BigInteger primExpQ = new BigInteger(1, keydata[5]); //5
			BigInteger crtCoeff = new BigInteger(1, keydata[6]); //6
			BigInteger privExp = new BigInteger(1, keydata[7]); //7
			
			
			
			// The spec constructor takes modulus, public exponent, private exponent, p, q, dp, dq
			// and coefficient, so the values are reordered here.
			RSAPrivateCrtKeySpec privkeyspec =  new RSAPrivateCrtKeySpec(modulus,pubExp,privExp,
					primP,primQ,primExpP,primExpQ,crtCoeff);
			
			System.out.println(privkeyspec.getPublicExponent());
		}
		
	}

}
