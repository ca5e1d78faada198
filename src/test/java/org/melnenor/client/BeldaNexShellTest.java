/*
 * Drives BeldaNexShell's keystore jobs end to end. Each test starts from a fresh JKS store holding
 * the trusted ca and the key pair alice, opened in a subclass whose file choosers return chosen
 * and whose save prompt returns saveAnswer when it is set. Before each call that raises dialogs,
 * Robot.answer gets the answers in the order the dialogs appear: button labels, string arrays for
 * text fields, ENTER for the default button, or a Consumer that reads or closes the dialog itself.
 * Results are checked on the table, menus and status bar, and on the store reloaded from disk.
 */
package org.melnenor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.function.Consumer;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V2CRLGenerator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melnenor.TestCerts;
import org.melnenor.client.certificate.DlgViewCertificate;
import org.melnenor.client.crl.DlgViewCRL;
import org.melnenor.security.cert.CertUtils;
import org.melnenor.security.keytool.KeyStoreType;
import org.melnenor.security.keytool.KeyStoreUtil;
import org.melnenor.security.keytool.X509CertUtil;

/** The keystore manager's jobs, run through BeldaNexShell with its dialogs answered by Robot. */
class BeldaNexShellTest {

	static final Object ENTER = Robot.ENTER;
	static final char[] STORE_PASS = "storepass".toCharArray();

	/**
	 * JUnit fills dir with a new folder for each test before openStore runs.
	 */
	@TempDir
	Path dir;
	Display display;
	BeldaNexShell app;
	KeyPair caKeys, aliceKeys;
	File store;
	/** What the manager's CSR and CA reply file choosers answer. */
	File chosen;
	/** What the save prompt answers; null asks it. */
	Integer saveAnswer;

	@BeforeEach
	void openStore() throws Exception {
		display = Display.getDefault();
		// The overrides let tests set the chooser results and the save answer through fields
		// instead of dialogs.
		app = new BeldaNexShell(display, SWT.SHELL_TRIM) {
			File chooseCsrFile() {
				return chosen;
			}

			File chooseImportCAFile() {
				return chosen;
			}

			int wantSave() {
				// A null saveAnswer falls through to the real prompt, which Robot can then answer.
				return saveAnswer != null ? saveAnswer : super.wantSave();
			}
		};
		caKeys = TestCerts.rsaKeyPair();
		aliceKeys = TestCerts.rsaKeyPair();
		store = TestCerts.aliceStore(dir.resolve("test.jks").toFile(), caKeys, aliceKeys);
		// Every test begins with the store open, so the table starts with two entries.
		assertTrue(open(store, "storepass"));
	}

	@AfterEach
	void close() {
		app.dispose();
	}

	/**
	 * The password is queued before openKeyStore asks for it; updateMenu runs afterwards so the
	 * menu states match the store just opened.
	 */
	boolean open(File file, String password) {
		Robot.answer(display, new String[] { password }, "确定");
		boolean opened = app.openKeyStore(file);
		app.updateMenu();
		return opened;
	}

	KeyStore keyStore() {
		return app.m_keyStoreWrap.getKeyStore();
	}

	File file(String name) {
		return dir.resolve(name).toFile();
	}

	/**
	 * Returns a dialog reader that appends the text of every widget of the type, one per line;
	 * types other than Text and Label are read as StyledText.
	 */
	static <T> Consumer<Shell> read(Class<T> type, StringBuilder into) {
		return dialog -> Robot.find(dialog, type).forEach(w -> into.append(w instanceof Text ? ((Text) w).getText()
				: w instanceof Label ? ((Label) w).getText() : ((StyledText) w).getText()).append('\n'));
	}

	@Test
	void newKeyStoreOfTheChosenType() {
		Robot.answer(display, "BKS", "确定");
		assertTrue(app.newKeyStore());
		assertEquals("BKS", keyStore().getType());
		// A new store counts as changed until it is saved.
		assertTrue(app.m_keyStoreWrap.isChanged());
	}

	@Test
	void openFindsTheTypeAndFillsTheTable() throws Exception {
		// Two rows, ca and alice; the status bar names the type that was found.
		assertEquals(2, app.kstable.getItemCount());
		assertTrue(app.status_bar.getText().contains("JKS"));
		File p12 = file("test.p12");
		KeyStoreUtil.saveKeyStore(KeyStoreUtil.createKeyStore(KeyStoreType.PKCS12), p12, STORE_PASS);
		// openKeyStore is given no type, so PKCS12 is detected from the file; the wrong password
		// must fail before the right one succeeds.
		assertFalse(open(p12, "wrongpass"));
		assertTrue(open(p12, "storepass"));
		assertEquals("PKCS12", keyStore().getType());
		assertTrue(app.status_bar.getText().contains("PKCS #12"));
	}

