/*
 * Lets the user pick the file to sign with an SWT file dialog and copies the chosen path into
 * SecureSign.fileToBeSign.
 */
package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

//浏览本地进行签名的目标文件
final class SignFileBrowseListener extends SelectionAdapter {
	
	SignFileBrowseListener(SecureSign sign, Shell shell) {
		this.secureSign = sign;
		this.shell = shell;
	}

	public void widgetSelected(SelectionEvent e) {
		FileDialog dlg = new FileDialog(shell);
		// The dialog starts from whatever the keystore filename field currently holds.
		dlg.setFilterPath(secureSign.keystoreFilename.getText());
		dlg.setText("请指定你要进行签名的文件");
		String dir = dlg.open();
		// open returns null when the user cancels, leaving the field unchanged.
		if (dir != null) {
			secureSign.fileToBeSign.setText(dir);
		}
	}

	final SecureSign secureSign;
	
	private final Shell shell;
	
}
