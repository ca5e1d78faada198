/*
 * open builds a grid with a signature-algorithm list, a validity field and six name fields, then
 * blocks in its own event loop. okPressed checks the validity and the CN and builds the
 * self-signed certificate from the key pair. It then asks for an alias through DlgGetAlias and,
 * for stores other than PKCS#12, for a new entry password through DlgGetNewPassword. A cancelled
 * prompt, a refused overwrite or an error keeps the dialog open with nothing stored. Only the full
 * path stores the entry, remembers its password in the wrapper and disposes the shell.
 */
package org.melnenor.client.keypair;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.melnenor.client.error.DlgThrowable;
import org.melnenor.client.password.DlgGetNewPassword;
import org.melnenor.security.cert.CertGentor;
import org.melnenor.security.keytool.KeyPairType;
import org.melnenor.security.keytool.KeyStoreType;
import org.melnenor.security.keytool.X509CertUtil;
import org.melnenor.security.keytool.keystore.KeyStoreWrapper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the distinguished name, validity and signature algorithm of a self-signed certificate
 * for a generated key pair, then for the entry's alias and password, and stores the key entry in
 * the wrapper's keystore, marking it changed. isSuccessful is true once the entry is stored.
 */
public class DlgGenerateCertificate extends Dialog {

	protected Shell shell;
	private static ResourceBundle m_res = ResourceBundle.getBundle("resources");
	/** The entry password of PKCS#12 key entries, as BeldaNexShell uses it. */
	public static final char[] PKCS12_DUMMY_PASSWORD = { 'p', 'a', 's', 's', 'w', 'o', 'r', 'd' };
	private static final String[] DN_LABELS = { "通用名称(CN)", "组织单位(OU)", "组织(O)", "城市(L)", "省份(ST)", "国家(C)" };
	/**
	 * Parallel to DN_LABELS: index i gives the attribute key for the i-th field, so the first
	 * field is the required CN.
	 */
	private static final String[] DN_KEYS = { "CN", "OU", "O", "L", "ST", "C" };

	private final KeyStoreWrapper keyStoreWrap;
	private final KeyPair keyPair;
	private final KeyPairType keyPairType;
	private boolean successful = false;
	private Text[] dnTexts;
	private Text validityText;
	private Combo sigAlgCombo;

	public DlgGenerateCertificate(Shell parent, String title, KeyStoreWrapper keyStoreWrap, KeyPair keyPair,
			KeyPairType keyPairType) {
		super(parent, SWT.APPLICATION_MODAL);
		setText(title);
		this.keyStoreWrap = keyStoreWrap;
		this.keyPair = keyPair;
		this.keyPairType = keyPairType;
	}

	public void open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(getText());
		shell.setLayout(new GridLayout(2, false));

		new Label(shell, SWT.NONE).setText("签名算法");
		sigAlgCombo = new Combo(shell, SWT.READ_ONLY);
		// A DSA pair is offered only SHA1withDSA; any other key type gets the RSA list.
		sigAlgCombo.setItems(keyPairType == KeyPairType.DSA ? new String[] { "SHA1withDSA" }
				: new String[] { "MD5withRSA", "SHA1withRSA", "SHA256withRSA" });
		// The last item is the default: SHA256withRSA for RSA and SHA1withDSA for DSA.
		sigAlgCombo.select(sigAlgCombo.getItemCount() - 1);
		new Label(shell, SWT.NONE).setText("有效期(天)");
		validityText = new Text(shell, SWT.BORDER);
		validityText.setText("365");
		validityText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		dnTexts = new Text[DN_LABELS.length];
		for (int i = 0; i < DN_LABELS.length; i++) {
			new Label(shell, SWT.NONE).setText(DN_LABELS[i]);
			dnTexts[i] = new Text(shell, SWT.BORDER);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			data.widthHint = 200;
			dnTexts[i].setLayoutData(data);
		}

