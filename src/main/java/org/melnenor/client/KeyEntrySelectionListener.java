/*
 * Handles a selection in the key entry table by recording the chosen alias on the shared
 * SecureSign form and looking up that key's signature algorithm. With a Java keystore it first
 * asks for the key password through InputPassDlg, then reads the algorithm via CertUtils from the
 * keystore file; otherwise it asks MSCertUtils by alias alone. A found algorithm is shown in
 * textSignAgorithm, which SignButtonListener requires to be non-empty. The view then switches to
 * tab index 1, which in the non-keystore path happens only when an algorithm is known.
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

final class KeyEntrySelectionListener extends SelectionAdapter {
	final SecureSign secureSign;
	private final Shell shell;

	KeyEntrySelectionListener(final SecureSign secureSign,final Shell shell) {
		this.secureSign = secureSign;
		this.shell = shell;
	}


	public void widgetSelected(SelectionEvent e) {
		TableItem[] items = secureSign.keyEntryTable.getSelection();
		if (items == null || items.length == 0) {
			return;
		}

		// Only the first selected row is used, and its text is taken as the alias.
		TableItem selecteditem = items[0];
		String sAlias = selecteditem.getText();
		System.out.println("用于签名的私钥对应的证书别名： " + sAlias);
		
		if(secureSign.isUseJavaKeystore()){
			// 为了取得签名私钥而输入私钥的密码
			InputPassDlg dlg = new InputPassDlg(shell);
			dlg.open();
			
			// A null password means the dialog was dismissed. Alias, password and algorithm then
			// keep their earlier values.
			String password = dlg.getPassword();
			if(password == null)
			{
				// 未输入密码时正常退出
				return;
			}
			secureSign._keyPassword = password;
			secureSign._certAlias = selecteditem.getText();
			secureSign.styledText_signxml.setText("");

			
			//取得数字签名算法并保存到_privateSignAgorithm中以备签名时使用
			secureSign._privateSignAgorithm = CertUtils.getPrivateSignAgorithm(secureSign.keystoreFilename.getText(),secureSign.keystorePassword.getText(),secureSign._certAlias,secureSign._keyPassword);
			System.out.println("_signAgorithm="+secureSign._privateSignAgorithm);
			if(secureSign._privateSignAgorithm!=null){
				secureSign.textSignAgorithm.setText(secureSign._privateSignAgorithm);
			}
			//定位到签名页面
			secureSign.tabFolder.setSelection(1);
		}else{		
			secureSign._certAlias = selecteditem.getText();
			try{
				// On PrivateKeyExtractException the field keeps whatever value it held before, and
				// the null check below runs on that value.
				secureSign._privateSignAgorithm = MSCertUtils.getPrivateSignAgorithm(secureSign._certAlias);
			}catch(PrivateKeyExtractException extr){
				MessageBox messageBox = new MessageBox(shell);
				messageBox.setText("警告");
				messageBox.setMessage("不能提取你选中的私钥，原因可能是\n1,你选中的是证书链的一部分而不是私钥\n2,私钥不是RSA类型[本系统暂时不支持RSA以外的类型]");
				messageBox.open();
			}
			//定位到签名页面
			if(secureSign._privateSignAgorithm!=null){
				secureSign.textSignAgorithm.setText(secureSign._privateSignAgorithm);
				secureSign.tabFolder.setSelection(1);
			}

		}

	}
}
