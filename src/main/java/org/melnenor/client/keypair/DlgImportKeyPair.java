/*
 * Lets the user choose one key entry from a PKCS#12 KeyStore and reads out its private key and
 * certificate chain. createContents fills a single-selection list with the aliases of key entries
 * only. The Details button opens a certificate viewer on the selected chain. The Import button
 * runs okPressed, which fetches the key, asking for a password when needed, sets both result
 * fields and disposes the shell. Errors are shown in a DlgThrowable dialog, and the import dialog
 * stays open.
 */
package org.melnenor.client.keypair;

import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.ResourceBundle;

import org.melnenor.client.certificate.DlgViewCertificate;
import org.melnenor.client.error.DlgThrowable;
import org.melnenor.client.password.DlgGetPassword;
import org.melnenor.security.keytool.X509CertUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Lists the key pairs of a PKCS#12 store to choose the one to import; its certificate chain can be
 * viewed first. The key is read with an empty password, else with the password the user gives.
 * getPrivateKey and getCertificateChain are null after Cancel.
 */
public class DlgImportKeyPair extends Dialog {

	protected Shell shell;
	/**
	 * Loaded once for the class from the "resources" bundle. A missing bundle makes class
	 * initialisation fail.
	 */
	private static ResourceBundle m_res = ResourceBundle.getBundle("resources");
	private final KeyStore pkcs12;
	private List aliasList;
	private PrivateKey privateKey = null;
	private Certificate[] certificateChain = null;

	public DlgImportKeyPair(Shell parent, boolean modal, KeyStore pkcs12) {
		super(parent, modal ? SWT.APPLICATION_MODAL : SWT.NONE);
		this.pkcs12 = pkcs12;
	}

	public void open() throws Exception {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Throws if the store cannot list its aliases, for example when it was never loaded.
	 */
	protected void createContents() throws Exception {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | (getStyle() & SWT.APPLICATION_MODAL));
		shell.setSize(300, 230);
		shell.setText("导入密钥对");

		Label label = new Label(shell, SWT.NONE);
		label.setText("选择要导入的密钥对:");
		label.setBounds(10, 10, 270, 20);
		aliasList = new List(shell, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		aliasList.setBounds(10, 32, 270, 110);
		for (Enumeration<String> aliases = pkcs12.aliases(); aliases.hasMoreElements();) {
			String sAlias = aliases.nextElement();
			// Only key entries are listed and certificate-only entries are skipped. The list can
			// therefore be empty, in which case nothing is selected and both Details and Import do
			// nothing.
			if (pkcs12.isKeyEntry(sAlias))
				aliasList.add(sAlias);
		}
		if (aliasList.getItemCount() > 0)
			aliasList.select(0);

		Button detailsButton = new Button(shell, SWT.NONE);
		detailsButton.setText("证书详情");
		detailsButton.setBounds(10, 155, 80, 24);
		detailsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showDetails();
			}
		});
		Button okButton = new Button(shell, SWT.NONE);
		okButton.setText("导入");
		okButton.setBounds(110, 155, 80, 24);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				okPressed();
			}
		});
		Button cancelButton = new Button(shell, SWT.NONE);
		cancelButton.setText("取消");
		cancelButton.setBounds(200, 155, 80, 24);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		shell.setDefaultButton(okButton);
	}

	private String selectedAlias() {
		// The list is SWT.SINGLE, so element 0 is the only selection.
		return aliasList.getSelectionCount() == 0 ? null : aliasList.getSelection()[0];
	}

	/**
	 * Any failure while converting or viewing the chain is shown in DlgThrowable instead of
	 * propagating out of the button listener.
	 */
	final void showDetails() {
		String sAlias = selectedAlias();
		if (sAlias == null)
			return;
		try {
			new DlgViewCertificate(shell, sAlias, true,
					X509CertUtil.convertCertificates(pkcs12.getCertificateChain(sAlias))).open();
		} catch (Exception ex) {
			new DlgThrowable(shell, true, ex).open();
		}
	}

	final void okPressed() {
		String sAlias = selectedAlias();
		if (sAlias == null)
			return;
		try {
			Key key;
			try {
				// An empty password is tried first, so a key stored without a password imports
				// without a prompt. Only UnrecoverableKeyException leads to the password dialog.
				key = pkcs12.getKey(sAlias, new char[0]);
			} catch (java.security.UnrecoverableKeyException ex) {
				DlgGetPassword dGetPassword = new DlgGetPassword(shell,
						m_res.getString("BeldaNex.Client.KeyEntryPassword.Title"), true);
				dGetPassword.open();
				// A null password means the password dialog was cancelled. The import dialog then
				// stays open with nothing set.
				if (dGetPassword.getPassword() == null)
					return;
				// A wrong password throws again, this time to the outer catch. That catch shows
				// the error and leaves the dialog open for another try.
				key = pkcs12.getKey(sAlias, dGetPassword.getPassword());
			}
			// A key entry holding a non-private key throws ClassCastException, which the outer
			// catch reports.
			privateKey = (PrivateKey) key;
			certificateChain = pkcs12.getCertificateChain(sAlias);
			// The dialog closes only after both the key and the chain were read without an
			// exception.
			shell.dispose();
		} catch (Exception ex) {
			new DlgThrowable(shell, true, ex).open();
		}
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public Certificate[] getCertificateChain() {
		return certificateChain;
	}
}
