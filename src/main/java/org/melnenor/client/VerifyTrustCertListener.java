/*
 * Takes the first selected row of trustCertTable as an alias and looks up its public signing
 * algorithm and subject DN, from the keystore file in the form or through MSCertUtils. Results go
 * into SecureSign's _certAlias, _publicSignAgorithm and _subjectDN and, when an algorithm was
 * found, into the text fields before switching to tab index 2.
 */
package org.melnenor.client;

import org.melnenor.Exceptions.PrivateKeyExtractException;
import org.melnenor.security.cert.CertUtils;
import org.melnenor.security.cert.MSCertUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

//用于验证签名的信任证书
final class VerifyTrustCertListener extends SelectionAdapter {
	VerifyTrustCertListener(SecureSign sign, Shell shell) {
		this.secureSign = sign;
		this.shell = shell;
	}

	public void widgetSelected(SelectionEvent e) {		
		TableItem[] items = secureSign.trustCertTable.getSelection();
		if (items == null || items.length == 0)
			return;
		// Only the first selected row is used; with no selection the handler returns before
		// touching any state.
		TableItem selecteditem = items[0];
		System.out.println("用于验证签名的信任证书别名： " + selecteditem.getText());
		if (secureSign.isUseJavaKeystore()) {
			secureSign._certAlias = selecteditem.getText();

			// Both lookups use the keystore file name and password as currently typed in the form.
			secureSign._publicSignAgorithm = CertUtils.getPublicSignAgorithm(
					secureSign.keystoreFilename.getText(), secureSign.keystorePassword
							.getText(), secureSign._certAlias);
			secureSign._subjectDN = CertUtils.getSubjectDNbyAlias(secureSign.keystoreFilename
					.getText(), secureSign.keystorePassword.getText(), secureSign._certAlias);
		} else {
			secureSign._certAlias = selecteditem.getText();
			try {
				secureSign._publicSignAgorithm = MSCertUtils
						.getPublicSignAgorithm(secureSign._certAlias);
			} catch (PrivateKeyExtractException e1) {
				MessageBox messageBox = new MessageBox(shell);
				messageBox.setText("警告");
				messageBox.setMessage("不能提取你选中的私钥的算法");
				messageBox.open();
			}
			secureSign._subjectDN = MSCertUtils
					.getSubjectDNbyAlias(secureSign._certAlias);
		}
		System.out.println("_publicSignAgorithm=" + secureSign._publicSignAgorithm);
		// The text fields and tab change only when an algorithm is present; the underscore fields
		// above are updated either way.
		if (secureSign._publicSignAgorithm != null) {
			secureSign.textPublicAgorithm.setText(secureSign._publicSignAgorithm);
			secureSign.textCertAlias.setText(secureSign._certAlias);
			secureSign.textSubjectDN.setText(secureSign._subjectDN);
			secureSign.tabFolder.setSelection(2);
		}
	}

	final SecureSign secureSign;
	
	private final Shell shell;
	
}
