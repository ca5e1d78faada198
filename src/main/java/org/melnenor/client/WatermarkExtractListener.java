/*
 * Extracts the watermark from the image at txt_wv_srcImageFileLocation, using the format held in
 * the static SecureSign.watermark_type, and shows it as text in st_wv_watermark.
 */
package org.melnenor.client;

import org.melnenor.image.WatermarkUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

//	提取图像文件中的水印信息
final class WatermarkExtractListener extends SelectionAdapter {
		
	WatermarkExtractListener(SecureSign sign, Label label, Shell shell) {
		this.secureSign = sign;
		lbl_wv_source_image = label;
		this.shell = shell;
	}

	public void widgetSelected(SelectionEvent e) {
		// Clearing first keeps an earlier result from remaining after a failed or empty
		// extraction.
		secureSign.st_wv_watermark.setText("");
		try {
			// An empty path stops with a warning before WatermarkUtils is created.
			if(secureSign.txt_wv_srcImageFileLocation.getText().equals("")){
				MessageBox messageBox = new MessageBox(shell);
				messageBox.setText("警告");
				messageBox.setMessage("请检查是否提供图片文件的路径和需嵌入的水印内容");
				messageBox.open();
				return;
			}
			WatermarkUtils wutils = new WatermarkUtils();
			wutils.setWatermark_type(SecureSign.watermark_type);
			wutils.setSrc_image_path(secureSign.txt_wv_srcImageFileLocation.getText());
			byte[] watermark_bytes = wutils.getWatermark();
			// A null result leaves the output empty; the bytes are decoded with the platform
			// default charset.
			if(watermark_bytes != null)
				secureSign.st_wv_watermark.setText(new String(watermark_bytes));
			lbl_wv_source_image.redraw();
		} catch (RuntimeException e1) {
			MessageBox messageBox = new MessageBox(shell);
			messageBox.setText("ERROR");
			messageBox.setMessage("未能成功提取水印信息，请检查配置");
			messageBox.open();
		}
	}

	final SecureSign secureSign;
	
	private final Label lbl_wv_source_image;
	
	private final Shell shell;
	
}
