/*
 * Displays an optional image in a fixed-size modal window, with a status label below it giving the
 * image's width, height and image-data text. The image passed to the constructor is stored in
 * _image and read only when open() calls createContents(); open() then blocks in the display event
 * loop until the user closes the shell, returning result, which this class never assigns.
 */
package org.melnenor.client.others;

import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DlgImageViewer extends Dialog {
	protected Object result;
	protected Shell shell;
	private Image _image = null;
	public DlgImageViewer(Shell parent, int style) {
		super(parent, style);		
	}

	public DlgImageViewer(Shell parent) {
		this(parent, 0);
	}
	
	public DlgImageViewer(Shell parent, Image image) {
		this(parent, 0);
		_image = image;
	}

	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}
	
	protected void createContents() {
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setSize(500, 375);
		shell.setText("Image Viewer");
		Label label = new Label(shell, SWT.BORDER | SWT.SHADOW_IN);
		label.setBounds(1, 325, 493, 25);
		
		CLabel lbl_image = new CLabel(shell, SWT.CENTER);
		lbl_image.setBackground(SWTResourceManager.getColor(128, 128, 64));
		lbl_image.setBounds(0, -1, 494, 323);	
		// With no image the picture area stays an empty coloured box and the status label stays
		// blank.
		if(_image != null){
			lbl_image.setImage(_image);			
			String imageInfo = _image.getImageData().width + "(width)\t" + _image.getImageData().height + "(height)\t" + _image.getImageData().toString();
			label.setText(imageInfo);
		}	
		lbl_image.redraw();
	}
}
