/*
 * Tests SecureSign's listener classes by calling their widgetSelected(null) directly, while Robot
 * answers the dialogs they open from display timers. Each test gets a new SecureSign window, a
 * parent shell and a JKS keystore in its temporary folder, which setup loads so both tables are
 * filled. Robot.answer is always queued before the listener runs, because a listener that opens a
 * modal dialog blocks inside that dialog's event loop, and the queued steps run from there.
 * SecureSign.watermark_type and random_seed are static, so they are shared by all tests, and a
 * test that changes watermark_type sets it back.
 */
package org.melnenor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import com.bridevia.jcapi.CapiStandInJobsTest;

import org.melnenor.BeldaNexConstant;
import org.melnenor.TestCerts;

/** SecureSign's and SignShell's jobs on a keystore made for the run, through their listeners. */
class SecureSignTest {

	static final Object ENTER = Robot.ENTER;

	/**
	 * JUnit makes a new folder for each test and deletes it afterwards, so files written by one
	 * test are never seen by another.
	 */
	@TempDir
	Path dir;
	Display display;
	SecureSign app;
	Shell parent;
	File store;

	/**
	 * The order matters: the compat property has to be set before UseKeystoreListener reads the
	 * store, or SecureSign cannot open the JKS file.
	 */
	@BeforeEach
	void loadStore() throws Exception {
		display = Display.getDefault();
		app = new SecureSign(display, SWT.SHELL_TRIM);
		parent = new Shell(display);
		// The tests below expect this store to hold a trusted entry "ca" and a key entry "alice"
		// whose key password is keypass1.
		store = TestCerts.aliceStore(dir.resolve("test.jks").toFile(), TestCerts.rsaKeyPair(), TestCerts.rsaKeyPair());
		// SecureSign reads JKS files as the JVM's default type, which KeyStoreUtil's type probing
		// (another program's) turns off in this shared test JVM
		Security.setProperty("keystore.type.compat", "true");
		app.keystoreFilename.setText(store.getPath());
		app.keystorePassword.setText("storepass");
		// Loading here means each test starts with both tables already filled from the store.
		new UseKeystoreListener(app, parent).widgetSelected(null);
	}

	@AfterEach
	void close() {
		// Turns compat off again for the other programs' tests that share this JVM, then disposes
		// the dialogs' parent before the window.
		Security.setProperty("keystore.type.compat", "false");
		parent.dispose();
		app.dispose();
	}

	@Test
	void keystoreFillsBothTablesOnceEachLoad() {
		// A second load must replace the rows rather than add to them, and must not register the
		// double-click listener twice; every count stays at 1.
		new UseKeystoreListener(app, parent).widgetSelected(null);
		assertEquals("ca", app.trustCertTable.getItem(0).getText());
		assertEquals(1, app.trustCertTable.getItemCount());
		assertEquals("alice", app.keyEntryTable.getItem(0).getText());
		assertEquals(1, app.keyEntryTable.getListeners(SWT.MouseDoubleClick).length);
	}

	@Test
	void trustedCertificateAndKeyEntryAreShown() {
		StringBuilder shown = new StringBuilder();
		app.trustCertTable.setSelection(0);
		// The first step reads every Text of the certificate dialog into shown, and the second
		// closes the dialog by pressing 确定.
		Robot.answer(display, (java.util.function.Consumer<Shell>) d -> Robot.find(d, Text.class)
				.forEach(t -> shown.append(t.getText())), "确定");
		new ViewTrustCertListener(app, parent).widgetSelected(null);
		assertTrue(shown.toString().contains("CN=Test CA"));

		app.keyEntryTable.setSelection(0);
		StringBuilder details = new StringBuilder();
		// The steps fill the key password prompt, confirm it, then read the detail dialog's fields
		// and dispose of the dialog, which lets widgetSelected return.
		Robot.answer(display, new String[] { "keypass1" }, "确定", (java.util.function.Consumer<Shell>) d -> {
			Robot.find(d, Text.class).forEach(t -> details.append(t.getText()));
			d.dispose();
		});
		new ViewKeyEntryListener(app, parent).widgetSelected(null);
		assertTrue(details.toString().contains("CN=Alice"));
		// a cancelled password prompt opens nothing and leaves the dialogs' parent in place
		Robot.answer(display, "取消", ENTER);
		new ViewKeyEntryListener(app, parent).widgetSelected(null);
		assertFalse(parent.isDisposed());
		// opened all the same after a wrong key password, the dialog closes and leaves its parent
		Robot.answer(display, new String[] { "wrongpass" }, "确定", ENTER);
		// Built directly, so that opening can be tested separately from the failed key load that
		// OpenKeypairSuccess reports.
		KeyEntryDetailDlg failed = new KeyEntryDetailDlg(parent, 0, store.getPath(), "storepass", "alice");
		assertFalse(failed.OpenKeypairSuccess());
		failed.open();
		assertFalse(parent.isDisposed());
	}

