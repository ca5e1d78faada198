package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

final class SourceImageBrowseListener extends SelectionAdapter {
	final SecureSign secureSign;
	private final Shell shell;
	private final Display display;

	 SourceImageBrowseListener(final SecureSign secureSign,final Shell shell,final Display _display) {
		this.secureSign = secureSign;
		this.shell = shell;
		display = _display;
	}

	/**
	 * Selects the source image for watermarking and previews it. SecureSign.image is replaced on
	 * every pick.
	 */
	public void widgetSelected(SelectionEvent e) {
		FileDialog dlg = new FileDialog(shell);

		dlg.setFilterPath(secureSign.keystoreFilename.getText());
		dlg.setFilterExtensions(secureSign.getImageFilter());
		dlg.setText("Specify your Image Location");
		// The same filter array serves as both extensions and display names, so the dialog lists
		// the raw patterns.
		dlg.setFilterNames(secureSign.getImageFilter());
		String dir = dlg.open();
		if (dir != null) {
			
			secureSign.txt_wg_srcImageFileLocation.setText(dir);
			//显示选中的图片
			SecureSign.image = new Image(display,secureSign.txt_wg_srcImageFileLocation.getText());
			secureSign.lbl_wg_source_image.setImage(SecureSign.image);
			secureSign.lbl_wg_source_image.redraw();
		}
		
	}
}
