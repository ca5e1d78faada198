/*
 * Writes the format that ExDataInputStream reads: writeByteArray emits a four-byte length and then
 * the bytes. writePDU runs the Mac over the plaintext, writes the encrypted array and then the
 * tag, and then feeds the tag into the Mac, the same order readPDU follows, so both Macs stay in
 * step. initPDU must come first.
 */
package org.melnenor.security.stream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;


public class ExDataOutputStream extends DataOutputStream {
	private Cipher cipher = null;
	private Mac mac = null;

	public ExDataOutputStream(OutputStream out) {
		super(out);
	}

	public void writeByteArray(byte b[]) throws IOException {
		writeInt(b.length);
		write(b);
	}
	
	public void initPDU(Cipher cipher, Mac mac) {
		this.cipher=cipher;
		this.mac=mac;
	}

	public void writePDU(byte[] b)throws IOException {
		mac.update(b);
		
		try {
			b=cipher.doFinal(b);
		} catch (Exception bex) {
			throw new IOException("PDU failed to encrypt "+ bex.getMessage());
		}
		writeByteArray(b);
		b=mac.doFinal();
		writeByteArray(b);
		mac.update(b);
	}

}
