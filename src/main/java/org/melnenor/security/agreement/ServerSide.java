package org.melnenor.security.agreement;

import java.io.ByteArrayInputStream;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.melnenor.security.stream.ExDataInputStream;
import org.melnenor.security.stream.ExDataOutputStream;

/**
 * This is the main class that does all the work at the
 * server side. It represents the server side of the session
 * for the inter-application key agreement protocol.
 * The class does the following:
 * <ol>
 * <li>
 * it invokes a server socket represented by the
 * port passed to it at construction time.</li>
 * <li>Reads a DataUnit from the client.</li>
 * <li>Sends a DataUnit to the client (server's challenge).</li>
 * <li>The server then reads a DataUnit from the Client
 *     (Client's public key).</li>
 * <li>Sends a DataUnit containing server's public key.</li>
 * <li>Reads a DataUnit from the client with AES and HMAC
 *     key encrypted by server's public key.</li>
 * <li>Server generates an AES key of 192 bits and a
 *     160 bit HMAC sha-1 key.</li>
 * <li> Sends server's AES and HMAC key by encrypting them
 *      with client's pub key. </li>
 * <li> The server then proceeds encrypting all messages sent
 *      to the client and decrypting all messages from the
 *      client using the negotiated parameters.</li>
 * </ol>
 * @see ClientSide
 */

public class ServerSide extends Thread {
	/**
	 * This element denotes the key store.
	 */
	private KeyStore 		key_store 		= null;
	/**
	 * This element is used to read keys/Certificates
	 * from the key store.
	 */
	private char[] 			ks_pass 		= null;
	/**
	 * This element stores the port number where
	 * the socket would be invoked.
	 */
	private int 			port 			= 1887;
	/**
	 * this element is used to generate the challenges
	 * and keys randomly.
	 */
	private SecureRandom 	sec_rand 		= null;

	private volatile boolean socket_ready = false;
	private Thread  server_thread = null;
	private boolean server_thread_stop = false;
	/**
	 * This utility blank the byte array passed to it.
	 * I use this so as to blank all the temporaries for
	 * memory security reasons.
	 */
	private static void blank(byte[] data) {
		 int len = data.length;
		 for (int t=0; t<len; t++) {
		     	  data[t] = (byte)0x00;
		 }
		 return;
	}
	/**
     * This is the parameterized constructor
     * which accepts the key store, password,
     * the port (where the server must run) and
     * the secure random implementation.
     * @param key_store the keystore to read server keys/certificate from.
     * @param ks_pass the keystore password.
     * @param port port the socket is to be invoked.
     * @param sec_rand the PRNG.
     */
	public ServerSide (KeyStore key_store, char[] ks_pass, int port, SecureRandom sec_rand) {
		 this.key_store = key_store;
		 this.ks_pass   = ks_pass;
		 this.port	   = port;
		 this.sec_rand  = sec_rand;
	}

	public void invokeServer ()
	{
		start();

		// WAIT HERE FOR THE SERVER SOCKET TO BE INVOKED :
		while (socket_ready != true) {
		}
		;

	}

