/*
 * Signs an image file with SHA1WithRSA and uses BmpHelper to write a copy of the image with the
 * signature and certificate attached; validate reads them back and checks them. The state is
 * shared: genSeal needs cer and privateKey (from iniCertificate or the setters) and imageFileName,
 * while validate needs cer as the trusted certificate. The attached payload starts with three
 * 10-digit ASCII length fields, for the signature, the certificate and the key. After them come
 * the signature bytes, the certificate bytes and the key bytes, in that order. getTotalBytes
 * writes this layout, and validate and load read it back in the same order.
 */
package org.melnenor.image;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;

import org.melnenor.image.bmp.BmpHelper;
import org.melnenor.security.cert.CertHelper;

public class SealHelper {
	/**
	 * Path of the file that genDigSign signs; set by setImageFileName or load.
	 */
	private String imageFileName;

	/**
	 * The certificate that genSeal embeds; in validate it is the trusted certificate that must
	 * have signed the embedded one.
	 */
	private Certificate cer;

	private Key privateKey;

	/**
	 * Signature bytes taken from an image by load.
	 */
	private byte sealSign[];

	private static final String SIGN_ALG = "SHA1WithRSA";

	// 存贮整形在ASCII中占用空间
	private static final int INT_FORMAT_SIZE = 10;

	public SealHelper() {

	}

	/**
	 * Reads the certificate and the private key for the alias from the keystore file through
	 * CertHelper; call this, or setCer and setPrivateKey, before genSeal.
	 */
	public void iniCertificate(String keyStoreFileName, String alias,
			String keyStorePwd, String keyPwd) throws CertificateException,
			FileNotFoundException, Exception {
		boolean result = false;
		CertHelper cerHelper = new CertHelper();
		cer = cerHelper.getCertification(keyStoreFileName, keyStorePwd, alias);
		privateKey = cerHelper.getKey(keyStoreFileName, keyStorePwd, alias,
				keyPwd);
	}

	public byte[] genDigSign() throws IOException, NoSuchAlgorithmException,
			InvalidKeyException, SignatureException {

		// read the file to be signed

		File testFile = new File(imageFileName);

		// The signed content is every byte of the file, header included, read in a single call.
		FileInputStream fis = new FileInputStream(testFile);

		byte plainText[] = new byte[fis.available()];

		fis.read(plainText);

		// private encryption key is used for signing

		Signature sig = Signature.getInstance(SIGN_ALG);

		// The cast requires privateKey to be a PrivateKey, or a ClassCastException is thrown.
		sig.initSign((PrivateKey) privateKey);

		sig.update(plainText);

		// For RSA the signature is as long as the key modulus, e.g. 128 bytes for a 1024-bit key.
		byte signature[] = sig.sign();

		fis.close();

		return signature;

	}

	/**
	 * Checks that the key, the certificate and the image path are set, builds the payload, then
	 * has BmpHelper write the source image plus the payload to targetFileName.
	 */
	public void genSeal(String targetFileName) throws Exception {
		if (cer == null || privateKey == null) {
			throw new Exception("The certificate or the private key is null");
		} else {
			if (imageFileName == null) {
				throw new Exception("The image file name is null!");
			}
			BmpHelper bmpHelper = new BmpHelper();
			byte[] totalBytes = getTotalBytes();
			bmpHelper.bind(new File(imageFileName), totalBytes, new File(
					targetFileName));
		}
	}

	/**
	 * Assembles the payload, e.g. a 128-byte signature and a 700-byte certificate give
	 * "0000000128", "0000000700" and "0000000000", then the signature and the certificate, 858
	 * bytes in all.
	 */
	private byte[] getTotalBytes() throws IOException,
			NoSuchAlgorithmException, InvalidKeyException, SignatureException,
			Exception, CertificateEncodingException {
		StringConvertor convertor = new StringConvertor();
		byte[] signSize, sign, cerSize, cerBytes, privateKeySize, privateKeyBytes;
		sign = genDigSign();
		signSize = convertor.convert(sign.length, INT_FORMAT_SIZE);
		cerBytes = cer.getEncoded();
		cerSize = convertor.convert(cerBytes.length, INT_FORMAT_SIZE);
		// The key section is always empty, so its length field is ten zeros and no private key
		// bytes are stored.
		privateKeyBytes = new byte[0];
		privateKeySize = convertor.convert(privateKeyBytes.length,
				INT_FORMAT_SIZE);
		int totalSize = signSize.length + sign.length + cerSize.length
				+ cerBytes.length + privateKeySize.length
				+ privateKeyBytes.length;
		byte[] totalBytes = new byte[totalSize];
		// Put all objects together
		for (int i = 0; i < totalSize; i++) {
			if (i >= 0 && i < INT_FORMAT_SIZE) {
				totalBytes[i] = signSize[i];
			}
			if (i >= INT_FORMAT_SIZE && i < 2 * INT_FORMAT_SIZE) {
				totalBytes[i] = cerSize[i - INT_FORMAT_SIZE];
			}
			if (i >= 2 * INT_FORMAT_SIZE && i < 3 * INT_FORMAT_SIZE) {
				totalBytes[i] = privateKeySize[i - 2 * INT_FORMAT_SIZE];
			}
			int signEnd = 3 * INT_FORMAT_SIZE + sign.length;
			if (i >= 3 * INT_FORMAT_SIZE && i < signEnd) {
				totalBytes[i] = sign[i - 3 * INT_FORMAT_SIZE];
			}
			int cerEnd = signEnd + cerBytes.length;
			if (i >= signEnd && i < cerEnd) {
				totalBytes[i] = cerBytes[i - signEnd];
			}
			int keyEnd = cerEnd + privateKeyBytes.length;
			if (i >= cerEnd && i < keyEnd) {
				totalBytes[i] = privateKeyBytes[i - cerEnd];
			}
		}
		return totalBytes;
	}
	