	/** Chooses ca to verify with and alice to sign with, as the two popup items do. */
	void chooseKeys() {
		// The ca row is selected first because VerifyTrustCertListener takes the table's current
		// selection.
		app.trustCertTable.setSelection(0);
		new VerifyTrustCertListener(app, parent).widgetSelected(null);
		app.keyEntryTable.setSelection(0);
		// KeyEntrySelectionListener asks for the key password, so the answer has to be queued
		// before it runs.
		Robot.answer(display, new String[] { "keypass1" }, "确定");
		new KeyEntrySelectionListener(app, parent).widgetSelected(null);
	}

	@Test
	void chosenKeysFillTheSignAndVerifyTabs() {
		chooseKeys();
		assertEquals("ca", app.textCertAlias.getText());
		assertEquals("RSA", app.textPublicAgorithm.getText());
		assertEquals("RSA", app.textSignAgorithm.getText());
		// Choosing both keys switches the folder to its second tab.
		assertEquals(1, app.tabFolder.getSelectionIndex());
		// a cancelled prompt for another key keeps the chosen key's password
		Robot.answer(display, "取消");
		new KeyEntrySelectionListener(app, parent).widgetSelected(null);
		// The password kept is still the one given in chooseKeys, because the later prompt was
		// cancelled.
		assertEquals("keypass1", app._keyPassword);
	}

	/**
	 * Set by signAndVerify and read by the tests that call it; each call makes a new label on
	 * parent.
	 */
	Label result;

	/** Signs a file into a seal image with the chosen key, and verifies it with the chosen certificate into result. */
	File signAndVerify() throws Exception {
		File data = dir.resolve("data.txt").toFile();
		Files.writeString(data.toPath(), "signed content");
		// Each path field has to be set before SignButtonListener runs, since it reads all of them
		// from the window.
		app.fileToBeSign.setText(data.getPath());
		app.srcImageLocation.setText(TestCerts.image(dir, "png", BufferedImage.TYPE_INT_RGB, 600).getPath());
		app.targetXmlSignatureLocation.setText(dir.resolve("sig.xml").toString());
		app.targetImageLocation.setText(dir.resolve("signed.png").toString());
		new SignButtonListener(app, parent).widgetSelected(null);
		result = new Label(parent, SWT.NONE);
		app.fileToBeVerifyLocation.setText(data.getPath());
		// Verification reads the sealed image that the sign step has just written.
		app.targetImageToBeVerifyLocation.setText(app.targetImageLocation.getText());
		new VerifyButtonListener(app, parent, result).widgetSelected(null);
		return data;
	}

	@Test
	void signedFileVerifiesAndAChangedOneDoesNot() throws Exception {
		chooseKeys();
		// Verification uses the certificate named in textCertAlias, which here is the signing
		// key's own.
		app.textCertAlias.setText("alice");
		File data = signAndVerify();
		assertTrue(app.styledText_signxml.getText().contains("SignatureValue"));
		assertTrue(dir.resolve("sig.xml").toFile().isFile());
		assertTrue(result.getText().startsWith("数字签名正确"), result.getText());
		// an image that can't be read leaves no earlier result standing
		app.targetImageToBeVerifyLocation.setText(dir.resolve("missing.png").toString());
		new VerifyButtonListener(app, parent, result).widgetSelected(null);
		assertTrue(result.getText().startsWith("数字签名不正确"));
		app.targetImageToBeVerifyLocation.setText(app.targetImageLocation.getText());
		// Restores the sealed image but changes the signed data, so the signature no longer
		// matches.
		Files.writeString(data.toPath(), "changed content");
		new VerifyButtonListener(app, parent, result).widgetSelected(null);
		assertTrue(result.getText().startsWith("数字签名不正确"));
	}

