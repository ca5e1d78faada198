/*
 * Signs a file when the sign button is pressed. It requires a non-empty textSignAgorithm and all
 * four path fields, then packs the form's values into a SignParamObj. With a Java keystore the
 * object also carries the keystore path, keystore password and key password, and XmlSignUtils
 * builds an XML signature; otherwise CspSignUtils signs by alias alone. The result is read back
 * through the same utility class's static getter and shown in styledText_signxml.
 */
package org.melnenor.client;

import org.melnenor.security.crypto.sign.CspSignUtils;
import org.melnenor.security.xml.SignParamObj;
import org.melnenor.security.xml.XmlSignUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

final class SignButtonListener extends SelectionAdapter {
	final SecureSign secureSign;
	private final Shell shell;

	 SignButtonListener(final SecureSign secureSign,final Shell shell) {
		this.secureSign = secureSign;
		this.shell = shell;
	}

	public void widgetSelected(SelectionEvent e) {
		// The algorithm field is checked first, so a missing key is reported even when the path
		// fields are also empty.
		if ( secureSign.textSignAgorithm.getText() == null ||secureSign.textSignAgorithm.getText().equals("")) {
			MessageBox messageBox = new MessageBox(shell);
			messageBox.setText("警告");
			messageBox.setMessage("由于你并未选中相关的私钥，所以你不能对文件进行签名");
			messageBox.open();
			return;
		}
				
		// An empty path is checked as typed, but non-empty values are trimmed before being passed
		// on, so a path of only spaces passes this check and reaches the signer as an empty
		// string.
		if (
				secureSign.fileToBeSign.getText().equals("")||
				secureSign.srcImageLocation.getText().equals("")||				
				secureSign.targetXmlSignatureLocation.getText().equals("")||
				secureSign.targetImageLocation.getText().equals("")
		) {
			MessageBox messageBox = new MessageBox(shell);
			messageBox.setText("警告");
			messageBox.setMessage("你需要提供相关文件/图片的路径。");
			messageBox.open();
			return;
			
		}
		
		//根据选择密钥/证书的方式生成签名对象
		if (secureSign.isUseJavaKeystore()) {
			SignParamObj signinfo = new SignParamObj();
			signinfo.setFileToBeSign(secureSign.fileToBeSign.getText().trim());
			signinfo.setKeystore_file_path(secureSign.keystoreFilename.getText().trim());
			signinfo.setKeystore_pass(secureSign.keystorePassword.getText().trim());
			signinfo.setCert_alias(secureSign._certAlias);
			// The same alias names both the certificate and the private key, since one keystore
			// entry holds both.
			signinfo.setPrivatekey_alias(secureSign._certAlias);
			signinfo.setPrivatekey_pass(secureSign._keyPassword);
			signinfo.setSignAgorithm(secureSign.textSignAgorithm.getText());
			signinfo.setSaveSignature_file_path(secureSign.targetXmlSignatureLocation.getText().trim());
			signinfo.setSource_img_file_path(secureSign.srcImageLocation.getText().trim());
			signinfo.setTarget_img_file_path(secureSign.targetImageLocation.getText().trim());
			signinfo.setUseJavaKeystore(secureSign.isUseJavaKeystore());
			//使用Java密钥库生成XML数字签名
			try{
				// A RuntimeException from signing clears the shown signature and shows a warning;
				// a signature is shown only after signing succeeded.
				XmlSignUtils.process(signinfo);
				// The signature is read from XmlSignUtils' static getter only after process
				// returns normally.
				secureSign.styledText_signxml.setText(XmlSignUtils.getXmlSignature());
			}
			catch(RuntimeException sigex){				
				secureSign.styledText_signxml.setText("");
				MessageBox messageBox = new MessageBox(shell);
				messageBox.setText("警告");
				messageBox.setMessage("没有能够正确产生签名，请检查你所使用的证书的签名参数。");
				messageBox.open();
			}
		}
		else {
			//使用CAPI的Cryptographic Service Provider进行数字签名
			SignParamObj signinfo = new SignParamObj();
			// This branch sets no keystore path or passwords; the key is identified by _certAlias
			// alone.
			signinfo.setFileToBeSign(secureSign.fileToBeSign.getText().trim());
			signinfo.setCert_alias(secureSign._certAlias);
			signinfo.setSignAgorithm(secureSign.textSignAgorithm.getText());
			signinfo.setSaveSignature_file_path(secureSign.targetXmlSignatureLocation.getText().trim());
			signinfo.setSource_img_file_path(secureSign.srcImageLocation.getText().trim());
			signinfo.setTarget_img_file_path(secureSign.targetImageLocation.getText().trim());
			signinfo.setUseJavaKeystore(secureSign.isUseJavaKeystore());
			
			try{
				CspSignUtils.process(signinfo);
				secureSign.styledText_signxml.setText(new String(CspSignUtils.getRawSignature()));
			}
			catch(RuntimeException sigex){	
				secureSign.styledText_signxml.setText("");
				MessageBox messageBox = new MessageBox(shell);
				messageBox.setText("警告");
				messageBox.setMessage("没有能够正确产生签名，请检查你所使用的证书的签名参数。");
				messageBox.open();
			}
			
		}
		
		
		
		
		
	}

	
}
