package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class SourceImageBrowseListener extends SelectionAdapter {
	final SecureSign secureSign;
	private final Shell shell;
	private final Display display;

	private final Label lbl_sg_source_image;

	 SourceImageBrowseListener(final SecureSign secureSign,final Shell shell,final Display _display) {
		this(secureSign, shell, _display, null);
	}

	// 进行数字签名的源图片的浏览: fills the signature tab's field and previews in the label given.
	SourceImageBrowseListener(SecureSign secureSign, Shell shell, Display _display, Label label) {
		this.secureSign = secureSign;
		this.shell = shell;
		display = _display;
		lbl_sg_source_image = label;
	}

	/**
	 * Selects the source image for watermarking (or, with a label given, for the signature) and
	 * previews it. SecureSign.image is replaced on every pick.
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
			
			Text location = lbl_sg_source_image == null ? secureSign.txt_wg_srcImageFileLocation : secureSign.srcImageLocation;
			Label preview = lbl_sg_source_image == null ? secureSign.lbl_wg_source_image : lbl_sg_source_image;
			location.setText(dir);
			//显示选中的图片
			SecureSign.image = new Image(display,location.getText());
			preview.setImage(SecureSign.image);
			preview.redraw();
		}
		
	}
}
