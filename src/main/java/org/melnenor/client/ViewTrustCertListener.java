/*
 * Shows the trust certificate selected in trustCertTable in DlgViewCertificate. In Java keystore
 * mode it is read from the keystore file and password in the form; otherwise MSCertUtils fetches
 * it by alias.
 */
package org.melnenor.client;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;

import org.melnenor.client.certificate.DlgViewCertificate;
import org.melnenor.security.cert.CertUtils;
import org.melnenor.security.cert.MSCertUtils;
import org.melnenor.security.keytool.CryptoException;
import org.melnenor.security.keytool.X509CertUtil;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

//浏览本地信任证书库
final class ViewTrustCertListener extends SelectionAdapter {
	
	ViewTrustCertListener(SecureSign sign, Shell shell) {
		this.secureSign = sign;
		this.shell = shell;
	}

	public void widgetSelected(SelectionEvent e) {		
		KeyStore keystore = null;
		// The viewer takes an array, so the single certificate goes into slot 0.
		X509Certificate[] certs = new X509Certificate[1];
		String keystorefilename;String keystorepassword;
		TableItem[] items = secureSign.trustCertTable.getSelection();
		if (items == null || items.length == 0)
			return;
		TableItem selecteditem = items[0];
		String sAlias = selecteditem.getText();
		if (secureSign.isUseJavaKeystore()) {
			keystorefilename = secureSign.keystoreFilename.getText();
			keystorepassword = secureSign.keystorePassword.getText();			
			// If the keystore cannot be loaded the handler returns without any message.
			if ((keystore = CertUtils.getKeyStoreByName(keystorefilename,
					keystorepassword)) == null)
				return;
			try {
				System.out.println("证书别名＝" + sAlias);
				// Both catch blocks show a warning, print the stack trace and return, so in this
				// branch the viewer opens only after a successful conversion.
				certs[0] = X509CertUtil.convertCertificate(keystore
						.getCertificate(sAlias));
			} catch (KeyStoreException e1) {
				MessageBox messageBox = new MessageBox(shell);
				messageBox.setText("警告");
				messageBox.setMessage("不能正确打开证书，请用Keytool -list -v检查Keystore");
				messageBox.open();
				e1.printStackTrace();
				return;
			} catch (CryptoException e1) {
				MessageBox messageBox = new MessageBox(shell);
				messageBox.setText("警告");
				messageBox.setMessage("不能正确打开证书，请检查密钥项的加密/签名算法");
				messageBox.open();
				e1.printStackTrace();
				return;
			}
		} else {
			certs[0] = MSCertUtils.getCertificate(sAlias);
		}
		DlgViewCertificate dViewCertificate = new DlgViewCertificate(shell,
				"Open Certificates", false, certs);
		dViewCertificate.open();
	}

	final SecureSign secureSign;
	
	private final Shell shell;
	
}
