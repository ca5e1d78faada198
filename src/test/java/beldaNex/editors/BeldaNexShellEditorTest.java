/*
 * Drives the keystore editor on a throwaway shell. The test puts that shell into the editor's
 * static shell field, opens a JKS store, and fakes a desktop drop of a certificate file and a
 * PKCS#12 file. Robot answers the editor's dialogs, and the test then saves and reloads the store
 * to check the entries. drop builds SWT's non-public DNDEvent by reflection, wraps it in a
 * DropTargetEvent for each listener, and calls dragEnter and then drop, in the order SWT uses.
 * Each set of dialog answers is queued before the call that raises those dialogs.
 */
package beldaNex.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melnenor.TestCerts;
import org.melnenor.client.Robot;
import org.melnenor.security.cert.CertUtils;
import org.melnenor.security.keytool.KeyStoreType;
import org.melnenor.security.keytool.KeyStoreUtil;

/** The keystore editor's own logic, outside a workbench: open, drop a certificate and a key pair, save. */
class BeldaNexShellEditorTest {

	/** Drops the files on the editor's drop target as a file drag from a desktop does. */
	static void drop(Composite parent, String... files) throws Exception {
		// Walks every control under parent and keeps the last one that holds a DropTarget under
		// DND.DROP_TARGET_KEY.
		DropTarget target = null;
		for (Control c : Robot.find(parent, Control.class))
			if (c.getData(DND.DROP_TARGET_KEY) != null)
				target = (DropTarget) c.getData(DND.DROP_TARGET_KEY);
		// DNDEvent is not public, so its no-argument constructor and its dataType field are opened
		// by reflection; widget, data and detail are reached with getField, so they are public
		// fields.
		Class<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent");
		Constructor<?> create = dndEvent.getDeclaredConstructor();
		create.setAccessible(true);
		Object event = create.newInstance();
		dndEvent.getField("widget").set(event, target);
		Field dataType = dndEvent.getDeclaredField("dataType");
		dataType.setAccessible(true);
		// FileTransfer's first supported native type makes the event read as a file list, which
		// matches the String[] of paths set as data.
		dataType.set(event, FileTransfer.getInstance().getSupportedTypes()[0]);
		dndEvent.getField("data").set(event, files);
		// DropTargetEvent's constructor from a DNDEvent is not public either; each listener gets a
		// fresh wrapper built from the same DNDEvent, so each starts from detail DROP_DEFAULT.
		Constructor<DropTargetEvent> wrap = DropTargetEvent.class.getDeclaredConstructor(dndEvent);
		wrap.setAccessible(true);
		// DROP_DEFAULT leaves the operation open, and dragEnter must settle it as DROP_COPY.
		dndEvent.getField("detail").set(event, DND.DROP_DEFAULT);
		for (DropTargetListener l : target.getDropListeners()) {
			DropTargetEvent e = wrap.newInstance(event);
			l.dragEnter(e);
			// an undecided operation would make SWT refuse the drop
			assertEquals(DND.DROP_COPY, e.detail);
			l.drop(e);
		}
	}

