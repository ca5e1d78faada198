/*
 * Wizard page that asks which keystore type to create through a column of five radio buttons and
 * reports the choice as a KeyStoreType. createControl lays out the column, builds a second, hidden
 * set inside a frame, and then runs initialize and dialogChanged. No listener watches the buttons.
 * getKeyStoreType maps the current selection each time it is called, so m_keyStoreType is only as
 * fresh as the last call.
 */
package beldaNex.wizards;

import org.melnenor.security.keytool.KeyStoreType;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class NewKeyStoreWizardPage extends WizardPage {

	private ISelection selection;
	private Button jksButton=null;
	private Button jceksButton=null;
	private Button uberButton=null;
	private Button pkcs12Button=null;
	private Button bksButton=null;
	/**
	 * Holds the last result of dialogChanged and stays null until createControl has run.
	 */
	private KeyStoreType m_keyStoreType ;

	public NewKeyStoreWizardPage(ISelection selection) {
		super("wizardPage");
		setTitle("Select KeyStore Type");
		setDescription("KeyStore Type Should Be Set Under .");
		this.selection = selection;
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		
		final FormLayout formLayout = new FormLayout ();
		container.setLayout (formLayout);
	    
		jksButton = new Button (container, SWT.RADIO);
		final FormData formData = new FormData ();
		formData.bottom = new FormAttachment (0, 45);
		formData.top = new FormAttachment (0, 15);
		formData.right = new FormAttachment (0, 140);
		formData.left = new FormAttachment (0, 20);
		jksButton.setLayoutData (formData);
		// JKS starts selected, so the page reports JKS until the user picks another button.
		jksButton.setSelection(true);
		jksButton.setText ("JKS");
	
		jceksButton = new Button (container, SWT.RADIO);
		final FormData formData_1 = new FormData ();
		// Each later button hangs off the top of jksButton in 29-pixel steps with a 30-pixel
		// height: JCEKS spans 29..59, UBER 58..88, PKCS#12 87..117 and BKS 116..146, so neighbours
		// overlap by one pixel.
		formData_1.bottom = new FormAttachment (jksButton, 59, SWT.TOP);
		formData_1.top = new FormAttachment (jksButton, 29, SWT.TOP);
		// The left edge matches jksButton and the right edge sits 120 pixels to its right, the
		// same width jksButton gets from its 20..140 attachment.
		formData_1.right = new FormAttachment (jksButton, 120, SWT.LEFT);
		formData_1.left = new FormAttachment (jksButton, 0, SWT.LEFT);
		jceksButton.setLayoutData (formData_1);
		jceksButton.setText ("JCEKS");
	
		uberButton = new Button (container, SWT.RADIO);
		final FormData formData_2 = new FormData ();
		formData_2.bottom = new FormAttachment (jksButton, 88, SWT.TOP);
		formData_2.top = new FormAttachment (jksButton, 58, SWT.TOP);
		formData_2.right = new FormAttachment (jksButton, 120, SWT.LEFT);
		formData_2.left = new FormAttachment (jksButton, 0, SWT.LEFT);
		uberButton.setLayoutData (formData_2);
		uberButton.setText ("UBER");
	
		pkcs12Button = new Button (container, SWT.RADIO);
		final FormData formData_3 = new FormData ();
		formData_3.bottom = new FormAttachment (jksButton, 117, SWT.TOP);
		formData_3.top = new FormAttachment (jksButton, 87, SWT.TOP);
		formData_3.right = new FormAttachment (jksButton, 120, SWT.LEFT);
		formData_3.left = new FormAttachment (jksButton, 0, SWT.LEFT);
		pkcs12Button.setLayoutData (formData_3);
		pkcs12Button.setText ("PKCS#12");
	
		bksButton = new Button (container, SWT.RADIO);
		final FormData formData_4 = new FormData ();
		formData_4.bottom = new FormAttachment (jksButton, 146, SWT.TOP);
		formData_4.top = new FormAttachment (jksButton, 116, SWT.TOP);
		formData_4.right = new FormAttachment (jksButton, 120, SWT.LEFT);
		formData_4.left = new FormAttachment (jksButton, 0, SWT.LEFT);
		bksButton.setLayoutData (formData_4);
		
		bksButton.setText ("BKS");
	
		final Group group = new Group (container, SWT.NONE);
		final FormData formData_5 = new FormData ();
		formData_5.bottom = new FormAttachment (jksButton, 159, SWT.TOP);
		// With jksButton's top at 15 the frame spans 6..174 vertically, and with its left at 20 it
		// spans 17..215 horizontally, so it encloses all five buttons.
		formData_5.top = new FormAttachment (jksButton, -9, SWT.TOP);
		formData_5.right = new FormAttachment (jksButton, 195, SWT.LEFT);
		formData_5.left = new FormAttachment (jksButton, -3, SWT.LEFT);
		group.setLayoutData (formData_5);
	
		// Radio buttons exclude each other only within one parent, so this set belongs to the
		// group and selects independently of the container's five buttons.
		final Button jksGroupButton = new Button (group, SWT.RADIO);
		jksGroupButton.setSelection(true);
		jksGroupButton.setBounds (7, 12, 120, 30);
		jksGroupButton.setText ("JKS");
	
		final Button jceksGroupButton = new Button (group, SWT.RADIO);
		jceksGroupButton.setBounds (7, 41, 120, 30);
		jceksGroupButton.setText ("JCEKS");
	
		final Button uberGroupButton = new Button (group, SWT.RADIO);
		uberGroupButton.setBounds (7, 70, 120, 30);
		uberGroupButton.setText ("UBER");
	
		final Button pkcs12GroupButton = new Button (group, SWT.RADIO);
		pkcs12GroupButton.setBounds (7, 99, 120, 30);
		pkcs12GroupButton.setText ("PKCS#12");
	
		final Button bksGroupButton = new Button (group, SWT.RADIO);
		bksGroupButton.setBounds (7, 128, 120, 30);
		bksGroupButton.setText ("BKS");
		// The group only frames the column above: its own set is not read, so it is not shown
		// beside the one that is.
		for (Control groupButton : group.getChildren())
			groupButton.setVisible(false);
		initialize();
		// Runs after initialize so that m_keyStoreType is set as soon as the controls exist.
		dialogChanged();
		setControl(container);
	}

	private void initialize() {
		// Only a non-empty structured selection of exactly one element is examined; a file
		// resolves to its parent, and a folder or project resolves to itself.
		if (selection != null && !selection.isEmpty()
				&& selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			if (ssel.size() > 1)
				return;
			Object obj = ssel.getFirstElement();
			if (obj instanceof IResource) {
				IContainer container;
				if (obj instanceof IContainer)
					container = (IContainer) obj;
				else
					container = ((IResource) obj).getParent();
			}
		}
	}

	private void dialogChanged() {
		
		// The first selected button in this order wins, and UBER is also the fallback when none of
		// JKS, JCEKS, PKCS#12 or BKS is selected. The buttons must already exist, or the first
		// getSelection call throws a NullPointerException.
		if(jksButton.getSelection())
			m_keyStoreType = KeyStoreType.JKS;
		else if (jceksButton.getSelection())
			m_keyStoreType = KeyStoreType.JCEKS;
		else if (pkcs12Button.getSelection())
			m_keyStoreType = KeyStoreType.PKCS12;
		else if (bksButton.getSelection())
			m_keyStoreType = KeyStoreType.BKS;
		else
			m_keyStoreType = KeyStoreType.UBER;
	}

	/**
	 * The type of the selected radio button; null before createControl has run.
	 */
	public KeyStoreType getKeyStoreType() {
		// The null check skips the refresh before createControl, while the buttons do not exist
		// yet.
		if (jksButton != null)
			dialogChanged();
		return m_keyStoreType;
	}
	
}
