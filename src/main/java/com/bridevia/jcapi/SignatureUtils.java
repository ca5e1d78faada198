/*
 * Hashes data as update feeds it, and on sign turns the hash into a PKCS#1 v1.5 signature: a
 * JCAPIRSAPrivateKey has the native CSP sign the bare hash, while an RSAPrivateCrtKey has
 * RsaPkcs1Helper encrypt its DigestInfo block. verify rebuilds the same block and compares it with
 * the one decrypted from the signature. initSign or initVerify must come first; each resets the
 * digest, so data fed in before them is dropped.
 */
package com.bridevia.jcapi;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

/**
 * PKCS#1 v1.5 RSA signatures over an MD5, SHA1 or MD2 hash: with a software key through
 * RsaPkcs1Helper, with a JCAPIRSAPrivateKey inside the CSP through CoreSignatureJNI.
 */
public class SignatureUtils {

	private final String hash;
	private final MessageDigest digest;
	private PrivateKey privateKey;
	private RSAPublicKey publicKey;

	public SignatureUtils() {
		this("SHA1");
	}

	public SignatureUtils(String hash) {
		this.hash = hash;
		try {
			digest = digest(hash);
		} catch (Exception e) {
			throw new IllegalArgumentException("No hash " + hash, e);
		}
	}

	/** A digest of the CryptoAPI hash name ("MD5", "SHA1", "MD2"). */
	static MessageDigest digest(String hash) throws java.security.NoSuchAlgorithmException {
		// Java names this algorithm SHA-1, so only SHA1 is renamed; MD5 and MD2 pass through
		// unchanged.
		return MessageDigest.getInstance("SHA1".equals(hash) ? "SHA-1" : hash);
	}

	/** The DER DigestInfo of a hash of the algorithm ("MD5", "SHA1", "MD2"): the signed block. */
	static byte[] digestInfo(String hash, byte[] hashValue) {
		// SHA1 takes the first prefix; every other name takes the second, whose one varying byte
		// depends on whether the name is MD5. With SHA1, the 15-byte prefix plus the 20-byte hash
		// gives a 35-byte block.
		int[] prefix = "SHA1".equals(hash)
				? new int[] { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14 }
				: new int[] { 0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, 0x86, 0x48, 0x86, 0xf7, 0x0d, 0x02,
						"MD5".equals(hash) ? 0x05 : 0x02, 0x05, 0x00, 0x04, 0x10 };
		byte[] block = new byte[prefix.length + hashValue.length];
		for (int i = 0; i < prefix.length; i++)
			block[i] = (byte) prefix[i];
		System.arraycopy(hashValue, 0, block, prefix.length, hashValue.length);
		return block;
	}

	public void initSign(PrivateKey key) throws InvalidKeyException {
		if (!(key instanceof RSAPrivateCrtKey) && !(key instanceof JCAPIRSAPrivateKey))
			throw new InvalidKeyException("Not an RSA key: " + key);
		privateKey = key;
		digest.reset();
	}

	public void initVerify(PublicKey key) throws InvalidKeyException {
		if (!(key instanceof RSAPublicKey))
			throw new InvalidKeyException("Not an RSA key: " + key);
		publicKey = (RSAPublicKey) key;
		digest.reset();
	}

	public void update(byte[] data, int offset, int length) throws SignatureException {
		digest.update(data, offset, length);
	}

	public byte[] sign() throws SignatureException {
		byte[] hashValue = digest.digest();
		try {
			// The CSP key gets the bare hash and the hash name, not the DigestInfo, so the block
			// is built only for the software key.
			if (privateKey instanceof JCAPIRSAPrivateKey)
				return CoreSignatureJNI.signHash(((JCAPIRSAPrivateKey) privateKey).alias, hash, hashValue);
			return RsaPkcs1Helper.privateEncrypt((RSAPrivateCrtKey) privateKey, digestInfo(hash, hashValue));
		} catch (Exception e) {
			throw new SignatureException(e);
		}
	}

	public boolean verify(byte[] signature) throws SignatureException {
		byte[] expected = digestInfo(hash, digest.digest());
		try {
			return Arrays.equals(expected, RsaPkcs1Helper.publicDecrypt(publicKey, signature));
		} catch (Exception e) {
			// A malformed signature or a failed decrypt counts as a mismatch rather than an error.
			return false;
		}
	}
}
