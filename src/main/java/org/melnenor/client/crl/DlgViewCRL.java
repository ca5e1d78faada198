/*
 * Builds a resizable two-column grid: one read-only row per CRL header field, then a table across
 * both columns with one line per revoked entry, then an OK button. It runs its own event loop
 * until the shell is disposed.
 */
package org.melnenor.client.crl;

import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Iterator;

import org.melnenor.common.DateUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Shows a CRL: its issuer, this and next update, signature algorithm, and the revoked serial
 * numbers with their revocation dates.
 */
public class DlgViewCRL extends Dialog {

	protected Shell shell;
	private final X509CRL crl;

	public DlgViewCRL(Shell parent, String title, boolean modal, X509CRL crl) {
		super(parent, modal ? SWT.APPLICATION_MODAL : SWT.NONE);
		setText(title);
		this.crl = crl;
	}

	public void open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// open returns only after OK or the window trim disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	protected void createContents() {
		// Only the modal bit of the style passed in is kept.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | (getStyle() & SWT.APPLICATION_MODAL));
		shell.setText(getText());
		shell.setLayout(new GridLayout(2, false));

		// A CRL may leave out its next update; that row then shows an empty string instead of
		// failing.
		String nextUpdate = crl.getNextUpdate() == null ? "" : DateUtils.DatetoStr(crl.getNextUpdate());
		String[][] fields = { { "版本号", "v" + crl.getVersion() },
				{ "颁发者", crl.getIssuerDN().getName() },
				{ "生效日期", DateUtils.DatetoStr(crl.getThisUpdate()) },
				{ "下次更新", nextUpdate },
				{ "签名算法", crl.getSigAlgName() } };
		for (int i = 0; i < fields.length; i++) {
			new Label(shell, SWT.NONE).setText(fields[i][0]);
			Text value = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
			value.setText(fields[i][1]);
			value.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}

		Table revoked = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		revoked.setHeaderVisible(true);
		// Only the table takes extra vertical space, so enlarging the shell grows the list rather
		// than the header fields.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		data.heightHint = 160;
		data.widthHint = 420;
		revoked.setLayoutData(data);
		new TableColumn(revoked, SWT.LEFT).setText("吊销证书序列号");
		new TableColumn(revoked, SWT.LEFT).setText("吊销日期");
		// getRevokedCertificates returns null rather than an empty set when nothing is revoked;
		// the table then stays empty.
		if (crl.getRevokedCertificates() != null) {
			for (Iterator<? extends X509CRLEntry> it = crl.getRevokedCertificates().iterator(); it.hasNext();) {
				X509CRLEntry entry = it.next();
				TableItem item = new TableItem(revoked, SWT.NONE);
				// Serials are in upper-case hex, matching how DlgViewCertificate shows certificate
				// serials.
				item.setText(0, entry.getSerialNumber().toString(16).toUpperCase());
				item.setText(1, DateUtils.DatetoStr(entry.getRevocationDate()));
			}
		}
		// Packed after the rows are added, so each column fits its widest entry or header.
		for (int i = 0; i < revoked.getColumnCount(); i++)
			revoked.getColumn(i).pack();

		Button okButton = new Button(shell, SWT.NONE);
		okButton.setText("确定");
		okButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		shell.setDefaultButton(okButton);
		shell.pack();
	}
}
