/*
 * Checks a file's signature against the certificate chosen on the shared SecureSign form and
 * writes the outcome to a result label. It requires textPublicAgorithm plus the file path and
 * signature path fields. With a Java keystore it sets up XmlSignUtils (JKS keystore, certificate
 * by alias, file to check) and verifies the XML signature read from the second path. Otherwise it
 * sets up CspSignUtils by alias and algorithm and verifies the same way. A false result, an
 * IOException and a RuntimeException all give the same "incorrect" message naming textSubjectDN.
 */
package org.melnenor.client;

import java.io.IOException;

import org.melnenor.security.crypto.sign.CspSignUtils;
import org.melnenor.security.xml.XmlSignUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

final class VerifyButtonListener extends SelectionAdapter {
	final SecureSign secureSign;
	private final Shell shell;
	private final Label label_signResult;

	 VerifyButtonListener(final SecureSign secureSign,final Shell shell, final Label label_signResult) {
		this.secureSign = secureSign;
		this.shell = shell;
		this.label_signResult = label_signResult;
	}
	
	public void widgetSelected(SelectionEvent e) {
		if ( secureSign.textPublicAgorithm.getText() == null ||secureSign.textPublicAgorithm.getText().equals("")) {
			MessageBox messageBox = new MessageBox(shell);
			messageBox.setText("警告");
			messageBox.setMessage("由于你并未选中相关的公钥，所以你不能验证文件签名，请选择用于验证签名的公钥所对应的证书");
			messageBox.open();
			return;
		}
		
		// Both paths must be non-empty; otherwise the else branch shows a warning and nothing is
		// verified.
		if (!secureSign.fileToBeVerifyLocation.getText().equals("")&&!secureSign.targetImageToBeVerifyLocation.getText().equals("")) {
			//按照不同的方式获取公钥并验证签名
			boolean sign_correct = false;
			try{
				if(secureSign.isUseJavaKeystore()){
					//使用Java密钥库验证XML数字签名
					XmlSignUtils.setKeyStoreProviderAndType("JKS", "SUN");
					XmlSignUtils.initKeyStore(secureSign.keystoreFilename.getText(), secureSign.keystorePassword.getText());
					XmlSignUtils.initX509CertByKeystore(secureSign.textCertAlias.getText());
					XmlSignUtils.addSignFile(secureSign.fileToBeVerifyLocation.getText());
					// The signature is read from the path in targetImageToBeVerifyLocation, the
					// field that WatermarkImageBrowseListener fills.
					sign_correct = XmlSignUtils.verifySign(XmlSignUtils.readSignature(secureSign.targetImageToBeVerifyLocation.getText()));
				}
				else{
					//采用CAPI的方式验证数字签名
					CspSignUtils.setKeyAlias(secureSign.textCertAlias.getText());
					CspSignUtils.setSourceFileNameToBeSigned(secureSign.fileToBeVerifyLocation.getText());
					CspSignUtils.setSignAgorithm(secureSign.textPublicAgorithm.getText());
					
					sign_correct = CspSignUtils.verifySign(CspSignUtils.readSignature(secureSign.targetImageToBeVerifyLocation.getText()));
					
				}
				if (sign_correct){
					label_signResult.setText("数字签名正确，该签名来自" + secureSign.textSubjectDN.getText());
				}
				else {
					label_signResult.setText("数字签名不正确，该签名并不来自" + secureSign.textSubjectDN.getText());
				}				
			} catch (IOException e0) {
				label_signResult.setText("数字签名不正确，该签名并不来自" + secureSign.textSubjectDN.getText());
				e0.printStackTrace();
			} catch (RuntimeException e1){
				label_signResult.setText("数字签名不正确，该签名并不来自" + secureSign.textSubjectDN.getText());	
				e1.printStackTrace();
			}
			
		
		}
		else {
			MessageBox messageBox = new MessageBox(shell);
			messageBox.setText("警告");
			messageBox.setMessage("你需要提供相关文件/图片的路径。");
			messageBox.open();
			return;
			
		}
		
		
		
	}
}
