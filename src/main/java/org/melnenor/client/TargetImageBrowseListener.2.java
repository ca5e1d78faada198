package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

final class TargetImageBrowseListener extends SelectionAdapter {
	
	TargetImageBrowseListener(SecureSign sign, Shell shell) {
		this.secureSign = sign;
		this.shell = shell;
	}

	/**
	 * Only records the chosen path; unlike the source browser, no image is loaded or previewed.
	 * Null on cancel leaves the field unchanged.
	 */
	public void widgetSelected(SelectionEvent e) {
		FileDialog dlg = new FileDialog(shell);
		dlg.setFilterPath(secureSign.keystoreFilename.getText());
		dlg.setText("Specify your Image Location");
		dlg.setFilterExtensions(secureSign.getImageFilter());
		String dir = dlg.open();
		if (dir != null) {
			secureSign.targetImageLocation.setText(dir);
		}
	}

	final SecureSign secureSign;
	
	private final Shell shell;
	
}
