/*
 * Shows the key entry selected in keyEntryTable: in Java keystore mode through KeyEntryDetailDlg
 * built from the form's keystore file, password and alias, otherwise as a certificate fetched by
 * alias from MSCertUtils in DlgViewCertificate.
 */
package org.melnenor.client;

import java.security.cert.X509Certificate;

import org.melnenor.client.certificate.DlgViewCertificate;
import org.melnenor.security.cert.MSCertUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

//浏览用于签名本项的证书
final class ViewKeyEntryListener extends SelectionAdapter {
	
	ViewKeyEntryListener(SecureSign sign, Shell shell) {
		this.secureSign = sign;
		this.shell = shell;		
	}

	public void widgetSelected(SelectionEvent e) {		
		//用于签名的证书
		X509Certificate[] certs = new X509Certificate[1];
		
		TableItem[] items = secureSign.keyEntryTable.getSelection();
		// Only the first selected row is used; with no selection the handler does nothing.
		if (items == null || items.length == 0)
			return;
		TableItem selecteditem = items[0];
		String sAlias = selecteditem.getText();
		if (secureSign.isUseJavaKeystore()) {
			System.out.println("用于签名的证书别名： " + sAlias);
			KeyEntryDetailDlg dlg = new KeyEntryDetailDlg(shell, 0, secureSign.keystoreFilename.getText(),
					secureSign.keystorePassword.getText(), selecteditem.getText());
			// The dialog opens only if it reports that the key pair was loaded successfully.
			if (dlg.OpenKeypairSuccess())
				dlg.open();
		} else {
			certs[0] = MSCertUtils.getCertificate(sAlias);
			DlgViewCertificate dViewCertificate = new DlgViewCertificate(
					shell, "Open Certificates", false, certs);
			dViewCertificate.open();
		}
	}
	
	final SecureSign secureSign;
	
	private final Shell shell;
}
