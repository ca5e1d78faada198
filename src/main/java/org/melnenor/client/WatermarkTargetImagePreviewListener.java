/*
 * On a mouse press, loads the image at the path in txt_wg_targetImageFileLocation and shows it in
 * DlgImageViewer.
 */
package org.melnenor.client;

import org.melnenor.client.others.DlgImageViewer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

// 图像预览
final class WatermarkTargetImagePreviewListener extends MouseAdapter {
	
	WatermarkTargetImagePreviewListener(EmbedWatermarkListener embedWatermarkListener, Display display, Shell shell) {
		this.embedWatermarkListener = embedWatermarkListener;
		ds = display;
		this.shell = shell;
	}

	public void mouseDown(MouseEvent e) 
	{			
		// The path is reached through the embed listener's SecureSign; each press builds a new
		// Image that replaces the shared static SecureSign.image.
		SecureSign.image = new Image( ds, embedWatermarkListener.secureSign.txt_wg_targetImageFileLocation.getText() );
		DlgImageViewer dlgImageViewer = new DlgImageViewer(shell, SecureSign.image);
		dlgImageViewer.open();
	}

	final EmbedWatermarkListener embedWatermarkListener;
	
	private final Display ds;
	
	private final Shell shell;
}
