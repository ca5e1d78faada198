/*
 * Copies the clipboard's plain text into the watermark text field of the shared SecureSign form.
 */
package org.melnenor.client;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

final class PasteWatermarkListener extends SelectionAdapter {
	final SecureSign secureSign;
	private final Shell shell;

	 PasteWatermarkListener(final SecureSign secureSign,final Shell shell) {
		this.secureSign = secureSign;
		this.shell = shell;
	}

	public void widgetSelected(SelectionEvent e) {
		// A Clipboard holds native resources, so it is created per click and disposed straight
		// after the read, before the text is used.
		Clipboard clipboard = new Clipboard(shell.getDisplay());
		String watermarkText = (String) clipboard.getContents(TextTransfer.getInstance());
		clipboard.dispose();
		// 剪贴板中没有文本时不做处理
		if (watermarkText != null) {
			secureSign.stWatermark.setText(watermarkText);
		}
	}
}