	public void run() {
		try {
			byte[] se_rand              = new byte[32];
			byte[] cl_rand              = new byte[32];
			// See explanations at ClientSide.java :
			Cipher cl_cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
			Cipher se_cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
			Cipher rsa_eng = Cipher.getInstance("RSA/None/OAEPPadding", "BC");
			Mac cl_mac = Mac.getInstance("HMACSHA1", "BC");
			Mac se_mac = Mac.getInstance("HMACSHA1", "BC");
			PublicKey cl_pubkey = null;
			X509Certificate cl_cert = null;
			// THIS IS THE ONE THAT GETS INVOKED FIRST:
			ServerSocket s_sock = new ServerSocket(this.port);
			Socket sock = null;
			s_sock.setSoTimeout(2 * 1000000);

			out : while (true) {
				// SIGNAL THAT THE SERVER SOCKET HAS BEEN INVOKED
				socket_ready = true;

				try {
					sock = s_sock.accept();
				}
				catch (InterruptedIOException iioex) {
					continue out;
				}
				sock.setSoTimeout(10 * 1000000);
				ExDataInputStream data_in = new ExDataInputStream(sock.getInputStream());
				ExDataOutputStream data_out = new ExDataOutputStream(sock.getOutputStream());

				if (data_in.readShort() == SessionConstants.HELLO) {
					System.out.println("Server: got HELLO from client");
					cl_rand = new byte[32];
					data_in.readFully(cl_rand);
					sec_rand.nextBytes(se_rand);
					data_out.writeShort(SessionConstants.HELLO);
					data_out.write(se_rand);
					data_out.flush();
					System.out.println("Server: Sending my HELLO to client");
					// WE HAVE EXCHANGED HANDSHAKES - THE CLIENT SENT ITS
					// CHALLENGE FIRST THEN WE SENT OUR CHALLENGE
					// SO THIS DATA WILL BE THE COMBINATION OF THE FOLLOWING
					// DATA ITEMS
					// {<CLIENT CHALLENGE> <SERVER CHALLENGE> <thisuser_pubkey>
					// <thisuser_cert>}
					// WHEN SENDING PACKET 1 WE SENT THOSE AND WE MUST COMBINE
					// THIS DATA
					// AND SIGN IT HERE
					// LATER ON WHEN RECEIVING PACKET 2 USE THIS DATA AGAIN
					// TO VERIFY SIGNATURE.
					if (data_in.readShort() == SessionConstants.PUBLIC_KEY_EXCHANGE) {
						System.out.println("Server: Reading public key + cert + " + "sig from client");
						byte[] pub_key = data_in.readByteArray();
						X509EncodedKeySpec key_spec = new X509EncodedKeySpec(pub_key);
						KeyFactory key_fact = KeyFactory.getInstance("RSA", "BC");
						cl_pubkey = key_fact.generatePublic(key_spec);

						byte[] cert = data_in.readByteArray();
						CertificateFactory cf = CertificateFactory.getInstance("X.509");

						cl_cert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(cert));
						// THE CLIENT'S CERTIFICATE MUST BE ONE OF OUR KEY STORE :
						if (key_store.getCertificateAlias(cl_cert) == null) {
						throw new Exception("Client certificate is not trusted");
						}
						// READ THE SIGNATURE :
						byte[] sig_code = data_in.readByteArray();
						Signature sig = Signature.getInstance("MD5withRSA", "BC");
						// VERIFY EVERYTHING UP TILL NOW:
						sig.initVerify(cl_cert);
						sig.update(cl_rand);
						sig.update(se_rand);

						sig.update(pub_key);
						sig.update(cert);

						if (!sig.verify(sig_code)) {
						throw new Exception("Signature failed on " + "Public key exchange data unit");
						}
						System.out.println("Server: Client PDU signature passed");
						System.out.println ("Server: Sending my public key + cert + sig to client.");
						sig.initSign((PrivateKey)key_store.getKey("hostsig", ks_pass));
						sig.update(cl_rand);
						sig.update(se_rand);

						byte[] my_pub = ((X509Certificate)key_store.getCertificate("hostenc")).getPublicKey().getEncoded();
						byte[] my_cert = ((X509Certificate)key_store.getCertificate("hostsig")).getEncoded();

						sig.update(my_pub);
						sig.update(my_cert);
						data_out.writeShort(SessionConstants.PUBLIC_KEY_EXCHANGE);
						data_out.writeByteArray(my_pub);
						data_out.writeByteArray(my_cert);
						sig_code = sig.sign();
						data_out.writeByteArray(sig_code);
						data_out.flush();

					}

					////// SKE ///////
					if (data_in.readShort() == SessionConstants.SECRET_EXCHANGE) {
						// -- VERIFY THE SIGNATURE FIRST :
						Cipher aes_lock = Cipher.getInstance("AES/CBC/PKCS7Padding");
						rsa_eng.init(Cipher.DECRYPT_MODE, (PrivateKey)key_store.getKey("hostenc", ks_pass), sec_rand);

						// DECRYPT TEMPS
						byte[] aes_key_enc = data_in.readByteArray();
						byte[] iv_enc = data_in.readByteArray();
						byte[] hmac_key_enc = data_in.readByteArray();
						byte[] tmp_lock = data_in.readByteArray();
						// Contains the encrypted tmp_lock
						aes_lock.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rsa_eng.doFinal(aes_key_enc), "AES"), new IvParameterSpec(rsa_eng.doFinal(iv_enc)));

						Signature sig = Signature.getInstance("MD5withRSA", "BC");
						// VERIFY SIGNATURE USE THE CIPHER
						//TO DECRYPT THE TMP_LOCK
						sig.initVerify(cl_cert);
						sig.update(cl_rand);
						sig.update(se_rand);

						sig.update(aes_key_enc);
						sig.update(iv_enc);
						sig.update(hmac_key_enc);
						sig.update(aes_lock.doFinal(tmp_lock));
						if (!sig.verify(data_in.readByteArray())) {
						throw new Exception("Signature failed on " + "Public key exchange data unit");
						}
						System.out.println("Server: Client PDU for secret key exchange signature passed");
						// GENERATE THE CIPHERS
						cl_cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rsa_eng.doFinal(aes_key_enc), "AES"), new IvParameterSpec(rsa_eng.doFinal(iv_enc)));

