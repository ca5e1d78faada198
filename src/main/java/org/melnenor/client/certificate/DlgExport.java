/*
 * Builds a dialog with four format radio buttons, a file field and export and cancel buttons, then
 * runs its own event loop until the shell is disposed. okPressed and the browse filter both use
 * the radio index from getFormat, so FORMATS and EXTENSIONS must stay in the same order as the
 * format branches in okPressed. The key-pair branch goes through exportKeyPair, which may open
 * password dialogs. A cancel there leaves this dialog open; a success disposes it and sets the
 * flag that isSuccessful reads.
 */
package org.melnenor.client.certificate;

import java.io.File;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.ResourceBundle;

import org.melnenor.client.error.DlgThrowable;
import org.melnenor.client.keypair.DlgGenerateCertificate;
import org.melnenor.client.password.DlgGetNewPassword;
import org.melnenor.client.password.DlgGetPassword;
import org.melnenor.common.FileUtils;
import org.melnenor.security.cert.CertUtils;
import org.melnenor.security.keytool.KeyStoreType;
import org.melnenor.security.keytool.KeyStoreUtil;
import org.melnenor.security.keytool.keystore.KeyStoreWrapper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Exports a keystore entry to a file: its certificate as DER or PEM, its chain as PKCS#7 or, for a
 * key pair, the key pair as PKCS#12 under a new password. The entry password comes from the
 * wrapper, else for a PKCS#12 store is the fixed one, else from the user. Errors are reported
 * here; isSuccessful is true once the file is written.
 */
public class DlgExport extends Dialog {

	protected Shell shell;
	private static ResourceBundle m_res = ResourceBundle.getBundle("resources");
	/**
	 * The index is the format code: 0 DER, 1 PEM, 2 PKCS#7 chain, 3 PKCS#12 key pair.
	 */
	private static final String[] FORMATS = { "证书 (DER)", "证书 (PEM)", "证书链 (PKCS#7)", "密钥对 (PKCS#12)" };
	/**
	 * Parallel to FORMATS; the browse dialog filters by the entry at the selected index.
	 */
	private static final String[] EXTENSIONS = { "*.cer", "*.pem", "*.p7b", "*.p12" };

	private final KeyStoreWrapper keyStoreWrap;
	private final String sAlias;
	private boolean successful = false;
	private Button[] formatButtons;
	private Text fileText;

	public DlgExport(Shell parent, boolean modal, KeyStoreWrapper keyStoreWrap, String sAlias) {
		super(parent, modal ? SWT.APPLICATION_MODAL : SWT.NONE);
		this.keyStoreWrap = keyStoreWrap;
		this.sAlias = sAlias;
	}

