/*
 * Encrypts UTF-8 text to lowercase hex with DES and decrypts it back, building a fresh
 * BlockCipherTool for each call so no cipher state carries over between calls.
 */
package org.melnenor.security.crypto.blockcipher;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.util.encoders.Hex;

/** DES under the class's own key; the encrypted text is one line of hex. */
public class DESCipher {

	/**
	 * 16 hex characters give exactly the 8 bytes that a 64-bit key length takes, so nothing is cut
	 * or zero-filled.
	 */
	private static final String KEY = "6d656c6e656e6f72";

	public String encrypt(String text) {
		return Hex.toHexString(process(true, text.getBytes(StandardCharsets.UTF_8)));
	}

	public String decrypt(String hex) {
		return new String(process(false, Hex.decode(hex)), StandardCharsets.UTF_8);
	}

	private static byte[] process(boolean encrypt, byte[] data) {
		BlockCipherTool tool = new BlockCipherTool();
		tool.setEngine(new DESEngine());
		tool.setKeyLength(64);
		tool.init(encrypt, KEY);
		return tool.process(data);
	}
}
