/*
 * Builds an SWT window for XML digital signing that gathers a keystore path, keystore and
 * private-key passwords, certificate and private-key aliases, the file to sign, a source and
 * target seal image, and an output XML path. Each browse button opens a FileDialog parented on a
 * separate hidden shell and copies the chosen path into its Text field. The run button packs the
 * trimmed text of all nine fields into a SignParamObj and passes it to AxisSignUtils.process.
 * After process returns, the signature read from AxisSignUtils.getXmlSignature() is shown in a
 * read-only StyledText, while main runs the event loop until the window closes.
 */
package org.melnenor.client;

import org.melnenor.security.xml.AxisSignUtils;
import org.melnenor.security.xml.SignParamObj;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**********************************************************
 * XML 数字签名工具的 Shell 窗口
 *********************************************************/
public class SignShell extends Shell {
	/**
	 * These widget fields are assigned inside createContents, and the listeners read them only
	 * when clicked, so by then every field has been set.
	 */
	StyledText styledText;
	Text outputSignatureXmlFile;
	Text targetBmp;
	Text srcBmp;
	Text fileToBeSign;
	Text keystorePass;
	Text privateKeyPass;
	Text privatekeyAlias;
	Text certAlias;
	Text keystoreFile;

	/**
	 * Launch the application
	 * @param args
	 */
	public static void main(String args[]) {
		try {
			// Display.getDefault creates the default display on first use, which makes the calling
			// thread the UI thread for every widget below.
			Display display=Display.getDefault();
			SignShell shell=new SignShell(display, SWT.SHELL_TRIM);
			shell.open();
			shell.layout();
			
			// readAndDispatch returns false when no event is queued, and the thread then sleeps
			// until the next event, so the loop does not spin; it ends once the window is
			// disposed.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception e) {
			// The try encloses the event loop, so an unchecked exception thrown from any listener
			// lands here, which ends the loop and returns from main.
			e.printStackTrace();
		}
	}

	/**
	 * Create the shell
	 * @param display
	 * @param style
	 */
	public SignShell(Display display, int style) {
		// separate shell, used only as the parent of the file dialogs
		final Shell shell = new Shell(display);
		// This second shell is titled but never opened in the shown code; it serves only as the
		// parent passed to every FileDialog.
		shell.setText("XML签名软件");
		// Widgets are added to this SignShell, not to the hidden shell; the hidden shell is passed
		// so the anonymous listeners can capture it as a final local.
		createContents(shell);
		this.setText("数字签名工具1.0 Alpha");
	}