	/**
	 * Returns false when the embedded certificate was not signed by cer, or when the signature
	 * does not match; any other failure is printed and rethrown.
	 */
	public boolean validate(String FileName) throws Exception {
		boolean result = false;
		try {

			Signature sig = Signature.getInstance(SIGN_ALG);
			BmpHelper bmpHelp = new BmpHelper();
			byte[] imagData = bmpHelp.getImageData(new File(FileName));
			byte[] attachDate = bmpHelp.getAttachData(new File(FileName));
			ByteArrayInputStream byteStream = new ByteArrayInputStream(
					attachDate);
			byte[] posisionBytes = new byte[INT_FORMAT_SIZE];
			// The three reads fill the same buffer with the next 10 bytes, in the order
			// getTotalBytes wrote them; parseInt turns "0000000128" into 128 and throws
			// NumberFormatException on non-digit text.
			byteStream.read(posisionBytes, 0, INT_FORMAT_SIZE);
			int signSize = Integer.parseInt(new String(posisionBytes));
			byteStream.read(posisionBytes, 0, INT_FORMAT_SIZE);
			int cerSize = Integer.parseInt(new String(posisionBytes));
			byteStream.read(posisionBytes, 0, INT_FORMAT_SIZE);
			int keySize = Integer.parseInt(new String(posisionBytes));
			byte[] signRec = new byte[signSize];
			byteStream.read(signRec, 0, signSize);
			byte[] cerRec = new byte[cerSize];
			byteStream.read(cerRec, 0, cerSize);
			CertHelper cerHelper = new CertHelper();
			Certificate cerMsg = cerHelper
					.getCertification(new ByteArrayInputStream(cerRec));
			byte[] keyRec = new byte[keySize];
			byteStream.read(keyRec, 0, keySize);
			// the embedded certificate counts only when the trusted one (setCer or
			// iniCertificate) signed it
			if (cer == null) {
				throw new Exception("The trusted certificate is null");
			}
			try {
				// verify throws unless the embedded certificate was signed with the public key of
				// cer; that failure is reported as false.
				cerMsg.verify(cer.getPublicKey());
			} catch (GeneralSecurityException ge) {
				System.out.println("Signature failed: the certificate is not trusted");
				return false;
			}

			// The image signature is checked with the embedded certificate's key, which the
			// previous step tied to cer.
			sig.initVerify(cerMsg.getPublicKey());

			// The verified content is what BmpHelper.getImageData returns for the file.
			sig.update(imagData);
			try {
				if (sig.verify(signRec)) {
					System.out.println("Signature verified");
					result = true;
				} else
					System.out.println("Signature failed");
			} catch (SignatureException se) {
				System.out.println("Signature failed");
			}
			return result;
		} catch (Exception e) {
			System.out.println("Signature failed");
			e.printStackTrace();
			throw e;
		}

	}
	
	
	//load the image file
	public void load(String fileName) throws CertificateException,
	FileNotFoundException, Exception {
		// Parses the same header as validate, then stores the embedded certificate, the file name
		// and the signature in this object without checking the certificate.
		BmpHelper bmpHelp =new BmpHelper();
		bmpHelp.getImageData(new File(fileName));
		byte[] attachDate = bmpHelp.getAttachData(new File(fileName));
		ByteArrayInputStream byteStream = new ByteArrayInputStream(attachDate);
		byte[] posisionBytes = new byte[INT_FORMAT_SIZE];
		byteStream.read(posisionBytes, 0, INT_FORMAT_SIZE);
		int signSize = Integer.parseInt(new String(posisionBytes));
		byteStream.read(posisionBytes, 0, INT_FORMAT_SIZE);
		int cerSize = Integer.parseInt(new String(posisionBytes));
		byteStream.read(posisionBytes, 0, INT_FORMAT_SIZE);
		int keySize = Integer.parseInt(new String(posisionBytes));
		byte[] signRec = new byte[signSize];
		byteStream.read(signRec, 0, signSize);
		byte[] cerRec = new byte[cerSize];
		byteStream.read(cerRec, 0, cerSize);

		CertHelper cerHelper = new CertHelper();
		// Replaces any certificate set earlier by iniCertificate or setCer.
		cer = cerHelper.getCertification(new ByteArrayInputStream(cerRec));
		byte[] keyRec = new byte[keySize];
		byteStream.read(keyRec, 0, keySize);
		imageFileName = fileName;
		sealSign = signRec;
	}

	public Certificate getCer() {
		return cer;
	}

	/**
	 * This certificate is embedded by genSeal and is the trust anchor in validate.
	 */
	public void setCer(Certificate cer) {
		this.cer = cer;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public Key getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(Key privateKey) {
		this.privateKey = privateKey;
	}

	public byte[] getSealSign() {
		return sealSign;
	}

	public void setSealSign(byte[] sealSign) {
		this.sealSign = sealSign;
	}

}
