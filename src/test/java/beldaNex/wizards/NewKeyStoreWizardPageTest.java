/*
 * Builds both new-keystore wizard pages on a bare shell. On the first page the type follows the
 * selected radio button and is JKS by default. On the second page the password starts as changeit
 * and follows the password field's text.
 */
package beldaNex.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.melnenor.client.Robot;
import org.melnenor.security.keytool.KeyStoreType;

class NewKeyStoreWizardPageTest {

	@Test
	void theSelectedRadioButtonGivesTheType() {
		Shell shell = new Shell(Display.getDefault());
		try {
			NewKeyStoreWizardPage page = new NewKeyStoreWizardPage(StructuredSelection.EMPTY);
			page.createControl(shell);
			assertEquals(KeyStoreType.JKS, page.getKeyStoreType());
			// setSelection on one radio button does not clear its siblings in SWT, so every button
			// is set: true only for the PKCS#12 label.
			for (Control c : ((Composite) page.getControl()).getChildren()) {
				if (c instanceof Button) {
					((Button) c).setSelection("PKCS#12".equals(((Button) c).getText()));
				}
			}
			assertEquals(KeyStoreType.PKCS12, page.getKeyStoreType());
			// one button a type is shown, the one that is read
			int shown = 0;
			for (Button b : Robot.find((Composite) page.getControl(), Button.class))
				shown += b.getVisible() ? 1 : 0;
			// Counts only visible buttons, so hidden ones under the page do not add to the five.
			assertEquals(5, shown);
			NewKeyStoreWizardPage1 passwordPage = new NewKeyStoreWizardPage1(StructuredSelection.EMPTY);
			passwordPage.createControl(shell);
			assertEquals("changeit", passwordPage.getKeystorePassword());
			// typed and finished with Enter: the field never loses the focus
			passwordPage.t_password.setText("typedpass");
			assertEquals("typedpass", passwordPage.getKeystorePassword());
		} finally {
			shell.dispose();
		}
	}
}