	/**
	 * Create contents of the window
	 */
	protected void createContents(final Shell shell) {
		// No layout manager is set, so every widget is placed with absolute pixel bounds; the
		// height of 554 leaves room for the run button, whose bounds end at 505 + 21 = 526.
		this.setSize(443, 554);
		
		final Button btnOpenKeystore = new Button(this, SWT.NONE);
		// The listener refers to keystoreFile before that field is assigned a few lines below,
		// which works because the reference is only dereferenced on click.
		btnOpenKeystore.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				FileDialog dlg=new FileDialog(shell);
				dlg.setFilterPath(keystoreFile.getText());
				dlg.setText("请找出你的密钥库文件");
				String dir=dlg.open();
				// open returns null when the dialog is cancelled, so the field keeps its previous
				// text; the same check guards every browse button.
				if(dir!=null){
					keystoreFile.setText(dir);
				}
			}
		});
		btnOpenKeystore.setText("打开密钥库");
		btnOpenKeystore.setBounds(301, 17, 120, 23);
		keystoreFile=new Text(this, SWT.BORDER);
		// The text fields start with prefilled values, so pressing run without browsing signs with
		// these defaults.
		keystoreFile.setText("D:\\JavaSource\\BeldaNex\\keys\\example_keystore");
		keystoreFile.setBounds(105, 16, 183, 25);
		certAlias=new Text(this, SWT.BORDER);
		certAlias.setText("dianzizhengwu_cert");
		certAlias.setBounds(103, 84, 184, 23);
		privatekeyAlias=new Text(this, SWT.BORDER);
		privatekeyAlias.setText("dianzizhengwu");
		privatekeyAlias.setBounds(105, 118, 182, 23);
		
		Label keystoreFileLabel=new Label(this, SWT.NONE);
		keystoreFileLabel.setText("密钥库文件路径");
		keystoreFileLabel.setBounds(4, 19, 88, 18);
		
		Label certAliasLabel=new Label(this, SWT.NONE);
		certAliasLabel.setText("证书别名");
		certAliasLabel.setBounds(9, 86, 64, 19);
		
		Label privatekeyAliasLabel=new Label(this, SWT.NONE);
		privatekeyAliasLabel.setText("私钥别名");
		privatekeyAliasLabel.setBounds(13, 120, 66, 19);
		
		Label privateKeyPassLabel=new Label(this, SWT.NONE);
		privateKeyPassLabel.setText("私钥密码");
		privateKeyPassLabel.setBounds(10, 156, 58, 25);
		privateKeyPass=new Text(this, SWT.BORDER);
		privateKeyPass.setText("PRIVATE_KEY_PASSWORD");
		privateKeyPass.setBounds(104, 151, 183, 21);
		
		keystorePass=new Text(this, SWT.BORDER);
		keystorePass.setText("KEYSTORE_PASSWORD");
		keystorePass.setBounds(105, 47, 181, 23);
		
		Label keystorePassLabel=new Label(this, SWT.NONE);
		keystorePassLabel.setText("密钥库保护密码");
		keystorePassLabel.setBounds(1, 50, 85, 21);
		
		final Button btnAssignFileToBeSign = new Button(this, SWT.NONE);
		btnAssignFileToBeSign.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				FileDialog dlg=new FileDialog(shell);
				dlg.setFilterPath(keystoreFile.getText());
				dlg.setText("请指定你要进行签名的文件");
				String dir=dlg.open();
				if(dir!=null){
					fileToBeSign.setText(dir);
				}
			}
		});
		btnAssignFileToBeSign.setText("指定被签名文件");
		btnAssignFileToBeSign.setBounds(301, 185, 114, 24);
		Label fileToBeSignLabel=new Label(this, SWT.NONE);
		fileToBeSignLabel.setText("将被签名的文件");
		fileToBeSignLabel.setBounds(5, 191, 95, 24);
		
		fileToBeSign=new Text(this, SWT.BORDER);
		fileToBeSign.setText("D:\\JavaSource\\SecureX\\1.doc");
		fileToBeSign.setBounds(105, 187, 185, 21);
		
		final Button btnAssignSrcBmp = new Button(this, SWT.NONE);
		btnAssignSrcBmp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				FileDialog dlg=new FileDialog(shell);
				dlg.setFilterPath(keystoreFile.getText());
				dlg.setText("请指定你要数字印章的模版（24bit Bmp）");
				String dir=dlg.open();
				if(dir!=null){
					srcBmp.setText(dir);
				}
			}
		});
		btnAssignSrcBmp.setText("指定数字印章模板");
		btnAssignSrcBmp.setBounds(302, 220, 113, 20);
		
		Label srcBmpLabel=new Label(this, SWT.NONE);
		srcBmpLabel.setBounds(10, 224, 82, 24);
		srcBmpLabel.setText("数字印章模板");
		
		srcBmp=new Text(this, SWT.BORDER);
		srcBmp.setText("D:\\JavaSource\\BeldaNex\\keys\\example.gif");
		srcBmp.setBounds(103, 220, 185, 21);
		
		Label targetBmpLabel=new Label(this, SWT.NONE);
		targetBmpLabel.setBounds(5, 256, 95, 24);
		targetBmpLabel.setText("将被签名的文件");
		
		targetBmp=new Text(this, SWT.BORDER);
		targetBmp.setText("D:\\JavaSource\\BeldaNex\\keys\\example_sig.gif");
		targetBmp.setBounds(105, 252, 185, 21);
		
		final Button btnTargetBmp = new Button(this, SWT.NONE);
		btnTargetBmp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				FileDialog dlg=new FileDialog(shell);
				dlg.setFilterPath(keystoreFile.getText());
				dlg.setText("请指定你要输出XML签名的文件（24bit Bmp）");
				String dir=dlg.open();
				if(dir!=null){
					targetBmp.setText(dir);
				}
			}
		});
		btnTargetBmp.setBounds(303, 252, 113, 20);
		btnTargetBmp.setText("指定输出的数字印章");
		
		outputSignatureXmlFile = new Text(this, SWT.BORDER);
		outputSignatureXmlFile.setText("D:\\JavaSource\\BeldaNex\\keys\\axisSignature.xml");
		outputSignatureXmlFile.setBounds(104, 281, 186, 20);
		
		Label outputSignatureXmlFileLabel=new Label(this, SWT.NONE);
		outputSignatureXmlFileLabel.setText("输出XML签名文件");
		outputSignatureXmlFileLabel.setBounds(4, 286, 99, 19);
		
		Label xmlLabel = new Label(this, SWT.NONE);
		xmlLabel.setText("XML签名输出");
		xmlLabel.setBounds(4, 313, 120, 14);
		
		styledText=new StyledText(this, SWT.BORDER);
		// Not editable by the user; only the run handler writes into this control.
		styledText.setEditable(false);
		styledText.setBounds(1, 334, 419, 163);
		
		final Button btnSignXmlFile = new Button(this, SWT.NONE);
		btnSignXmlFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				FileDialog dlg=new FileDialog(shell);
				dlg.setFilterPath(outputSignatureXmlFile.getText());
				dlg.setText("请指定你要输出XML签名的文件（24bit Bmp）");
				String dir=dlg.open();
				if(dir!=null){
					outputSignatureXmlFile.setText(dir);
				}
			}
		});
		btnSignXmlFile.setText("指定XML签名文件");
		btnSignXmlFile.setBounds(302, 282, 115, 20);
		
		final Button btnRun = new Button(this, SWT.NONE);
		btnRun.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// A fresh SignParamObj is built on each click, so field edits made between runs
				// are picked up every time.
				SignParamObj signinfo=new SignParamObj();
				// trim strips surrounding whitespace from each field, so a path pasted with a
				// trailing space still matches the file on disk.
				signinfo.setFileToBeSign(fileToBeSign.getText().trim());
				signinfo.setKeystore_file_path(keystoreFile.getText().trim());
				signinfo.setKeystore_pass(keystorePass.getText().trim());
				signinfo.setCert_alias(certAlias.getText().trim());
				signinfo.setPrivatekey_alias(privatekeyAlias.getText().trim());
				signinfo.setPrivatekey_pass(privateKeyPass.getText().trim());
				signinfo.setSaveSignature_file_path(outputSignatureXmlFile.getText().trim());
				signinfo.setSource_img_file_path(srcBmp.getText().trim());
				signinfo.setTarget_img_file_path(targetBmp.getText().trim());
				// No exception is caught in this handler, so a failure inside process skips the
				// display step below and propagates to main's catch.
				AxisSignUtils.process(signinfo);
				//显示
				styledText.setText(AxisSignUtils.getXmlSignature());
			}
		});
		btnRun.setText("运行");
		// Placed below the output area, whose bounds end at 334 + 163 = 497, so the button
		// starting at 505 does not overlap it.
		btnRun.setBounds(334, 505, 86, 21);
	}

	/**
	 * Overriding checkSubclass() to allow this class
	 * to extend from org.eclipse.swt.widgets.Shell
	 */
	protected void checkSubclass() {
	}
}