	@Test
	void localStoreSignsAndVerifies() throws Exception {
		System.setProperty("capi.stores", CapiStandInJobsTest.stores(dir, TestCerts.rsaKeyPair()).getPath());
		new LoadLocalKeystoreListener(app, parent).widgetSelected(null);
		assertEquals(4, app.trustCertTable.getItemCount());
		assertEquals(3, app.keyEntryTable.getItemCount());
		// a key held by the CSP, then an exportable one
		for (String alias : new String[] { "My|user", "My|exportable" }) {
			// Selects the alias in each table that lists it, so both listeners below take the same
			// entry.
			for (org.eclipse.swt.widgets.Table table : new org.eclipse.swt.widgets.Table[] { app.trustCertTable, app.keyEntryTable })
				for (int i = 0; i < table.getItemCount(); i++)
					if (table.getItem(i).getText().equals(alias))
						table.setSelection(i);
			new VerifyTrustCertListener(app, parent).widgetSelected(null);
			new KeyEntrySelectionListener(app, parent).widgetSelected(null);
			// Both aliases sign with this algorithm after their key is chosen.
			assertEquals("SHA1withRSA", app.textSignAgorithm.getText());

			signAndVerify();
			assertTrue(result.getText().startsWith("数字签名正确"), alias + ": " + result.getText());
		}
	}

	@Test
	void watermarkTextsAreEmbeddedAndReadBackInEachFormat() throws Exception {
		// The sources are ordered so that sources[type - 1] is used for each type; the BMP check
		// further down reads sources[0].
		File[] sources = { TestCerts.image(dir, "bmp", BufferedImage.TYPE_INT_RGB, 83),
				TestCerts.image(dir, "png", BufferedImage.TYPE_INT_ARGB, 200),
				TestCerts.image(dir, "gif", BufferedImage.TYPE_BYTE_INDEXED, 80) };
		Label target = new Label(parent, SWT.NONE);
		EmbedWatermarkListener embed = new EmbedWatermarkListener(app, parent, display, target);
		try {
			for (int type = 1; type <= 3; type++) {
				// The listeners pick the output format from this static field, so it is set before
				// each embed.
				SecureSign.watermark_type = type;
				app.txt_wg_srcImageFileLocation.setText(sources[type - 1].getPath());
				app.txt_wg_targetImageFileLocation.setText(dir.resolve("marked" + type).toString());
				app.stWatermark.setText("数字水印 mixed 中文");
				// Answers the native message box that the embed opens.
				Robot.answer(display, ENTER);
				embed.widgetSelected(null);
				app.txt_wv_srcImageFileLocation.setText(app.txt_wg_targetImageFileLocation.getText());
				// Extraction writes the recovered text into st_wv_watermark, which is then
				// compared with what was embedded.
				new WatermarkExtractListener(app, new Label(parent, SWT.NONE), parent).widgetSelected(null);
				assertEquals("数字水印 mixed 中文", app.st_wv_watermark.getText(), "type " + type);
				if (type == BeldaNexConstant.WATERMARK_BMP_TYPE) {
					// the last pixel of a row stays: the rows' padding is not taken for pixels
					BufferedImage source = ImageIO.read(sources[0]);
					BufferedImage marked = ImageIO.read(new File(app.txt_wg_targetImageFileLocation.getText()));
					int last = source.getWidth() - 1;
					// The mask keeps only the red and green bytes, so the blue byte and alpha are
					// left out of the check; for example 0xFFAABBCC & 0xFFFF00 gives 0xAABB00.
					assertEquals(source.getRGB(last, 0) & 0xFFFF00, marked.getRGB(last, 0) & 0xFFFF00);
				}
			}
		} finally {
			// Runs even when an assert fails, so the tests that follow start with the PNG format.
			SecureSign.watermark_type = BeldaNexConstant.WATERMARK_PNG_TYPE;
		}
		StringBuilder viewer = new StringBuilder();
		// Records the viewer's title and disposes it, which lets mouseDown return.
		Robot.answer(display, (java.util.function.Consumer<Shell>) d -> {
			viewer.append(d.getText());
			d.dispose();
		});
		// A bare event is enough here: the listener reads the pressed widget from press.widget,
		// which is the label the embed listener was built with.
		Event press = new Event();
		press.widget = target;
		press.display = display;
		new WatermarkTargetImagePreviewListener(embed, display, parent).mouseDown(new org.eclipse.swt.events.MouseEvent(press));
		assertEquals("Image Viewer", viewer.toString());
	}