	@Test
	void droppedCertificateAndKeyPairAreImportedAndSaved(@TempDir Path dir) throws Exception {
		Display display = Display.getDefault();
		Shell parent = new Shell(display);
		// shell is static and is set on a null instance, before any editor exists; the finally
		// block disposes that same shell.
		Field shell = BeldaNexShellEditor.class.getDeclaredField("shell");
		shell.setAccessible(true);
		shell.set(null, parent);
		try {
			KeyPair ca = TestCerts.rsaKeyPair(), dave = TestCerts.rsaKeyPair();
			X509Certificate caCert = TestCerts.selfSigned(ca, "CN=Test CA");
			KeyStore keyStore = KeyStoreUtil.createKeyStore(KeyStoreType.JKS);
			keyStore.setCertificateEntry("ca", caCert);
			File store = dir.resolve("editor" + System.nanoTime() + ".jks").toFile();
			KeyStoreUtil.saveKeyStore(keyStore, store, "storepass".toCharArray());
			File cer = dir.resolve("Carol.cer").toFile();
			// Carol's certificate is signed by the same CA key as the store's trusted ca entry.
			CertUtils.export(TestCerts.issue(TestCerts.rsaKeyPair(), "CN=Carol", ca, "CN=Test CA"), cer, true);
			KeyStore p12 = KeyStoreUtil.createKeyStore(KeyStoreType.PKCS12);
			p12.setKeyEntry("dave", dave.getPrivate(), "p12pass1".toCharArray(),
					new Certificate[] { TestCerts.selfSigned(dave, "CN=Dave") });
			File p12File = dir.resolve("Dave.p12").toFile();
			KeyStoreUtil.saveKeyStore(p12, p12File, "p12pass1".toCharArray());

			// The reply is Dave's key re-issued by the CA; the anonymous subclass returns it from
			// chooseImportCAFile, so the popup's CA reply import opens no file chooser.
			File reply = dir.resolve("reply.cer").toFile();
			CertUtils.export(TestCerts.issue(dave, "CN=Dave", ca, "CN=Test CA"), reply, true);
			BeldaNexShellEditor editor = new BeldaNexShellEditor() {
				File chooseImportCAFile() {
					return reply;
				}
			};
			editor.createPartControl(parent);
			// The store password is queued before openKeyStore asks for it.
			Robot.answer(display, new String[] { "storepass" }, "确定");
			assertTrue(editor.openKeyStore(store, store.getPath(), store.getName()));
			assertFalse(editor.isDirty());

			// Answers for both dropped files, in drop order: the certificate's confirmation first,
			// then the PKCS#12 password, the import step, and the new key password davepass
			// entered twice.
			Robot.answer(display, "确定", Robot.ENTER, new String[] { "p12pass1" }, "确定", "导入", "确定",
					new String[] { "davepass", "davepass" }, "确定", Robot.ENTER);
			drop(parent, cer.getPath(), p12File.getPath());
			assertTrue(editor.isDirty());
			// Three rows: the ca entry plus the two imported ones.
			assertEquals(3, editor.kstable.getItemCount());
			editor.doSave(null);
			assertFalse(editor.isDirty());
			// Reloading from disk proves the save wrote both imported aliases, in lower case.
			KeyStore saved = KeyStoreUtil.loadKeyStore(store, "storepass".toCharArray(), KeyStoreType.JKS);
			assertTrue(saved.isCertificateEntry("carol"));
			assertTrue(saved.isKeyEntry("dave"));
			// Cancel at the overwrite prompt keeps the entry there
			File carol2 = dir.resolve("Carol2.cer").toFile();
			CertUtils.export(TestCerts.issue(TestCerts.rsaKeyPair(), "CN=Carol", ca, "CN=Test CA"), carol2, true);
			// (the second Enter would close the success box of an import done all the same)
			Robot.answer(display, "确定", Robot.ENTER, Robot.ENTER);
			// Nothing is replaced since the last save, so isDirty stays false.
			drop(parent, carol2.getPath());
			assertFalse(editor.isDirty());
			// toolbar imports need an open store
			assertFalse(new BeldaNexShellEditor().importKeyPair());

			// the popup's CA reply marks the editor dirty, and the saved chain holds the CA
			for (int i = 0; i < editor.kstable.getItemCount(); i++)
				if (editor.kstable.getItem(i).getText(0).equals("dave"))
					editor.kstable.setSelection(i);
			// The item is found by its label and fired directly; the answer queued first dismisses
			// the box the reply import shows.
			Robot.answer(display, Robot.ENTER);
			for (MenuItem item : editor.kstable.getMenu().getItems())
				if (item.getText().equals("导入CA对CSR的签名"))
					item.notifyListeners(SWT.Selection, new Event());
			assertTrue(editor.isDirty());
			// a save that fails is told, keeps the editor dirty and stops its closing
			assertTrue(store.delete() && store.mkdir());
			NullProgressMonitor monitor = new NullProgressMonitor();
			Robot.answer(display, Robot.ENTER);
			editor.doSave(monitor);
			assertTrue(monitor.isCanceled());
			assertTrue(editor.isDirty());
			// With the directory removed the same save succeeds; doSave also accepts a null
			// monitor.
			assertTrue(store.delete());
			editor.doSave(null);
			saved = KeyStoreUtil.loadKeyStore(store, "storepass".toCharArray(), KeyStoreType.JKS);
			// Two certificates: Dave's key as issued by the CA, followed by the CA's own
			// certificate.
			assertEquals(2, saved.getCertificateChain("dave").length);
		} finally {
			parent.dispose();
		}
	}
}
