/*
 * Shows the details of one keystore entry: version, subject, issuer, validity dates, signature
 * algorithm, the public key in hex, and a SHA-1 thumbprint. The five-argument constructor creates
 * the shell, loads the keystore, asks for the private-key password through InputPassDlg, and
 * fetches the certificate and key pair. Any failure in that load clears a success flag and shows
 * an error box. open() then fills the widgets from the loaded certificate and key, so it depends
 * on a successful load, which OpenKeypairSuccess() reports.
 */
package org.melnenor.client;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;

import org.bouncycastle.util.encoders.Hex;
import org.melnenor.common.DateUtils;
import org.melnenor.security.cert.CertUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class KeyEntryDetailDlg extends Dialog {

	private Text text_publickeytype;
	private Text text_hashvalue;
	private Text sha1Text;
	private Text text_signagorithm;
	private Text text_issuer;
	private Text text_notafter;
	private StyledText styledText_publickey;
	private Text text_subject;
	private Text text_notbefore;
	private Text text_version;
	
	private String _keyEntryAlias = "";
	private String _keyStoreName = "";
	private String _keyStorePass = "";
	private String _keyPassword = null;
	
	/**
	 * The flag starts true and is only ever cleared, by any failing step in initKeyEntry, so it
	 * stays true only when every step succeeded.
	 */
	private boolean bOpenKeypairSuccess=true;

	/**
	 * These fields are filled by initKeyEntry and read later by createContents.
	 */
	KeyStore keystore=null;
	X509Certificate cert = null;
	KeyPair keyentry = null;
	
	protected Shell shell;


	public KeyEntryDetailDlg(Shell parent, int style, String keystorename,
			String keystorepass, String keyentryalias) {

		super(parent, style);
		// The shell is created before initKeyEntry runs, because the error MessageBox there uses
		// it as its parent.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL );
		_keyEntryAlias = keyentryalias;
		_keyStoreName = keystorename;
		_keyStorePass = keystorepass;
		initKeyEntry();
		

	}

	/**
	 * This leaves the shell, keystore and alias unset; only the five-argument constructor prepares
	 * the dialog for open().
	 */
	public KeyEntryDetailDlg(Shell parent, int style) {
		super(parent, style);
	}

	public KeyEntryDetailDlg(Shell parent) {
		this(parent, 0);
	}
	
	/**
	 * Returns false if the password was cancelled, the key pair could not be obtained, or any
	 * exception occurred while loading.
	 */
	public boolean OpenKeypairSuccess(){
		return this.bOpenKeypairSuccess;
	}


	public void open() {
		// A RuntimeException while building the widgets is caught here. One cause is a null key
		// pair after a cancelled prompt. The shell is then disposed, so the event loop below exits
		// at once.
		try {
			createContents();
			
			shell.open();
			shell.layout();
			
		} catch (RuntimeException e) {
			System.out.println("没有输入私钥密码");
			shell.dispose();
		}
		
		Display display = getParent().getDisplay();
		
		// This blocks the caller until the dialog's shell is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

	}
	
	protected void initKeyEntry(){
		// If this yields null, the getCertificate call below throws, and the RuntimeException
		// handler catches it and clears the flag.
		keystore = CertUtils.getKeyStoreByName(_keyStoreName, _keyStorePass);

		try {
			InputPassDlg dlg = new InputPassDlg(getParent());

			// This blocks until the password prompt is closed, whether by OK, Cancel or the
			// window's close box.
			dlg.open();

			_keyPassword = dlg.getPassword();
			// Cancelling clears the flag but does not stop execution. The toCharArray call below
			// then throws a NullPointerException, which the RuntimeException handler catches, and
			// keyentry stays null.
			if(_keyPassword==null)
				bOpenKeypairSuccess=false;
			
			// The cast assumes an X.509 certificate; any other certificate type throws a
			// ClassCastException, which is caught as a RuntimeException.
			cert = (X509Certificate) keystore.getCertificate(_keyEntryAlias);
			keyentry = CertUtils.getPrivateKey(keystore,
				_keyEntryAlias, _keyPassword.toCharArray());
			// A null key pair is treated the same as a wrong password.
			if (keyentry == null){
				bOpenKeypairSuccess=false;

			}

		} catch (KeyStoreException e) {
			
			bOpenKeypairSuccess=false;
		}catch(RuntimeException e){
			bOpenKeypairSuccess=false;
		}
		//判断能否正确找到该证书的私钥
		if(bOpenKeypairSuccess==false)
		{
			// One error box covers every failure, including a cancelled prompt, because it is
			// triggered only by the flag.
			MessageBox messageBox = new MessageBox(shell);
			messageBox.setText("错误");
			messageBox.setMessage("不能正确打开证书，请检查是否输入正确的私钥保护密码。");
			messageBox.open();
		}
	}

	/**
	 * Create contents of the dialog
	 */
	protected void createContents() {

		// The layout is absolute: a fixed shell size with setBounds on each widget, and no layout
		// manager.
		shell.setSize(457, 372);

		text_version = new Text(shell, SWT.BORDER);
		text_version.setBounds(88, 13, 89, 18);

		text_notbefore = new Text(shell, SWT.BORDER);
		text_notbefore.setBounds(90, 148, 121, 18);

		text_subject = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI
				| SWT.WRAP);
		text_subject.setBounds(1, 51, 442, 33);

		Label label = new Label(shell, SWT.NONE);
		label.setText("证书版本号");
		label.setBounds(0, 13, 68, 17);

		Label label_2 = new Label(shell, SWT.NONE);
		label_2.setBounds(2, 91, 68, 17);
		label_2.setText("颁发者");

		Label label_3 = new Label(shell, SWT.NONE);
		label_3.setBounds(1, 34, 68, 17);
		label_3.setText("主题");

		Label label_4 = new Label(shell, SWT.NONE);
		label_4.setBounds(2, 149, 79, 17);
		label_4.setText("有效起始日期");

		styledText_publickey = new StyledText(shell, SWT.BORDER | SWT.H_SCROLL
				| SWT.WRAP);
		styledText_publickey.setBounds(75, 206, 369, 89);

		Label label_1 = new Label(shell, SWT.NONE);
		label_1.setText("公钥");
		label_1.setBounds(3, 207, 42, 22);

		Label label_4_1 = new Label(shell, SWT.NONE);
		label_4_1.setBounds(234, 149, 79, 17);
		label_4_1.setText("有效终止日期");

		text_notafter = new Text(shell, SWT.BORDER);
		text_notafter.setBounds(319, 149, 124, 18);

		text_issuer = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL
				| SWT.WRAP);
		text_issuer.setBounds(2, 109, 442, 33);

		Label label_5 = new Label(shell, SWT.NONE);
		label_5.setBounds(233, 13, 68, 17);
		label_5.setText("签名算法");

		text_signagorithm = new Text(shell, SWT.BORDER);
		text_signagorithm.setBounds(310, 13, 89, 18);

		Label label_6 = new Label(shell, SWT.NONE);
		label_6.setText("微缩图算法");
		label_6.setBounds(-1, 301, 65, 20);

		sha1Text = new Text(shell, SWT.BORDER);
		// Fixed label naming the digest of the thumbprint computed below.
		sha1Text.setText("SHA1");
		sha1Text.setBounds(75, 299, 86, 17);

		Label label_6_1 = new Label(shell, SWT.NONE);
		label_6_1.setBounds(4, 320, 53, 20);
		label_6_1.setText("微缩图");

		text_hashvalue = new Text(shell, SWT.BORDER);
		text_hashvalue.setBounds(75, 319, 355, 17);

		Label label_1_1 = new Label(shell, SWT.NONE);
		label_1_1.setBounds(2, 182, 51, 22);
		label_1_1.setText("公钥类型");

		text_publickeytype = new Text(shell, SWT.BORDER);
		text_publickeytype.setBounds(75, 181, 120, 18);
		

		// The alias passed to the constructor is shown in the window title.
		shell.setText("证书别名：" + _keyEntryAlias);
		
		/**
		 *set certificate info 
		 */
		text_version.setText("v" + cert.getVersion());
		// Validity dates are formatted by DateUtils.DatetoStr.
		text_notbefore.setText(DateUtils.DatetoStr(cert.getNotBefore()));
		text_notafter.setText(DateUtils.DatetoStr(cert.getNotAfter()));

		// The subject and issuer are shown as their distinguished-name strings.
		text_subject.setText(cert.getSubjectDN().getName());
		text_signagorithm.setText(cert.getSigAlgName());
		/**
		 * set key info
		 */
		styledText_publickey.setText(new String(Hex.encode(keyentry.getPublic()
				.getEncoded())));
		
		// The issuer goes into the multi-line field below the subject.
		text_issuer.setText(cert.getIssuerDN().getName());
		String thumbprint=null;
		try {
			// This is SHA-1 over the certificate's DER encoding. The 20-byte digest becomes 40 hex
			// characters. getInstance and getEncoded both throw checked exceptions, which the
			// broad catch handles.
			thumbprint=new String(Hex.encode(java.security.MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The thumbprint is the SHA1 of the certificate's encoding. It stays null if encoding
		// failed.
		text_hashvalue.setText(thumbprint);
		// getFormat names the key's encoding format, typically X.509, not its algorithm.
		text_publickeytype.setText(keyentry.getPublic().getFormat());

		
	}

}
