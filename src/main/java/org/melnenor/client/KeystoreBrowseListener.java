/*
 * Lets the user pick a keystore file and writes the chosen path into SecureSign's keystoreFilename
 * field. The dialog opens at the field's current value, and cancelling, which returns null, leaves
 * the field unchanged.
 */
package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

final class KeystoreBrowseListener extends SelectionAdapter {
	final SecureSign secureSign;
	private final Shell shell;

	 KeystoreBrowseListener(final SecureSign secureSign,final Shell shell) {
		this.secureSign = secureSign;
		this.shell = shell;
	}

	public void widgetSelected(SelectionEvent e) {
		FileDialog dlg = new FileDialog(shell);
		
		dlg.setFilterPath(secureSign.keystoreFilename.getText());
		dlg.setText("请找出你的密钥库文件");
		String dir = dlg.open();
		if (dir != null) {
			secureSign.keystoreFilename.setText(dir);
		}
	
		
	}
}
