/*
 * Lets the user pick an image, puts its path in txt_wv_srcImageFileLocation, loads it into the
 * static SecureSign.image and shows it on the given label.
 */
package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

//	浏览要提取水印的图像.
final class WatermarkSourceImageBrowseListener extends SelectionAdapter {
	
	WatermarkSourceImageBrowseListener(SecureSign sign, Shell shell, Display display, Label label) {
		this.secureSign = sign;
		this.shell = shell;
		ds = display;
		lbl_wv_source_image = label;
	}

	public void widgetSelected(SelectionEvent e) {
		FileDialog dlg = new FileDialog(shell);
		dlg.setFilterPath(secureSign.keystoreFilename.getText());
		// The same getImageFilter array supplies both the extensions and the display names, so the
		// names shown are the patterns themselves.
		dlg.setFilterExtensions(secureSign.getImageFilter());		
		dlg.setText("Specify your Image Location");
		
		dlg.setFilterNames(secureSign.getImageFilter());
		String dir = dlg.open();
		if (dir != null) {
			secureSign.txt_wv_srcImageFileLocation.setText(dir);
				
			// The Image is built from the field just set, so it loads the chosen file and replaces
			// whatever SecureSign.image held.
			SecureSign.image = new Image( ds, secureSign.txt_wv_srcImageFileLocation.getText() );
			lbl_wv_source_image.setImage( SecureSign.image );
			lbl_wv_source_image.redraw();
		}
	}

	final SecureSign secureSign;
	
	private final Shell shell;
	
	private final Display ds;
	
	private final Label lbl_wv_source_image;
	
}
