/*
 * Picks an output image path for one of two forms, chosen by whether a preview label was given.
 * Without a label (the two-argument constructor), the path goes into targetImageLocation on the
 * signature form. With a label, it goes into the watermark form's target field and, if the file
 * already exists, is loaded into the static SecureSign.image and previewed. A cancelled dialog
 * changes nothing.
 */
package org.melnenor.client;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

final class TargetImageBrowseListener extends SelectionAdapter {
	final SecureSign secureSign;
	private final Shell shell;
	private final Display display;
	private final Label lbl_wg_target_image;

	TargetImageBrowseListener(final SecureSign secureSign,final Shell shell,final Display _display,final Label _lbl_wg_target_image) {
		this.secureSign = secureSign;
		this.shell = shell;
		display = _display;
		lbl_wg_target_image = _lbl_wg_target_image;
	}

	// The signature tab's form only records the chosen path; no image is loaded or previewed.
	TargetImageBrowseListener(SecureSign sign, Shell shell) {
		this(sign, shell, null, null);
	}

	public void widgetSelected(SelectionEvent e) {
		FileDialog dlg = new FileDialog(shell);
		dlg.setFilterPath(secureSign.keystoreFilename.getText());
		dlg.setFilterExtensions(secureSign.getImageFilter());
		dlg.setText("Specify your Image Location");
		dlg.setFilterNames(secureSign.getImageFilter());
		String dir = dlg.open();
		// A null label is the only marker of the signature-form instance, so display may also be
		// null there without being used.
		if (dir != null && lbl_wg_target_image == null) {
			secureSign.targetImageLocation.setText(dir);
		} else if (dir != null) {
			
			secureSign.txt_wg_targetImageFileLocation.setText(dir);

			// 显示选中的图片；新的输出文件还不存在，没有可显示的
			if (new File(dir).isFile()) {
				SecureSign.image = new Image(display,secureSign.txt_wg_targetImageFileLocation.getText());
				lbl_wg_target_image.setImage(SecureSign.image);
				lbl_wg_target_image.redraw();
			}
		}
		
	}

	


}
