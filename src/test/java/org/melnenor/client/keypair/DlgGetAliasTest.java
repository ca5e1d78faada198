package org.melnenor.client.keypair;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.melnenor.client.Robot;

class DlgGetAliasTest {

	@Test
	void okGivesTheTypedAliasAndCancelGivesNull() {
		Display display = Display.getDefault();
		Shell parent = new Shell(display);
		try {
			DlgGetAlias dlg = new DlgGetAlias(parent, "别名", true, "suggested");
			Robot.answer(display, new String[] { "  " }, "确定", new String[] { "  my alias " }, "确定");
			dlg.open();
			assertEquals("my alias", dlg.getAlias());
			dlg = new DlgGetAlias(parent, 0, "suggested");
			Robot.answer(display, "取消");
			dlg.open();
			assertNull(dlg.getAlias());
		} finally {
			parent.dispose();
		}
	}
}
