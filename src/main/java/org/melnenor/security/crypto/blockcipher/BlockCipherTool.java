/*
 * Runs a Bouncy Castle block cipher engine over whole streams or arrays. Callers set the engine
 * and key length, then call init, which fixes the direction and key in a padded buffered cipher;
 * Encrypt, Decrypt and the array form of process all push data through that one cipher in the
 * private stream loop.
 */
package org.melnenor.security.crypto.blockcipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

/**
 * Encrypts and decrypts streams with any Bouncy Castle block cipher engine, PKCS#7 padded, under a
 * key given in hex and cut to the key length.
 */
public class BlockCipherTool {

	private BlockCipher engine;
	private int keyLength = 128;
	private BufferedBlockCipher cipher;

	public void setEngine(BlockCipher engine) {
		this.engine = engine;
	}

	public void setKeyLength(int bits) {
		this.keyLength = bits;
	}

	public void init(boolean encrypt, String hexKey) {
		// A shorter hex key leaves trailing zero bytes and a longer one is cut: at 64 bits, a key
		// of 10 decoded bytes keeps only its first 8.
		byte[] key = new byte[keyLength / 8];
		byte[] given = Hex.decode(hexKey);
		System.arraycopy(given, 0, key, 0, Math.min(given.length, key.length));
		cipher = new PaddedBufferedBlockCipher(engine);
		cipher.init(encrypt, new KeyParameter(key));
	}

	public void Encrypt(InputStream in, OutputStream out) {
		process(in, out);
	}

	public void Decrypt(InputStream in, OutputStream out) {
		process(in, out);
	}

	/** Runs the initialised cipher over a whole array. */
	public byte[] process(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		process(new ByteArrayInputStream(data), out);
		return out.toByteArray();
	}

	private void process(InputStream in, OutputStream out) {
		byte[] buf = new byte[4096];
		// Sized once for a full 4096-byte read, so every processBytes call and the closing doFinal
		// fit in it.
		byte[] result = new byte[cipher.getOutputSize(buf.length)];
		try {
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(result, 0, cipher.processBytes(buf, 0, n, result, 0));
			}
			out.write(result, 0, cipher.doFinal(result, 0));
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (InvalidCipherTextException e) {
			// Ciphertext whose padding does not check out on decrypt fails here.
			throw new IllegalArgumentException(e);
		}
	}
}