	@Test
	void saveWritesTheChanges() throws Exception {
		assertTrue(app.deleteSelectedEntry("ca"));
		assertTrue(app.needSave());
		// on exit the save prompt comes first, and Cancel (its default) keeps the window
		Robot.answer(display, ENTER);
		app.exitApplication();
		assertFalse(app.isDisposed());
		// Yes, and a save that fails: the window and the changes stay
		assertTrue(store.delete() && store.mkdir());
		saveAnswer = SWT.YES;
		// The single ENTER answers the box that follows the failed save.
		Robot.answer(display, ENTER);
		app.exitApplication();
		assertFalse(app.isDisposed());
		assertTrue(app.needSave());
		// With the directory gone the next save can write the file, and a null saveAnswer makes
		// later prompts real again.
		assertTrue(store.delete());
		saveAnswer = null;
		assertTrue(app.saveKeyStore());
		assertFalse(app.needSave());
		assertFalse(KeyStoreUtil.loadKeyStore(store, STORE_PASS, KeyStoreType.JKS).containsAlias("ca"));
		// Nothing is left to save, so exit closes the window with no answer queued.
		app.exitApplication();
		assertTrue(app.isDisposed());
	}

	@Test
	void reportListsEveryEntry() {
		StringBuilder report = new StringBuilder();
		// The report's StyledText is read before OK closes it.
		Robot.answer(display, read(StyledText.class, report), "OK");
		assertTrue(app.keyStoreReport());
		assertTrue(report.toString().contains("alice"), report.toString());
		assertTrue(report.toString().contains("CN=Test CA"));
	}

	@Test
	void certificateAndCrlFilesAreShown() throws Exception {
		File pem = file("ca.pem");
		CertUtils.export((X509Certificate) keyStore().getCertificate("ca"), pem, false);
		StringBuilder shown = new StringBuilder();
		Robot.answer(display, read(Text.class, shown), "确定");
		new DlgViewCertificate(app, "ca.pem", false, X509CertUtil.loadCertificates(pem)).open();
		assertTrue(shown.toString().contains("CN=Test CA"));

		X509V2CRLGenerator gen = new X509V2CRLGenerator();
		gen.setIssuerDN(new X500Principal("CN=Test CA"));
		gen.setThisUpdate(new Date());
		gen.setSignatureAlgorithm("SHA256withRSA");
		// One revoked serial, 0xABCDEF; the CRL dialog's first cell must show it as upper-case
		// hex, ABCDEF.
		gen.addCRLEntry(BigInteger.valueOf(0xABCDEF), new Date(), 0);
		// Signing with provider BC works because TestCerts.issue registered BC while openStore
		// built the store.
		X509CRL crl = gen.generate(caKeys.getPrivate(), "BC");
		File crlFile = file("test.crl");
		try (FileOutputStream out = new FileOutputStream(crlFile)) {
			out.write(crl.getEncoded());
		}
		StringBuilder crlShown = new StringBuilder();
		Robot.answer(display, (Consumer<Shell>) dialog -> Robot.find(dialog, org.eclipse.swt.widgets.Table.class)
				.forEach(t -> crlShown.append(t.getItem(0).getText(0))), "确定");
		new DlgViewCRL(app, "test.crl", false, X509CertUtil.loadCRL(crlFile)).open();
		assertEquals("ABCDEF", crlShown.toString());
	}

	@Test
	void generatedKeyPairSurvivesSaveAndReopen() throws Exception {
		// The string arrays fill text fields in order; the key password bobpass1 is given twice,
		// and the key is looked up later under the alias bob.
		Robot.answer(display, "确定", new String[] { "30", "Bob" }, "确定", "确定",
				new String[] { "bobpass1", "bobpass1" }, "确定", ENTER);
		assertTrue(app.generateKeyPair());
		assertTrue(app.saveKeyStore());
		// Reopening reads the saved file, so finding bob there and a count of 3 prove the new key
		// was written.
		assertTrue(open(store, "storepass"));
		assertNotNull(keyStore().getKey("bob", "bobpass1".toCharArray()));
		assertEquals(3, app.kstable.getItemCount());
	}

