/*
 * Lets the user pick the file whose signature is to be checked and copies the chosen path into
 * SecureSign's fileToBeVerifyLocation; a cancelled dialog returns null and leaves the field
 * unchanged.
 */
package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

final class FileToVerifyBrowseListener extends SelectionAdapter {
	final SecureSign secureSign;
	private final Shell shell;

	 FileToVerifyBrowseListener(final SecureSign secureSign,final Shell shell) {
		this.secureSign = secureSign;
		this.shell = shell;
	}

	public void widgetSelected(SelectionEvent e) {
		FileDialog dlg = new FileDialog(shell);
		
		// The dialog starts in the folder given by the keystore path field.
		dlg.setFilterPath(secureSign.keystoreFilename.getText());
		dlg.setText("请指定你要进行签名的文件");
		String dir = dlg.open();
		if (dir != null) {
			secureSign.fileToBeVerifyLocation.setText(dir);
		}
	
		
	}
}