		Button okButton = new Button(shell, SWT.NONE);
		okButton.setText("确定");
		okButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				okPressed();
			}
		});
		Button cancelButton = new Button(shell, SWT.NONE);
		cancelButton.setText("取消");
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		shell.setDefaultButton(okButton);
		shell.pack();
	}

	/** The typed name parts, escaped, joined in the order of the fields; empty parts are left out. */
	String getDistinguishedName() {
		StringBuffer dn = new StringBuffer();
		for (int i = 0; i < dnTexts.length; i++) {
			// Only trimmed, non-empty fields count: with CN Test and C CN filled in, the result is
			// CN=Test, C=CN, each value escaped by CertGentor.
			String value = dnTexts[i].getText().trim();
			if (value.length() > 0)
				dn.append(dn.length() > 0 ? ", " : "").append(DN_KEYS[i]).append('=').append(CertGentor.escapeDn(value));
		}
		return dn.toString();
	}

	private void warn(String message) {
		MessageBox messageBox = new MessageBox(shell, SWT.OK | SWT.ICON_WARNING);
		messageBox.setMessage(message);
		messageBox.setText(getText());
		messageBox.open();
	}

	final void okPressed() {
		int iValidity;
		try {
			iValidity = Integer.parseInt(validityText.getText().trim());
		} catch (NumberFormatException ex) {
			// Non-numeric input becomes 0, so it gets the same warning as zero or negative days.
			iValidity = 0;
		}
		if (iValidity < 1) {
			warn("有效期必须是正整数");
			return;
		}
		// Only CN is required; the other name parts may stay empty and are then left out of the
		// name.
		if (dnTexts[0].getText().trim().length() == 0) {
			warn("请输入通用名称(CN)");
			return;
		}
		try {
			X500Principal name = new X500Principal(getDistinguishedName());
			X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
			// The current time in milliseconds is the serial number, so two certificates made in
			// the same millisecond share one.
			generator.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
			generator.setIssuerDN(name);
			generator.setSubjectDN(name);
			generator.setNotBefore(new Date());
			// The long constant keeps the product from overflowing int: 365 days gives
			// 31,536,000,000 ms, beyond the int maximum of 2,147,483,647.
			generator.setNotAfter(new Date(System.currentTimeMillis() + iValidity * 86400000L));
			generator.setPublicKey(keyPair.getPublic());
			generator.setSignatureAlgorithm(sigAlgCombo.getText());
			// Issuer and subject are the same name and the pair's own private key signs, which
			// makes the certificate self-signed; BC is the Bouncy Castle provider name.
			X509Certificate cert = generator.generate(keyPair.getPrivate(), "BC");

			KeyStore keyStore = keyStoreWrap.getKeyStore();
			// The alias prompt is pre-filled with an alias derived from the new certificate.
			DlgGetAlias dGetAlias = new DlgGetAlias(shell, m_res.getString("BeldaNex.Client.KeyPairEntryAlias.Title"),
					true, X509CertUtil.getCertificateAlias(cert));
			dGetAlias.open();
			String sAlias = dGetAlias.getAlias();
			// A null alias ends okPressed with nothing stored and the dialog still open.
			if (sAlias == null)
				return;
			if (keyStore.containsAlias(sAlias)) {
				MessageBox messageBox = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
				messageBox.setMessage(MessageFormat.format(m_res.getString("BeldaNex.Client.OverWriteEntry.message"),
						new Object[] { sAlias }));
				messageBox.setText(getText());
				if (messageBox.open() != SWT.YES)
					return;
				// The old entry is removed only after the overwrite is confirmed.
				keyStore.deleteEntry(sAlias);
			}
			// PKCS#12 entries get the fixed password, which DlgExport falls back to without
			// asking; every other store type prompts for a new one.
			char[] cPassword = PKCS12_DUMMY_PASSWORD;
			if (!keyStore.getType().equals(KeyStoreType.PKCS12.toString())) {
				DlgGetNewPassword dGetNewPassword = new DlgGetNewPassword(shell,
						m_res.getString("BeldaNex.Client.KeyEntryPassword.Title"), true);
				dGetNewPassword.open();
				cPassword = dGetNewPassword.getPassword();
				if (cPassword == null)
					return;
			}
			keyStore.setKeyEntry(sAlias, keyPair.getPrivate(), cPassword, new Certificate[] { cert });
			// Remembering the password lets later dialogs such as DlgExport read the key without a
			// prompt.
			keyStoreWrap.setEntryPassword(sAlias, cPassword);
			keyStoreWrap.setChanged(true);
			successful = true;
			shell.dispose();
		} catch (Exception ex) {
			// Any failure, from a bad name or algorithm to a keystore error, is reported here, and
			// the dialog stays open.
			DlgThrowable dThrowable = new DlgThrowable(shell, true, ex);
			dThrowable.open();
		}
	}

	public boolean isSuccessful() {
		return successful;
	}
}
