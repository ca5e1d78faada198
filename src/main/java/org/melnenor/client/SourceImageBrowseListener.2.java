package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

//	进行数字签名的文件的浏览
final class SourceImageBrowseListener extends SelectionAdapter {
	
	SourceImageBrowseListener(SecureSign sign, Shell shell, Display display, Label label) {
		this.secureSign = sign;
		this.shell = shell;
		ds = display;
		lbl_sg_source_image = label;
	}

	public void widgetSelected(SelectionEvent e) {
		FileDialog dlg = new FileDialog(shell);
		// Opens at the keystore file path, and the image filter list doubles as the names shown in
		// the dialog.
		dlg.setFilterPath(secureSign.keystoreFilename.getText());
		dlg.setFilterExtensions(secureSign.getImageFilter());		
		dlg.setText("Specify your Image Location");
		
		dlg.setFilterNames(secureSign.getImageFilter());
		String dir = dlg.open();
		// When open() returns null on cancel, nothing changes.
		if (dir != null) {
			secureSign.srcImageLocation.setText(dir);
				
			// Replaces the shared SecureSign.image and shows it in the label given to the
			// constructor.
			SecureSign.image = new Image( ds, secureSign.srcImageLocation.getText() );
			lbl_sg_source_image.setImage( SecureSign.image );
			lbl_sg_source_image.redraw();
		}
	}

	final SecureSign secureSign;
	
	private final Shell shell;
	
	private final Display ds;
	
	private final Label lbl_sg_source_image;
	
}
