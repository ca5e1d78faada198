/*
 * Builds a two-column grid of read-only fields whose labels come from the first certificate's
 * details, and show fills in the values for the current index. The arrow buttons call show with
 * the index minus or plus one. The chain must hold at least one certificate, because the layout is
 * built from certificate 0. details is static and public, so it can be called without a dialog.
 */
package org.melnenor.client.certificate;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import org.bouncycastle.util.encoders.Hex;
import org.melnenor.common.DateUtils;
import org.melnenor.security.keytool.X509CertUtil;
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
import org.eclipse.swt.widgets.Text;

/**
 * Shows the certificates of a chain one at a time, with the fields KeyEntryDetailDlg shows for a
 * key entry's certificate; the arrows move along the chain.
 */
public class DlgViewCertificate extends Dialog {

	protected Shell shell;
	private final X509Certificate[] certs;
	private int index = 0;
	private Text[] values;
	private Label position;

	public DlgViewCertificate(Shell parent, String title, boolean modal, X509Certificate[] certs) {
		super(parent, modal ? SWT.APPLICATION_MODAL : SWT.NONE);
		setText(title);
		this.certs = certs;
	}

	/**
	 * Takes the SWT style as given and uses a fixed title, unlike the first constructor, which
	 * maps a modal flag to a style.
	 */
	public DlgViewCertificate(Shell parent, int style, X509Certificate[] certs) {
		super(parent, style);
		setText("证书");
		this.certs = certs;
	}

	/**
	 * The labelled fields of a certificate, in the order they are shown: version, subject,
	 * issuer, serial number, validity, signature algorithm, public key and thumbprints.
	 */
	public static String[][] details(X509Certificate cert) throws Exception {
		// Both thumbprints hash this DER encoding of the whole certificate.
		byte[] encoded = cert.getEncoded();
		// Serial numbers are shown in upper-case hex, so 255 appears as FF.
		return new String[][] {
				{ "证书版本号", "v" + cert.getVersion() },
				{ "主题", cert.getSubjectDN().getName() },
				{ "颁发者", cert.getIssuerDN().getName() },
				{ "序列号", cert.getSerialNumber().toString(16).toUpperCase() },
				{ "有效起始日期", DateUtils.DatetoStr(cert.getNotBefore()) },
				{ "有效终止日期", DateUtils.DatetoStr(cert.getNotAfter()) },
				{ "签名算法", cert.getSigAlgName() },
				{ "公钥类型", cert.getPublicKey().getAlgorithm() + " " + X509CertUtil.getCertificateKeyLength(cert) },
				{ "MD5微缩图", new String(Hex.encode(MessageDigest.getInstance("MD5").digest(encoded))) },
				{ "SHA1微缩图", new String(Hex.encode(MessageDigest.getInstance("SHA-1").digest(encoded))) } };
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
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | (getStyle() & SWT.APPLICATION_MODAL));
		shell.setText(getText());
		shell.setLayout(new GridLayout(2, false));

		Button previous = new Button(shell, SWT.ARROW | SWT.LEFT);
		previous.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				show(index - 1);
			}
		});
		Button next = new Button(shell, SWT.ARROW | SWT.RIGHT);
		next.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				show(index + 1);
			}
		});
		position = new Label(shell, SWT.NONE);
		position.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// Only the labels of certificate 0 are used; every certificate yields the same ten rows,
		// so the Text array fits any index.
		String[][] first = fields(0);
		values = new Text[first.length];
		for (int i = 0; i < first.length; i++) {
			new Label(shell, SWT.NONE).setText(first[i][0]);
			values[i] = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			data.widthHint = 380;
			values[i].setLayoutData(data);
		}

		Button okButton = new Button(shell, SWT.NONE);
		okButton.setText("确定");
		okButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		shell.setDefaultButton(okButton);
		// Filled in before pack so the shell is sized to the first certificate's text.
		show(0);
		shell.pack();
	}

	private String[][] fields(int i) {
		try {
			return details(certs[i]);
		} catch (Exception e) {
			// A certificate that cannot be encoded or hashed surfaces as an unchecked error during
			// layout or on an arrow press.
			throw new IllegalArgumentException(e);
		}
	}

	/** Fills the fields with certificate i of the chain; outside the chain nothing changes. */
	void show(int i) {
		// At either end of the chain an arrow press is ignored and index keeps its value, so the
		// buttons need no enable or disable logic.
		if (i < 0 || i >= certs.length)
			return;
		index = i;
		String[][] fields = fields(i);
		for (int k = 0; k < fields.length; k++)
			values[k].setText(fields[k][1]);
		// Positions count from one: the second certificate of three reads 证书 2 / 3.
		position.setText("证书 " + (i + 1) + " / " + certs.length);
	}
}
