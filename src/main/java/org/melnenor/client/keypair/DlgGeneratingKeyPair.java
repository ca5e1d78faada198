/*
 * Shows a modal "please wait" shell while a background thread generates a key pair with the JCA
 * KeyPairGenerator whose algorithm name is the KeyPairType's text. The worker publishes keyPair
 * and finished through volatile fields and then posts closeDialog to the UI thread with asyncExec.
 * open checks finished itself, which covers the case where the posted close ran before the shell
 * existed.
 */
package org.melnenor.client.keypair;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.melnenor.security.keytool.KeyPairType;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A "generating" message shown while startKeyPairGeneration's background thread makes the key
 * pair. open() returns once generation has ended and the dialog has closed itself, even when
 * generation ended before open() was called. getKeyPair is null when generation failed.
 */
public class DlgGeneratingKeyPair extends Dialog {

	protected Shell shell;
	private final KeyPairType keyPairType;
	private final int keySize;
	private volatile KeyPair keyPair;
	private volatile boolean finished = false;

	public DlgGeneratingKeyPair(Shell parent, KeyPairType keyPairType, int keySize) {
		super(parent, SWT.APPLICATION_MODAL);
		this.keyPairType = keyPairType;
		this.keySize = keySize;
	}

	/**
	 * Generation runs off the UI thread so that open's event loop keeps repainting. Any exception,
	 * such as an unknown algorithm or an unsupported size, is printed and leaves keyPair null.
	 */
	public void startKeyPairGeneration() {
		final Display display = getParent().getDisplay();
		new Thread() {
			public void run() {
				try {
					KeyPairGenerator generator = KeyPairGenerator.getInstance(keyPairType.toString());
					generator.initialize(keySize);
					keyPair = generator.generateKeyPair();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// finished is set before the close is posted. If that posted closeDialog runs
				// while shell is still null, open still sees the flag and closes itself.
				finished = true;
				display.asyncExec(new Runnable() {
					public void run() {
						closeDialog();
					}
				});
			}
		}.start();
	}

	public void open() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(295, 98);
		shell.setText("生成密钥对");
		Label label = new Label(shell, SWT.NONE);
		label.setText("正在生成" + keyPairType + "密钥对, 请稍候......");
		label.setAlignment(SWT.CENTER);
		label.setBounds(20, 22, 250, 24);
		shell.open();
		// Handles generation that ended before the shell existed: the posted close found no shell,
		// so without this check the loop below would never end.
		if (finished)
			closeDialog();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * The null and disposed checks mean that a second call, or a call made before open created the
	 * shell, does nothing.
	 */
	private void closeDialog() {
		if (shell != null && !shell.isDisposed())
			shell.dispose();
	}

	public KeyPair getKeyPair() {
		return keyPair;
	}
}
