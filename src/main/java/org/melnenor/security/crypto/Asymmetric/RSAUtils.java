/*
 * Holds one RSA key pair plus the settings used to make and apply it. initRSAKeyPair or
 * setRSAKeyPair must run before any encrypt, decrypt or export call. cipher builds a fresh engine
 * on every call, wrapped by mode, using the public key to encrypt and the private key to decrypt.
 * Keys are saved as hex text files of their numbers, optionally encrypted with BlockCipherTool
 * using AES-256 keyed by the SHA-256 of a password. Checked crypto and I/O errors are rethrown
 * unchecked.
 */
package org.melnenor.security.crypto.Asymmetric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.encodings.OAEPEncoding;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.util.encoders.Hex;
import org.melnenor.common.FileUtils;
import org.melnenor.security.crypto.blockcipher.BlockCipherTool;

/**
 * RSA encryption on Bouncy Castle's lightweight API. Mode 1 is raw RSA, 2 PKCS#1 v1.5, 3 OAEP.
 * The Pro methods take data of any length, block by block, and give hex text.
 */
public class RSAUtils {

	/**
	 * Modulus size in bits, used only by initRSAKeyPair.
	 */
	private int keyLength = 1024;
	/**
	 * Passed to the generator as the certainty for its prime tests.
	 */
	private int certainty = 80;
	/**
	 * Any value other than 2 or 3 gives raw RSA.
	 */
	private int mode = 2;
	private RSAKeyParameters publicKey;
	private RSAPrivateCrtKeyParameters privateKey;

	public void setKeyLength(int keyLength) {
		this.keyLength = keyLength;
	}

	public void setCertaintyOfPrime(int certainty) {
		this.certainty = certainty;
	}

	public void setRSAMode(int mode) {
		this.mode = mode;
	}

	public void initRSAKeyPair() {
		RSAKeyPairGenerator gen = new RSAKeyPairGenerator();
		// Uses public exponent 65537 (0x10001) and a new SecureRandom.
		gen.init(new RSAKeyGenerationParameters(BigInteger.valueOf(0x10001), new SecureRandom(), keyLength, certainty));
		AsymmetricCipherKeyPair pair = gen.generateKeyPair();
		setRSAKeyPair((RSAKeyParameters) pair.getPublic(), (RSAPrivateCrtKeyParameters) pair.getPrivate());
	}