	@Test
	void trustedCertificateIsImportedWhenTheStoreTrustsItsIssuer() throws Exception {
		File cer = file("carol.cer");
		// Carol's certificate is issued by the store's ca key, the issuer the store already
		// trusts.
		CertUtils.export(TestCerts.issue(TestCerts.rsaKeyPair(), "CN=Carol", caKeys, "CN=Test CA"), cer, true);
		Robot.answer(display, "确定", ENTER);
		assertTrue(app.importTrustedCert(cer));
		assertTrue(keyStore().isCertificateEntry("carol"));
	}

	@Test
	void keyPairIsImportedFromPkcs12() throws Exception {
		KeyStore p12 = KeyStoreUtil.createKeyStore(KeyStoreType.PKCS12);
		KeyPair dave = TestCerts.rsaKeyPair();
		p12.setKeyEntry("dave", dave.getPrivate(), "p12pass1".toCharArray(),
				new Certificate[] { TestCerts.selfSigned(dave, "CN=Dave") });
		File p12File = file("dave.p12");
		KeyStoreUtil.saveKeyStore(p12, p12File, "p12pass1".toCharArray());
		// The PKCS#12 password comes first, then the new key password twice; the key is then
		// stored under davepass, not p12pass1.
		Robot.answer(display, new String[] { "p12pass1" }, "确定", "导入", "确定", new String[] { "davepass", "davepass" }, "确定", ENTER);
		assertTrue(app.importKeyPair(p12File));
		assertNotNull(keyStore().getKey("dave", "davepass".toCharArray()));
	}

	@Test
	void keyStorePasswordAndTypeChange() throws Exception {
		// Leaving JKS for PKCS#12 takes alice's current key password, keypass1.
		Robot.answer(display, new String[] { "keypass1" }, "确定");
		assertTrue(app.changeKeyStoreType(KeyStoreType.PKCS12));
		app.updateMenu();
		// The PKCS#12 menu item is disabled once the store already is that type.
		assertFalse(app.pkcs12MenuItem.getEnabled());
		Robot.answer(display, new String[] { "otherpass", "otherpass" }, "确定");
		assertTrue(app.setKeyStorePassword());
		assertTrue(app.saveKeyStore());
		// a PKCS#12 store keeps its keys under the store password
		KeyStore saved = KeyStoreUtil.loadKeyStore(store, "otherpass".toCharArray(), KeyStoreType.PKCS12);
		assertNotNull(saved.getKey("alice", "otherpass".toCharArray()));
		assertTrue(saved.isCertificateEntry("ca"));
		// out of PKCS#12 the key gets the password the user gives
		Robot.answer(display, new String[] { "keypass2", "keypass2" }, "确定");
		assertTrue(app.changeKeyStoreType(KeyStoreType.JKS));
		assertTrue(app.saveKeyStore());
		saved = KeyStoreUtil.loadKeyStore(store, "otherpass".toCharArray(), KeyStoreType.JKS);
		assertNotNull(saved.getKey("alice", "keypass2".toCharArray()));
	}

	@Test
	void entryChainIsShown() throws Exception {
		StringBuilder shown = new StringBuilder();
		Robot.answer(display, read(Label.class, shown), "确定");
		// alice's chain is one self-signed certificate, so the position label reads 1 / 1.
		assertTrue(app.showSelectedEntry("密钥对", "alice"));
		assertTrue(shown.toString().contains("证书 1 / 1"));
	}

	@Test
	void certificateIsExportedAsPem() throws Exception {
		File pem = file("alice.pem");
		// The answers pick the PEM format, give the path in the text field and confirm.
		Robot.answer(display, "证书 (PEM)", new String[] { pem.getPath() }, "导出", ENTER);
		assertTrue(app.exportSelectedEntry("密钥对", "alice"));
		assertEquals("CN=Alice", X509CertUtil.loadCertificates(pem)[0].getSubjectX500Principal().getName());
		// a file that can't be written is told as an error, not as an export
		StringBuilder error = new StringBuilder();
		// A directory as the target makes the write fail; the Consumer records the error box's
		// title and disposes it, and the remaining answers close the export dialog.
		Robot.answer(display, "证书 (PEM)", new String[] { dir.toString() }, "导出", (Consumer<Shell>) d -> {
			error.append(d.getText());
			d.dispose();
		}, "取消", ENTER);
		assertFalse(app.exportSelectedEntry("密钥对", "alice"));
		assertEquals("出错提示", error.toString());
		// a PKCS#12 store's key pair goes out with no key password asked
		assertTrue(open(TestCerts.save(TestCerts.keyStore("PKCS12", "alice", aliceKeys,
				TestCerts.selfSigned(aliceKeys, "CN=Alice"), "storepass"), file("store.p12"), "storepass"), "storepass"));
		File p12 = file("alice.p12");
		Robot.answer(display, "密钥对 (PKCS#12)", new String[] { p12.getPath() }, "导出",
				new String[] { "outpass1", "outpass1" }, "确定", ENTER);
		assertTrue(app.exportSelectedEntry("密钥对", "alice"));
		// The exported file is read back with outpass1 as both store and key password.
		assertNotNull(KeyStoreUtil.loadKeyStore(p12, "outpass1".toCharArray(), KeyStoreType.PKCS12)
				.getKey("alice", "outpass1".toCharArray()));
	}

