/*
 * Builds a plain-text report of a KeyStore and shows it in a read-only, scrollable StyledText.
 * getReport runs first. It loads a KeyStoreTableModel from the store to get each row's alias, type
 * and date, then looks up the certificates for each alias in the store itself. Each certificate is
 * rendered with DlgViewCertificate.details. createContents then builds a centred shell around the
 * finished text.
 */
package org.melnenor.client.keystore;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.melnenor.client.GuiPositionUtil;
import org.melnenor.client.certificate.DlgViewCertificate;
import org.melnenor.security.keytool.X509CertUtil;
import org.melnenor.security.keytool.keystore.KeyStoreTableModel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A text report of every entry of a keystore: alias, entry type and date, then the fields of each
 * certificate of the entry.
 */
public class DlgKeyStoreReport extends Dialog {

	protected Shell shell;
	private final KeyStore keyStore;
	private StyledText reportText;
	/**
	 * These sizes are used both for setSize and for centring, so the two stay consistent.
	 */
	private int shell_width = 500;
	private int shell_height = 344;

	public DlgKeyStoreReport(Shell parent, boolean modal, KeyStore keyStore) {
		super(parent, modal ? SWT.APPLICATION_MODAL : SWT.NONE);
		this.keyStore = keyStore;
	}

	/** The report; the caller shows an error dialog when an entry cannot be read. */
	public void open() throws Exception {
		// The whole report is built before any widget exists, so a failing entry throws out of
		// open before a shell is shown.
		String report = getReport();
		createContents(report);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	String getReport() throws Exception {
		// The model is used only to read columns 0, 1 and 2 as alias, entry type and date, and it
		// is not kept after this method.
		KeyStoreTableModel model = new KeyStoreTableModel();
		model.load(keyStore);
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("KeyStore类型: ").append(keyStore.getType()).append("\n");
		strBuff.append("条目数: ").append(model.getRowCount()).append("\n\n");
		for (int row = 0; row < model.getRowCount(); row++) {
			String sAlias = model.getValueAt(row, 0).toString();
			strBuff.append("别名: ").append(sAlias).append("\n");
			strBuff.append("类型: ").append(model.getValueAt(row, 1)).append("\n");
			strBuff.append("最后修改时间: ").append(model.getValueAt(row, 2)).append("\n");
			Certificate[] certs = keyStore.getCertificateChain(sAlias);
			// A trusted-certificate entry has no chain, but it has a single certificate. Wrapping
			// that certificate in a one-element array lets both kinds of entry share the loop
			// below. An entry with neither, such as a secret key, gets only its three header
			// lines.
			if (certs == null && keyStore.getCertificate(sAlias) != null)
				certs = new Certificate[] { keyStore.getCertificate(sAlias) };
			if (certs != null) {
				X509Certificate[] x509Certs = X509CertUtil.convertCertificates(certs);
				for (int i = 0; i < x509Certs.length; i++) {
					// Each row of details is a name/value pair, printed tab-indented as "name:
					// value". A blank line follows each certificate.
					String[][] fields = DlgViewCertificate.details(x509Certs[i]);
					for (int j = 0; j < fields.length; j++)
						strBuff.append("\t").append(fields[j][0]).append(": ").append(fields[j][1]).append("\n");
					strBuff.append("\n");
				}
			}
			strBuff.append("\n");
		}
		return strBuff.toString();
	}

	protected void createContents(String report) {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | (getStyle() & SWT.APPLICATION_MODAL));
		shell.setSize(shell_width, shell_height);
		// The shell is centred over its parent with the same width and height that were set above.
		shell.setLocation(GuiPositionUtil.getCentreOfWindow(shell, shell_width, shell_height));
		shell.setText("KeyStore报告");

		reportText = new StyledText(shell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
		reportText.setBounds(5, 10, 480, 270);
		reportText.setText(report);

		Button okButton = new Button(shell, SWT.NONE);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		okButton.setText("OK");
		okButton.setBounds(263, 292, 120, 23);
	}
}