	public void open() throws Exception {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller while dispatching events, until a button or the window trim disposes
		// the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	protected void createContents() throws Exception {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | (getStyle() & SWT.APPLICATION_MODAL));
		shell.setSize(360, 250);
		shell.setText(m_res.getString("BeldaNex.Client.Export.Title") + " " + sAlias);

		formatButtons = new Button[FORMATS.length];
		for (int i = 0; i < FORMATS.length; i++) {
			formatButtons[i] = new Button(shell, SWT.RADIO);
			formatButtons[i].setText(FORMATS[i]);
			formatButtons[i].setBounds(20, 10 + i * 25, 200, 20);
		}
		formatButtons[0].setSelection(true);
		// Only a key entry has a private key to put in PKCS#12, so the fourth choice is greyed out
		// for any other entry.
		formatButtons[3].setEnabled(keyStoreWrap.getKeyStore().isKeyEntry(sAlias));

		Label label = new Label(shell, SWT.NONE);
		label.setText("文件:");
		label.setBounds(20, 115, 40, 20);
		fileText = new Text(shell, SWT.BORDER);
		fileText.setBounds(60, 112, 200, 22);
		Button browseButton = new Button(shell, SWT.NONE);
		browseButton.setText("浏览");
		browseButton.setBounds(270, 111, 60, 24);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dlg = new FileDialog(shell, SWT.SAVE);
				dlg.setFilterExtensions(new String[] { EXTENSIONS[getFormat()] });
				String fileName = dlg.open();
				if (fileName != null)
					fileText.setText(fileName);
			}
		});

		Button okButton = new Button(shell, SWT.NONE);
		okButton.setText("导出");
		okButton.setBounds(90, 160, 80, 24);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				okPressed();
			}
		});
		Button cancelButton = new Button(shell, SWT.NONE);
		cancelButton.setText("取消");
		cancelButton.setBounds(190, 160, 80, 24);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		shell.setDefaultButton(okButton);
	}

	private int getFormat() {
		for (int i = 0; i < formatButtons.length; i++) {
			if (formatButtons[i].getSelection())
				return i;
		}
		// Reached only if no radio is selected; DER is then the fallback.
		return 0;
	}

	final void okPressed() {
		String fileName = fileText.getText().trim();
		// An empty name does nothing and keeps the dialog open, without a message.
		if (fileName.length() == 0)
			return;
		File file = new File(fileName);
		// Asks only when the name is an existing regular file; a No keeps the dialog open so
		// another name can be chosen.
		if (file.isFile()) {
			MessageBox messageBox = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
			messageBox.setMessage(java.text.MessageFormat.format(m_res.getString("BeldaNex.Client.OverWriteFile.message"),
					new Object[] { file }));
			messageBox.setText(shell.getText());
			if (messageBox.open() != SWT.YES)
				return;
		}
		try {
			KeyStore keyStore = keyStoreWrap.getKeyStore();
			Certificate[] chain = keyStore.getCertificateChain(sAlias);
			// An entry without a chain is wrapped as a one-element chain of its certificate, so
			// chain[0] and the PKCS#7 branch work for every entry.
			if (chain == null)
				chain = new Certificate[] { keyStore.getCertificate(sAlias) };
			int format = getFormat();
			if (format < 2) {
				// Formats 0 and 1 both export only the first certificate; the flag tells CertUtils
				// whether DER was picked.
				CertUtils.export(chain[0], file, format == 0);
			} else if (format == 2) {
				// The whole chain, in its stored order, becomes a CertPath encoded as PKCS#7.
				byte[] encoded = CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(chain))
						.getEncoded("PKCS7");
				FileUtils.writeFile(file, encoded);
			} else if (!exportKeyPair(chain, file)) {
				return;
			}
			successful = true;
			shell.dispose();
		} catch (Exception ex) {
			// Any failure, including a wrong entry password, is shown here, and the dialog stays
			// open for another try.
			new DlgThrowable(shell, true, ex).open();
		}
	}

	private boolean exportKeyPair(Certificate[] chain, File file) throws Exception {
		char[] cPassword = keyStoreWrap.getEntryPassword(sAlias);
		// A PKCS#12 store with no remembered password falls back to the fixed entry password that
		// DlgGenerateCertificate gives such entries.
		if (cPassword == null && keyStoreWrap.getKeyStore().getType().equals(KeyStoreType.PKCS12.toString()))
			cPassword = DlgGenerateCertificate.PKCS12_DUMMY_PASSWORD;
		if (cPassword == null) {
			DlgGetPassword dGetPassword = new DlgGetPassword(shell,
					m_res.getString("BeldaNex.Client.KeyEntryPassword.Title"), true);
			dGetPassword.open();
			cPassword = dGetPassword.getPassword();
			if (cPassword == null)
				return false;
		}
		// getKey runs before the password is remembered, so a wrong password throws to okPressed
		// and is never stored in the wrapper.
		Key key = keyStoreWrap.getKeyStore().getKey(sAlias, cPassword);
		keyStoreWrap.setEntryPassword(sAlias, cPassword);
		DlgGetNewPassword dGetNewPassword = new DlgGetNewPassword(shell,
				m_res.getString("BeldaNex.Client.Pkcs12Password.Title"), true);
		dGetNewPassword.open();
		char[] cPkcs12Password = dGetNewPassword.getPassword();
		if (cPkcs12Password == null)
			return false;
		// A new PKCS#12 store holds only this key and chain, and the new password protects both
		// the entry and the file.
		KeyStore pkcs12 = KeyStoreUtil.createKeyStore(KeyStoreType.PKCS12);
		pkcs12.setKeyEntry(sAlias, key, cPkcs12Password, chain);
		KeyStoreUtil.saveKeyStore(pkcs12, file, cPkcs12Password);
		return true;
	}

	public boolean isSuccessful() {
		return successful;
	}
}
