/*
 * Reads plugin.xml from the working directory and loads each class it names. It checks that the
 * application, initial perspective, two editors and new-keystore wizard implement the expected
 * Eclipse interfaces, then builds the wizard to check its pages.
 */
package beldaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IPerspectiveFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import beldaNex.wizards.NewKeyStoreWizard;

/** plugin.xml, as the workbench reads it, against the classes and ids the code uses. */
class PluginTest {

	@Test
	void pluginXmlDeclaresTheApplicationPerspectiveEditorsAndWizard() throws Exception {
		NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("plugin.xml"))
				.getElementsByTagName("*");
		Map<String, Class<?>> byId = new HashMap<String, Class<?>>();
		for (int i = 0; i < elements.getLength(); i++) {
			Element e = (Element) elements.item(i);
			// Class.forName fails the test for any class name that does not resolve. An element
			// with no id, such as run, is keyed by its tag name, and a later duplicate key
			// replaces an earlier one.
			if (e.hasAttribute("class"))
				byId.put(e.getAttribute("id").isEmpty() ? e.getTagName() : e.getAttribute("id"),
						Class.forName(e.getAttribute("class")));
		}
		assertTrue(IApplication.class.isAssignableFrom(byId.get("run")));
		// The id comes from ApplicationWorkbenchAdvisor, so a change there must be matched in
		// plugin.xml.
		assertTrue(IPerspectiveFactory.class.isAssignableFrom(
				byId.get(new ApplicationWorkbenchAdvisor().getInitialWindowPerspectiveId())));
		assertTrue(IEditorPart.class.isAssignableFrom(byId.get("beldaNex.editors.BeldaNexShellEditor")));
		assertTrue(IEditorPart.class.isAssignableFrom(byId.get("beldaNex.editors.KeytoolShellEditor")));
		assertTrue(INewWizard.class.isAssignableFrom(byId.get("beldaNex.wizards.NewKeyStoreWizard")));

		org.eclipse.swt.widgets.Display.getDefault();
		NewKeyStoreWizard wizard = new NewKeyStoreWizard();
		wizard.init(null, StructuredSelection.EMPTY);
		wizard.addPages();
		assertEquals(2, wizard.getPageCount());
		// Wizard.getPage looks pages up by name, so two pages sharing one name could not both be
		// found.
		assertNotEquals(wizard.getPages()[0].getName(), wizard.getPages()[1].getName());
	}
}
