/*
 * Lets the user choose where the XML signature is written and stores the path in
 * targetXmlSignatureLocation, which SignButtonListener passes on as the signature output path. The
 * dialog opens at the field's current value, and cancelling keeps it.
 */
package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

final class XmlSignatureTargetBrowseListener extends SelectionAdapter {
	final SecureSign secureSign;
	private final Shell shell;

	 XmlSignatureTargetBrowseListener(final SecureSign secureSign,final Shell shell) {
		this.secureSign = secureSign;
		this.shell = shell;
	}

	public void widgetSelected(SelectionEvent e) {
		FileDialog dlg = new FileDialog(shell);
		dlg.setFilterPath(secureSign.targetXmlSignatureLocation.getText());
		dlg.setText("请指定你要输出XML签名的文件");
		String dir = dlg.open();
		if (dir != null) {
			secureSign.targetXmlSignatureLocation.setText(dir);
		}
	}

	
}