	public void setRSAKeyPair(RSAKeyParameters publicKey, RSAPrivateCrtKeyParameters privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public RSAKeyParameters getPublicKey() {
		return publicKey;
	}

	public RSAPrivateCrtKeyParameters getPrivateKey() {
		return privateKey;
	}

	private AsymmetricBlockCipher cipher(boolean encrypt) {
		AsymmetricBlockCipher cipher = new RSAEngine();
		if (mode == 2) {
			cipher = new PKCS1Encoding(cipher);
		} else if (mode == 3) {
			cipher = new OAEPEncoding(cipher);
		}
		cipher.init(encrypt, encrypt ? publicKey : privateKey);
		return cipher;
	}

	/**
	 * Hex in, hex out. The decoded data must fit in one block.
	 */
	public String encrypt(String hex) {
		return Hex.toHexString(encrypt(Hex.decode(hex)));
	}

	public String decrypt(String hex) {
		return Hex.toHexString(decrypt(Hex.decode(hex)));
	}

	public byte[] encrypt(byte[] data) {
		// Handles a single block only. Input longer than the cipher's input block size is
		// rejected, for example anything over 117 bytes with a 1024-bit key in mode 2.
		return process(cipher(true), data, 0, data.length);
	}

	public byte[] decrypt(byte[] data) {
		return process(cipher(false), data, 0, data.length);
	}

	/**
	 * InvalidCipherTextException, such as bad padding on decryption, becomes
	 * IllegalArgumentException.
	 */
	private static byte[] process(AsymmetricBlockCipher cipher, byte[] data, int off, int len) {
		try {
			return cipher.processBlock(data, off, len);
		} catch (InvalidCipherTextException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Encrypts block by block; each block's output, padded to the modulus length, is written in hex. */
	public byte[] encryptPro(byte[] data) {
		AsymmetricBlockCipher cipher = cipher(true);
		// For encryption, this is the modulus length in bytes, for example 128 for 1024 bits.
		int size = cipher.getOutputBlockSize();
		StringBuilder out = new StringBuilder();
		for (int off = 0; off < data.length; off += cipher.getInputBlockSize()) {
			byte[] block = process(cipher, data, off, Math.min(cipher.getInputBlockSize(), data.length - off));
			String hex = Hex.toHexString(block);
			// Left-pads each block's hex to size*2 digits so that every block has the same width.
			// decryptPro relies on this when it splits the input by position. For example, 300
			// bytes under a 1024-bit key in mode 2 become blocks of 117, 117 and 66 bytes, which
			// give 3 × 256 = 768 hex digits.
			for (int i = hex.length(); i < size * 2; i++) {
				out.append('0');
			}
			out.append(hex);
		}
		return out.toString().getBytes(StandardCharsets.US_ASCII);
	}

	public byte[] decryptPro(byte[] data) {
		AsymmetricBlockCipher cipher = cipher(false);
		byte[] blocks = Hex.decode(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// In decrypt mode the input block size is the modulus length, so the decoded bytes are
		// consumed one modulus-sized block at a time. The input is expected to be a whole number
		// of such blocks.
		for (int off = 0; off < blocks.length; off += cipher.getInputBlockSize()) {
			byte[] block = process(cipher, blocks, off, cipher.getInputBlockSize());
			out.write(block, 0, block.length);
		}
		return out.toByteArray();
	}

	/**
	 * The whole stream is read into memory first, and the hex result is written in a single call.
	 */
	public void encryptPro(InputStream in, OutputStream out) {
		write(out, encryptPro(FileUtils.inputStreamToBytes(in)));
	}

	public void decryptPro(InputStream in, OutputStream out) {
		write(out, decryptPro(FileUtils.inputStreamToBytes(in)));
	}

	private static void write(OutputStream out, byte[] data) {
		try {
			out.write(data);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Writes the key as lines of hex numbers: modulus, then exponent. */
	public void ExportPublicKey(String path) {
		// The modulus is written first and the public exponent second. ImportPublicKey reads them
		// back in that order.
		writeKey(path, keyText(publicKey.getModulus(), publicKey.getExponent()));
	}

	public RSAKeyParameters ImportPublicKey(String path) {
		BigInteger[] n = readKey(readText(path));
		// false marks the key as public. Only the first two numbers in the file are used.
		return new RSAKeyParameters(false, n[0], n[1]);
	}

	/** Writes the key as lines of hex numbers: modulus, e, d, p, q, dP, dQ, qInv. */
	public void ExportPrivateKey(String path) {
		writeKey(path, privateKeyText());
	}

	/**
	 * Returns the key without storing it in this object, as ImportPublicKey does.
	 */
	public RSAKeyParameters ImportPrivateKey(String path) {
		return privateKey(readText(path));
	}

	/** As ExportPrivateKey, with the text encrypted in hex under the password (AES, key SHA-256 of it). */
	public void ExportPrivateKeyWithPass(String path, String password) {
		byte[] text = privateKeyText().getBytes(StandardCharsets.US_ASCII);
		// The encrypted bytes are saved as a single line of hex.
		writeKey(path, Hex.toHexString(passwordCipher(true, password, text)));
	}

	public RSAKeyParameters ImportPrivateKeyWithPass(String path, String password) {
		// trim drops whitespace around the hex before it is decoded.
		byte[] text = passwordCipher(false, password, Hex.decode(readText(path).trim()));
		return privateKey(new String(text, StandardCharsets.US_ASCII));
	}

	/**
	 * The AES key is the 32-byte SHA-256 of the UTF-8 password, passed to BlockCipherTool as 64
	 * hex digits for a 256-bit key. The same password therefore gives the same key on export and
	 * on import.
	 */
	private static byte[] passwordCipher(boolean encrypt, String password, byte[] data) {
		SHA256Digest digest = new SHA256Digest();
		byte[] key = new byte[digest.getDigestSize()];
		byte[] pass = password.getBytes(StandardCharsets.UTF_8);
		digest.update(pass, 0, pass.length);
		digest.doFinal(key, 0);
		BlockCipherTool tool = new BlockCipherTool();
		tool.setEngine(new AESEngine());
		tool.setKeyLength(256);
		tool.init(encrypt, Hex.toHexString(key));
		return tool.process(data);
	}

	private String privateKeyText() {
		RSAPrivateCrtKeyParameters k = privateKey;
		return keyText(k.getModulus(), k.getPublicExponent(), k.getExponent(), k.getP(), k.getQ(), k.getDP(), k.getDQ(),
				k.getQInv());
	}

	private static RSAPrivateCrtKeyParameters privateKey(String text) {
		BigInteger[] n = readKey(text);
		// Arguments follow the order that privateKeyText writes: modulus, e, d, p, q, dP, dQ,
		// qInv.
		return new RSAPrivateCrtKeyParameters(n[0], n[1], n[2], n[3], n[4], n[5], n[6], n[7]);
	}

	private static String keyText(BigInteger... numbers) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < numbers.length; i++) {
			// Each number is written in lowercase hex with no prefix or leading zeros, one per
			// line.
			text.append(numbers[i].toString(16)).append('\n');
		}
		return text.toString();
	}

	private static BigInteger[] readKey(String text) {
		// Splitting on runs of whitespace accepts CRLF line ends and blank lines between numbers.
		String[] lines = text.trim().split("\\s+");
		BigInteger[] numbers = new BigInteger[lines.length];
		for (int i = 0; i < lines.length; i++) {
			numbers[i] = new BigInteger(lines[i], 16);
		}
		return numbers;
	}

	private static void writeKey(String path, String text) {
		try {
			// ASCII is enough because the text holds only hex digits and newlines.
			FileUtils.writeFile(new File(path), text.getBytes(StandardCharsets.US_ASCII));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static String readText(String path) {
		try {
			return new String(FileUtils.getBytesFromFile(new File(path)), StandardCharsets.US_ASCII);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
