/*
 * Writes the format chosen among the BMP, PNG and GIF buttons into the static
 * SecureSign.watermark_type, which WatermarkExtractListener later passes to WatermarkUtils.
 */
package org.melnenor.client;

import org.melnenor.BeldaNexConstant;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

//监听图片保存方式的变化
final class WatermarkFormatSaveListener extends SelectionAdapter {
	
	WatermarkFormatSaveListener(SecureSign sign, Button bmpFormatButton, Button pngFormatButton, Button gifFormatButton, Shell shell) {
		this.secureSign = sign;
		this.bmpFormatButton = bmpFormatButton;
		this.pngFormatButton = pngFormatButton;
		this.gifFormatButton = gifFormatButton;
		this.shell = shell;
	}

	public void widgetSelected(SelectionEvent e) {
		// The checks run in order, so if several buttons are selected the last one wins (GIF over
		// PNG over BMP); with none selected the previous type stays.
		if (bmpFormatButton.getSelection())
			SecureSign.watermark_type = BeldaNexConstant.WATERMARK_BMP_TYPE;	
		if (pngFormatButton.getSelection())
			SecureSign.watermark_type = BeldaNexConstant.WATERMARK_PNG_TYPE;	
		if (gifFormatButton.getSelection())
			SecureSign.watermark_type = BeldaNexConstant.WATERMARK_GIF_TYPE;	
		
		// The confirmation appears in every case, including when nothing changed.
		MessageBox messageBox = new MessageBox(shell);
		messageBox.setText("Information");
		messageBox.setMessage("Save Successfully");
		messageBox.open();		
	}

	final SecureSign secureSign;
	
	private final Button bmpFormatButton;
	
	private final Button pngFormatButton;
	
	private final Button gifFormatButton;
	
	private final Shell shell;
	
}
