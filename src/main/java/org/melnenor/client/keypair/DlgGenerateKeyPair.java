/*
 * Runs a modal SWT dialog that collects a key pair algorithm and size. open builds the widgets
 * through createContents and then pumps the parent display's event loop until the shell is
 * disposed, so the caller is blocked until the user closes it. The OK listener copies the radio
 * and combo choices into fields and sets successful before it disposes the shell. Cancel and the
 * close box only dispose, so keySize stays 0 and keyPairType stays null. Callers read the getters
 * after open returns.
 */
package org.melnenor.client.keypair;

import org.melnenor.security.keytool.KeyPairType;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the algorithm (RSA or DSA) and the key size of a key pair to generate. isSuccessful is
 * true only after OK.
 */
public class DlgGenerateKeyPair extends Dialog {

	protected Shell shell;
	/**
	 * Sizes in bits, kept as text for the combo. The OK handler parses the chosen item with
	 * Integer.parseInt, so each entry must be a decimal integer.
	 */
	private static final String[] KEY_SIZES = { "512", "1024", "2048" };
	private boolean successful = false;
	private int keySize;
	private KeyPairType keyPairType;

	public DlgGenerateKeyPair(Shell parent) {
		super(parent, SWT.APPLICATION_MODAL);
	}

	/**
	 * Blocks until OK, Cancel or the window's close box disposes the shell.
	 */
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
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(260, 160);
		shell.setText("生成密钥对");

		Label label = new Label(shell, SWT.NONE);
		label.setText("算法:");
		label.setBounds(10, 15, 60, 20);
		final Button rsaButton = new Button(shell, SWT.RADIO);
		rsaButton.setText(KeyPairType.RSA.toString());
		rsaButton.setBounds(80, 15, 60, 20);
		// RSA starts selected. The OK handler treats any state in which the RSA radio is not
		// selected as DSA.
		rsaButton.setSelection(true);
		Button dsaButton = new Button(shell, SWT.RADIO);
		dsaButton.setText(KeyPairType.DSA.toString());
		dsaButton.setBounds(150, 15, 60, 20);

		Label label_1 = new Label(shell, SWT.NONE);
		label_1.setText("密钥长度:");
		label_1.setBounds(10, 50, 60, 20);
		final Combo keySizeCombo = new Combo(shell, SWT.READ_ONLY);
		keySizeCombo.setItems(KEY_SIZES);
		// Index 1 pre-selects "1024". Because the combo is SWT.READ_ONLY, getText returns one of
		// KEY_SIZES.
		keySizeCombo.select(1);
		keySizeCombo.setBounds(80, 47, 130, 22);

		Button okButton = new Button(shell, SWT.NONE);
		okButton.setText("确定");
		okButton.setBounds(45, 90, 67, 22);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The choices are read before shell.dispose(), because disposed widgets can no
				// longer be queried.
				keyPairType = rsaButton.getSelection() ? KeyPairType.RSA : KeyPairType.DSA;
				keySize = Integer.parseInt(keySizeCombo.getText());
				successful = true;
				shell.dispose();
			}
		});
		Button cancelButton = new Button(shell, SWT.NONE);
		cancelButton.setText("取消");
		cancelButton.setBounds(135, 90, 67, 22);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		// Pressing Enter activates OK.
		shell.setDefaultButton(okButton);
	}

	public boolean isSuccessful() {
		return successful;
	}

	public int getKeySize() {
		return keySize;
	}

	public KeyPairType getKeyPairType() {
		return keyPairType;
	}
}
