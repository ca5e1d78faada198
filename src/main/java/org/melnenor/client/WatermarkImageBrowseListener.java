/*
 * Lets the user pick an image file, filtered by SecureSign's image extensions, and stores its path
 * in targetImageToBeVerifyLocation, the field from which VerifyButtonListener reads the signature.
 * A cancelled dialog leaves the field as it was.
 */
package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

final class WatermarkImageBrowseListener extends SelectionAdapter {
	final SecureSign secureSign;
	private final Shell shell;

	 WatermarkImageBrowseListener(final SecureSign secureSign,final Shell shell) {
		this.secureSign = secureSign;
		this.shell = shell;
	}

	public void widgetSelected(SelectionEvent e) {
		FileDialog dlg = new FileDialog(shell);
		dlg.setFilterPath(secureSign.keystoreFilename.getText());
		dlg.setText("Specify your Watermark Image Location");
		dlg.setFilterExtensions(secureSign.getImageFilter());
		String dir = dlg.open();
		if (dir != null) {
			secureSign.targetImageToBeVerifyLocation.setText(dir);
		}
	}
}
