/*
 * Reads length-prefixed byte arrays and protocol units that are decrypted and then checked.
 * readByteArray reads a four-byte big-endian count, then that many bytes in chunks of at most
 * 8192. readPDU decrypts one array with the cipher given to initPDU and runs the Mac over the
 * plaintext. It compares the tag with the next array, then feeds the tag back into the Mac, so
 * each unit's tag depends on the earlier ones. initPDU must be called before readPDU.
 */
package org.melnenor.security.stream;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;


public class ExDataInputStream extends DataInputStream {
	private Cipher cipher = null;
	private Mac mac = null;
	public static boolean isEqual(byte a[],byte b[]){                                                            
		 if (a==null || b==null) return(false);                                                      
		 if (a.length!=b.length) return(false);                                                      
		 // compares every byte, so the time taken tells nothing of where a tag differs
		 return(java.security.MessageDigest.isEqual(a, b));                                                                             
	}
	
	
	public ExDataInputStream(InputStream in) {
		super(in);
	}
	public byte[] readByteArray() throws IOException {
		int length = readInt();
		if (length < 0) {
			throw new IOException("Invalid byte array length " + length);
		}
		// The buffer grows only as bytes really arrive, rather than allocating the declared length
		// up front.
		int chunkSize = Math.min(length, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte chunk[] = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			readFully(chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	public void initPDU(Cipher cipher, Mac mac) {
		this.cipher=cipher;
		this.mac=mac;
	}
	
	public  byte[] readPDU() throws IOException {
		byte[] b= readByteArray();
		try {
			b=cipher.doFinal(b);
		} catch (Exception ex) {
			throw new IOException("PDU failed to decrypt "+ex.getMessage());
		}
		mac.update(b);
		byte[] m=null;
		m=mac.doFinal();
		if(!isEqual(m,readByteArray())) {
			throw new IOException("PDU Mac code failed "); 
		}
		mac.update(m);
		return b;
	}	

}