	@Test
	void csrIsWrittenForAKeyPair() throws Exception {
		// The overridden chooseCsrFile returns this file.
		chosen = file("alice.csr");
		Robot.answer(display, new String[] { "keypass1" }, "确定", ENTER);
		assertTrue(app.generateCsrSelectedEntry("密钥对", "alice"));
		String pem = java.nio.file.Files.readString(chosen.toPath());
		org.bouncycastle.jce.PKCS10CertificationRequest request = new org.bouncycastle.jce.PKCS10CertificationRequest(
				java.util.Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", "")));
		// verify checks the request's signature with the public key it carries, which shows
		// alice's private key signed it.
		assertTrue(request.verify());
		assertEquals("CN=Alice", request.getCertificationRequestInfo().getSubject().toString());
	}

	@Test
	void caReplyReplacesTheChain() throws Exception {
		chosen = file("reply.cer");
		CertUtils.export(TestCerts.issue(aliceKeys, "CN=Alice", caKeys, "CN=Test CA"), chosen, true);
		// alice may be row 0 or 1, so the row is picked by its alias text.
		app.kstable.setSelection(app.kstable.getItem(0).getText(0).equals("alice") ? 0 : 1);
		Robot.answer(display, new String[] { "keypass1" }, "确定", ENTER);
		new ImportCAReplySelectedEntryListener(app).widgetSelected(null);
		// After the reply the chain is alice's certificate followed by the CA: two certificates.
		assertEquals(2, keyStore().getCertificateChain("alice").length);
		// The changed store enables the save menu item.
		assertTrue(app.menuItem_saveKeyStore.getEnabled());
	}

	@Test
	void keyPasswordRenameAndDelete() throws Exception {
		// New password twice, then the current keypass1, in field order.
		Robot.answer(display, new String[] { "newpass1", "newpass1", "keypass1" }, "确认", ENTER);
		assertTrue(app.SetPasswordOnSelectedKeyEntry("alice"));
		assertNotNull(keyStore().getKey("alice", "newpass1".toCharArray()));
		// Renaming keeps the key and its password under the new alias bob.
		Robot.answer(display, new String[] { "bob" }, "确定");
		assertTrue(app.renameSelectedEntry("alice"));
		assertNotNull(keyStore().getKey("bob", "newpass1".toCharArray()));
		assertTrue(app.deleteSelectedEntry("bob"));
		assertFalse(keyStore().containsAlias("bob"));
	}

	@Test
	void popupActionsNeedTheRightRow() throws Exception {
		// Called with no row selected; the test only needs it to return without throwing.
		new ShowSelectedEntryListener(app).widgetSelected(null);
		app.kstable.setSelection(app.kstable.getItem(0).getText(0).equals("ca") ? 0 : 1);
		// ca is a certificate entry with no key password, so the listener leaves it in place and
		// puts the resource message in the status bar.
		new SetPasswordListener(app).widgetSelected(null);
		assertTrue(keyStore().containsAlias("ca"));
		assertEquals(BeldaNexShell.m_res.getString("BeldaNex.Client.CertEntryCannotSetPassword.message"),
				app.status_bar.getText());
	}

	@Test
	void aboutAndProviders() {
		StringBuilder shown = new StringBuilder();
		// Two readers and two OK answers, one pair per dialog, in call order.
		Robot.answer(display, read(StyledText.class, shown), "OK", read(StyledText.class, shown), "OK");
		app.showAuthor();
		app.showSecurityProviders();
		assertTrue(shown.toString().startsWith("Copyright"));
		// Every installed provider must appear on its own name line; BC is among them because
		// TestCerts.issue registered it.
		for (Provider provider : Security.getProviders())
			assertTrue(shown.toString().contains("名称: " + provider.getName() + "\n"), provider.getName());
		assertNotNull(Security.getProvider("BC"));
	}
}
