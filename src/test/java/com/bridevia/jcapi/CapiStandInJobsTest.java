package com.bridevia.jcapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import jni.JNIInterface;
import jni.SSLSocketManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melnenor.MainRunner;
import org.melnenor.TestCerts;

/** The CryptoAPI bridge's mains and JNIInterface on the JCAPI and jnicert stand-ins, over stores made for the run. */
public class CapiStandInJobsTest {

	/** The USB key alias of the jcapi mains. */
	public static final String USB_KEY = "J4ZCGoEZHacBaT6yHxG8PWpO6a8=";

	/**
	 * Missing parent folders are created first, so the My, Root and csp subfolders need not exist.
	 */
	static void write(File file, byte[] data) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	/**
	 * Every key file uses the alias key and the password capi for both store and key; keyOf relies
	 * on both to read one back.
	 */
	static void keyFile(File file, KeyPair keys, X509Certificate cert) throws Exception {
		TestCerts.save(TestCerts.keyStore("PKCS12", "key", keys, cert, "capi"), file, "capi");
	}

	/**
	 * Stores for the stand-ins: in My, the USB key (inside the CSP) with the certificate the mains
	 * verify with, an exportable key and a key named after the user; in Root, the CA; the CSP SI_CSP.
	 */
	public static File stores(Path dir, KeyPair user) throws Exception {
		// Every certificate in My is issued by one CA with SHA1withRSA, and Root holds that CA
		// self-signed.
		File stores = dir.resolve("stores").toFile();
		KeyPair ca = TestCerts.rsaKeyPair(), usb = TestCerts.rsaKeyPair(), exportable = TestCerts.rsaKeyPair();
		X509Certificate usbCert = TestCerts.issue(usb, "CN=USB Key", ca, "CN=Test CA", "SHA1withRSA");
		// The USB key file is named after the alias constant, and its certificate is also written
		// alone as a .cer.
		keyFile(new File(stores, "My/" + USB_KEY + ".p12"), usb, usbCert);
		write(new File(stores, "My/NTIEYiB0+lgtobUkbTHAEeKvxjI=.cer"), usbCert.getEncoded());
		keyFile(new File(stores, "My/exportable.pfx"), exportable,
				TestCerts.issue(exportable, "CN=Exportable", ca, "CN=Test CA", "SHA1withRSA"));
		keyFile(new File(stores, "My/user.p12"), user, TestCerts.issue(user, "CN=User", ca, "CN=Test CA", "SHA1withRSA"));
		write(new File(stores, "Root/ca.cer"), TestCerts.selfSigned(ca, "CN=Test CA").getEncoded());
		// The CSP file is plain text; getPKCS11CSP is checked for its serial line.
		write(new File(stores, "csp/SI_CSP"), "SI token\nserial 42\n".getBytes());
		return stores;
	}

	/**
	 * The child must exit with 0 and gets this JVM's java.library.path. The output redirect
	 * truncates out.log, so each read sees only the last main's output.
	 */
	static String run(Path dir, File stores, String main) throws Exception {
		assertEquals(0, MainRunner.run(dir.toFile(), main, "-Djava.library.path=" + System.getProperty("java.library.path"),
				"-Dcapi.stores=" + stores));
		return Files.readString(dir.resolve("out.log"));
	}

	@Test
	void jcapiMainsRunOnTheStandIn(@TempDir Path dir) throws Exception {
		File stores = stores(dir, TestCerts.rsaKeyPair());
		String p = "com.bridevia.jcapi.test.";
		assertTrue(run(dir, stores, p + "CreateVerifySignature").contains("Test 1: The signature was successfully verified."));
		assertTrue(run(dir, stores, p + "GenSignatureByUsbKey").contains("USBKey测试: The signature was successfully verified."));
		assertTrue(run(dir, stores, p + "GetPrivateKey").contains("USBKey测试: The signature was successfully verified."));
		String list = run(dir, stores, p + "ListAlias");
		assertTrue(list.contains("My|exportable") && list.contains("CN=USB Key"), list);
		String pkcs11 = run(dir, stores, p + "getPKCS11CSP");
		assertTrue(pkcs11.contains("serial 42") && pkcs11.contains("done"), pkcs11);
		// getcsp must print a line holding just 20.
		assertTrue(run(dir, stores, p + "getcsp").contains("\n20\n"));
	}

	@Test
	void jnicertMainsAndKeyBlob(@TempDir Path dir) throws Exception {
		KeyPair user = TestCerts.rsaKeyPair();
		File stores = stores(dir, user);
		assertTrue(run(dir, stores, "jni.ReadCertificates").contains("done!"));
		String trust = run(dir, stores, "jni.TrustManagerI");
		assertTrue(!trust.contains("Exception"), trust);

		// The in-process JNIInterface finds the stores through this property, so it is set before
		// getInstance.
		System.setProperty("capi.stores", stores.getPath());
		JNIInterface jni = JNIInterface.getInstance();
		assertEquals(3, jni.getX509Certificates("My").getCertificates(null).size());
		// The private exponent read through the bridge must equal the one read directly from
		// exportable.pfx by keyOf.
		assertEquals(((java.security.interfaces.RSAPrivateKey) keyOf(stores, "My/exportable.pfx")).getPrivateExponent(),
				jni.getRSAPrivateKey("My", "exportable").getPrivateExponent());
		assertEquals(null, jni.getRSAPrivateKey("My", "user"));
		// a chain that stops before its self-signed root is not valid
		assertFalse(jni.isCertChainValid(new java.security.cert.X509Certificate[] {
				TestCerts.issue(TestCerts.rsaKeyPair(), "CN=Leaf", TestCerts.rsaKeyPair(), "CN=Test CA") }));
	}

	static java.security.Key keyOf(File stores, String file) throws Exception {
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		p12.load(new java.io.FileInputStream(new File(stores, file)), "capi".toCharArray());
		return p12.getKey("key", "capi".toCharArray());
	}

	@Test
	void sslSocketsShakeHandsOnLoopback(@TempDir Path dir) throws Exception {
		KeyPair keys = TestCerts.rsaKeyPair();
		// JKS with storepass for the store and keypass for the key; its path is handed over
		// through jni.keyStoreFile.
		File file = TestCerts.save(TestCerts.keyStore("JKS", "mykey", keys, TestCerts.selfSigned(keys, "CN=mykey"), "keypass"),
				dir.resolve("mykeystore.ks").toFile(), "storepass");
		System.setProperty("jni.keyStoreFile", file.getPath());
		// Port 0 lets the system pick a free port; the client connects to the port actually bound.
		try (SSLServerSocket server = SSLSocketManager.getServerSocket(0)) {
			// The handshake needs both ends at once, so the client runs on its own thread while
			// accept and read block below.
			Thread client = new Thread(() -> {
				try (SSLSocket socket = SSLSocketManager.getClientSocket("localhost", server.getLocalPort())) {
					socket.getOutputStream().write(42);
					socket.getOutputStream().flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			client.start();
			try (SSLSocket accepted = (SSLSocket) server.accept()) {
				// Reading the byte 42 needs the handshake to have completed.
				assertEquals(42, accepted.getInputStream().read());
			}
			// An exception on the client thread is printed, not rethrown, so here it shows only as
			// a failed read.
			client.join();
		}
	}
}
