package org.melnenor.client.keypair;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class DlgGetAliasTest {

	/** Once the dialog of the parent is up, types each text given and presses the button after it. */
	static void answer(Shell parent, String... steps) {
		parent.getDisplay().timerExec(300, () -> {
			for (Shell dialog : parent.getShells()) {
				for (int i = 0; i < steps.length; i += 2) {
					for (Control c : dialog.getChildren()) {
						if (c instanceof Text && steps[i] != null) {
							((Text) c).setText(steps[i]);
						}
					}
					for (Control c : dialog.getChildren()) {
						if (!dialog.isDisposed() && c instanceof Button && steps[i + 1].equals(((Button) c).getText())) {
							c.notifyListeners(SWT.Selection, null);
						}
					}
				}
			}
		});
	}

	@Test
	void okGivesTheTypedAliasAndCancelGivesNull() {
		Display display = Display.getDefault();
		Shell parent = new Shell(display);
		try {
			DlgGetAlias dlg = new DlgGetAlias(parent, "别名", true, "suggested");
			answer(parent, "  ", "确定", "  my alias ", "确定");
			dlg.open();
			assertEquals("my alias", dlg.getAlias());
			dlg = new DlgGetAlias(parent, 0, "suggested");
			answer(parent, null, "取消");
			dlg.open();
			assertNull(dlg.getAlias());
		} finally {
			parent.dispose();
		}
	}
}