	@Test
	void formatIsSavedAndASeedCollected() {
		Button bmp = new Button(parent, SWT.RADIO), png = new Button(parent, SWT.RADIO), gif = new Button(parent, SWT.RADIO);
		bmp.setSelection(true);
		Robot.answer(display, ENTER);
		new WatermarkFormatSaveListener(app, bmp, png, gif, parent).widgetSelected(null);
		assertEquals(BeldaNexConstant.WATERMARK_BMP_TYPE, SecureSign.watermark_type);
		// Reset at once because watermark_type is static and read by other tests.
		SecureSign.watermark_type = BeldaNexConstant.WATERMARK_PNG_TYPE;

		// closed before all the bytes are collected: no seed
		Robot.answer(display, (java.util.function.Consumer<Shell>) d -> d.close());
		new RandomSeedListener(app, parent).widgetSelected(null);
		assertNull(SecureSign.random_seed);
		Robot.answer(display, (java.util.function.Consumer<Shell>) d -> {
			// Sends 256 mouse moves, each at a different x, as the seed input; Enter and then the
			// OK button close the dialogs that follow.
			for (int i = 1; i <= 256; i++) {
				Event move = new Event();
				move.x = i;
				move.y = 7;
				d.notifyListeners(SWT.MouseMove, move);
			}
		}, ENTER, "OK");
		new RandomSeedListener(app, parent).widgetSelected(null);
		assertNotNull(SecureSign.random_seed);
		assertEquals(40, app.txtRandomSeed.getText().length());
	}

	@Test
	void signShellSignsAFile() throws Exception {
		// SignShell reads its own fields and is not tied to the store that setup loaded; it is
		// disposed in finally so that a failure leaves no window open.
		SignShell signShell = new SignShell(display, SWT.SHELL_TRIM);
		try {
			File data = dir.resolve("data.txt").toFile();
			Files.writeString(data.toPath(), "signed content");
			signShell.keystoreFile.setText(store.getPath());
			signShell.keystorePass.setText("storepass");
			signShell.certAlias.setText("alice");
			signShell.privatekeyAlias.setText("alice");
			signShell.privateKeyPass.setText("keypass1");
			signShell.fileToBeSign.setText(data.getPath());
			signShell.srcBmp.setText(TestCerts.image(dir, "png", BufferedImage.TYPE_INT_RGB, 600).getPath());
			signShell.targetBmp.setText(dir.resolve("signed.png").toString());
			signShell.outputSignatureXmlFile.setText(dir.resolve("sig.xml").toString());
			// Fires the button labelled 运行 as though it had been clicked; get() throws when no
			// such button exists.
			Robot.find(signShell, Button.class).stream().filter(b -> "运行".equals(b.getText())).findFirst().get()
					.notifyListeners(SWT.Selection, new Event());
			// The shell's first StyledText shows the signature XML that was produced.
			assertTrue(Robot.find(signShell, StyledText.class).get(0).getText().contains("SignatureValue"));
			assertTrue(dir.resolve("signed.png").toFile().isFile());
		} finally {
			signShell.dispose();
		}
	}
}