						// GENERATE THE MAC KEY
						cl_mac.init(new SecretKeySpec(rsa_eng.doFinal(hmac_key_enc), "AES"));
						// SEND BACK THE SECRET EXCHANGE MESSAGE PDU
						KeyGenerator key_gen = KeyGenerator.getInstance("AES", "BC");
						key_gen.init(192, sec_rand); // 192 bit keysize

						SecretKey my_aes_key = key_gen.generateKey();
						key_gen.init(160, sec_rand); // 160 bit keysize for SHA_1 HMAC
						SecretKey my_hmac_key = key_gen.generateKey();
						// WE NEED TO SEND THESE VALUES TO THE CLIENT BY
						//ENCRYPTING IT WITH THE CLIENT'S PUBLIC KEY..
						se_cipher.init(Cipher.ENCRYPT_MODE, my_aes_key, sec_rand);
						byte[] my_iv = se_cipher.getIV();
						se_mac.init(my_hmac_key);
						tmp_lock = new byte[24];
						sec_rand.nextBytes(tmp_lock);

						sig.initSign((PrivateKey)key_store.getKey("hostsig", ks_pass));
						sig.update(cl_rand);
						sig.update(se_rand);
						rsa_eng.init(Cipher.ENCRYPT_MODE, cl_pubkey, sec_rand);

						data_out.writeShort(SessionConstants.SECRET_EXCHANGE);
						byte[] tmp = rsa_eng.doFinal(my_aes_key.getEncoded());
						data_out.writeByteArray(tmp);
						sig.update(tmp);
						blank(tmp);

						tmp = rsa_eng.doFinal(my_iv);
						data_out.writeByteArray(tmp);
						sig.update(tmp);
						blank(tmp);

						tmp = rsa_eng.doFinal(my_hmac_key.getEncoded());
						data_out.writeByteArray(tmp);
						sig.update(tmp);
						blank(tmp);
						// ENCRYPT IT WITH THE AES CIPHER
						aes_lock.init(Cipher.ENCRYPT_MODE, my_aes_key, new IvParameterSpec(my_iv), sec_rand);
						tmp = aes_lock.doFinal(tmp_lock);
						data_out.writeByteArray(tmp);
						sig.update(tmp_lock);
						blank(tmp);

						data_out.writeByteArray(sig.sign());
						data_out.flush();
						//SETUP THE PDU CONTROLLER FOR THIS SESSION :
						data_out.initPDU(se_cipher, se_mac);
						data_in.initPDU(cl_cipher, cl_mac);

						// EXCHANGE TEST MESSAGES WITH THE CLIENT:
						System.out.println("Client -> Server: " + new String(data_in.readPDU(), "ISO-8859-1"));
						data_out.writePDU("I am fine.. Good to see the session working for you as well".getBytes("ISO-8859-1"));
						System.out.println("Client -> Server: " + new String(data_in.readPDU(), "ISO-8859-1"));
						data_out.writePDU("Lift off.".getBytes("ISO-8859-1"));
						// COMMUNICATION OVER
						System.out.println("Server exiting");
						break out;

					} /// SKE END/////

				} else {
					throw new Exception("Session broken at HELLO stage");
				} // HELLO LOOP END
			} // CONNECT LOOP END
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
