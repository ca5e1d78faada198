/*
 * Embeds a watermark into an image when its button is pressed. It first checks that the source
 * path, target path and watermark text on the shared SecureSign form are all filled. It then hands
 * them, with SecureSign's static watermark type, to a new WatermarkUtils, reloads the written
 * target file into the static SecureSign.image and shows it in the target label. Any
 * RuntimeException from embedding or from loading the preview ends in one error dialog instead of
 * reaching the SWT event loop.
 */
package org.melnenor.client;

import org.melnenor.image.WatermarkUtils;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

final class EmbedWatermarkListener extends SelectionAdapter {
	final SecureSign secureSign;
	private final Shell shell;
	private final Display display;
	private final Label lbl_wg_target_image;

	 EmbedWatermarkListener(final SecureSign secureSign,final Shell shell,final Display _display,final Label _lbl_wg_target_image) {
		this.secureSign = secureSign;
		this.shell = shell;
		display = _display;
		lbl_wg_target_image = _lbl_wg_target_image;
	}

	public void widgetSelected(SelectionEvent e) {
		try {
			// Source path, target path and watermark text must all be non-empty.
			if (secureSign.txt_wg_srcImageFileLocation.getText().equals("")
					||secureSign.txt_wg_targetImageFileLocation.getText().equals("")
					||secureSign.stWatermark.getText().equals("")){
				MessageBox messageBox = new MessageBox(shell);
				messageBox.setText("警告");
				messageBox.setMessage("请检查是否提供图片文件的路径和需嵌入的水印内容");
				messageBox.open();
				return;
			}
			// 开始嵌入水印
			WatermarkUtils wutils = new WatermarkUtils();
			wutils.setSrc_image_path(secureSign.txt_wg_srcImageFileLocation.getText());
			wutils.setTarget_image_path(secureSign.txt_wg_targetImageFileLocation.getText());
			wutils.setWatermark_content(secureSign.stWatermark.getText());
			wutils.setWatermark_type(SecureSign.watermark_type);
			// Embedding writes the target file, and the preview below reads it back from that
			// path, so this call has to come first.
			wutils.setWatermarkIntoImage();
			
			MessageBox messageBox = new MessageBox(shell);
			messageBox.setText("提示");
			messageBox.setMessage("水印信息已经成功嵌入！");
			messageBox.open();
			
			// 显示嵌入水印后的图片
			SecureSign.image = new Image(display,secureSign.txt_wg_targetImageFileLocation.getText());
			lbl_wg_target_image.setImage(SecureSign.image);
			lbl_wg_target_image.redraw();
		}
		catch(RuntimeException ex){
			MessageBox messageBox = new MessageBox(shell);
			messageBox.setText("ERROR");
			messageBox.setMessage("未能成功嵌入水印信息，请检查图片文件格式。");
			messageBox.open();
		}
	}
}
