/*
 * Wizard page that asks for the keystore password in a masked text field and falls back to
 * "changeit" when none is given. The field's text is copied into keystore_password when the field
 * loses focus, and again whenever getKeystorePassword is called, which needs createControl to have
 * run.
 */
package beldaNex.wizards;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewKeyStoreWizardPage1 extends WizardPage {

	private ISelection selection;
	private Button bksButton=null;
	Text t_password;
	/**
	 * Stays null until non-empty text has been taken from the field.
	 */
	private String keystore_password = null;
	public NewKeyStoreWizardPage1(ISelection selection) {
		super("wizardPage1");
		setTitle("Select KeyStore Type");
		setDescription("KeyStore Type Should Be Set Under .");
		this.selection = selection;
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		
		final FormLayout formLayout = new FormLayout ();
		container.setLayout (formLayout);
	    

		final Group group = new Group (container, SWT.NONE);
		final FormData formData_5 = new FormData ();
		formData_5.bottom = new FormAttachment (0, 120);
		formData_5.top = new FormAttachment (0, 6);
		formData_5.right = new FormAttachment (0, 315);
		formData_5.left = new FormAttachment (0, 17);
		group.setLayoutData (formData_5);
	
		t_password = new Text(group,SWT.BORDER);
		t_password.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
			// Empty text is ignored, so clearing the field keeps the earlier value: type "abc",
			// tab away, clear the field, and getKeystorePassword still returns "abc".
			if(t_password.getText() != null && !t_password.getText().equals("") ){
				setKeystorePassword(t_password.getText());
			}
		}
			});
		
		// The echo character masks only what is shown; getText still returns the typed characters.
		t_password.setEchoChar('*');
		t_password.setBounds (57, 49, 159, 30);

		final Label keystoreProtectedPasswordLabel= new Label(group, SWT.NULL);
		keystoreProtectedPasswordLabel.setText ("Input KeyStore Protected Password(Default is \"changeit\")");
		keystoreProtectedPasswordLabel.setBounds ( 3, 18, 280, 30);
		
		initialize();
		setControl(container);
		// Focus goes to the field once the page control is set, so typing starts there.
		t_password.setFocus();
	}

	private void initialize() {
		if (selection != null && !selection.isEmpty()
				&& selection instanceof IStructuredSelection) {
			// As on the type page, only a single-element structured selection is examined.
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

	public String getKeystorePassword() {
		// The field is read here too: Enter finishes the wizard without the focus change above.
		if (!t_password.getText().equals(""))
			setKeystorePassword(t_password.getText());
		// Null or empty means nothing was ever entered, which yields the default named in the
		// label.
		if(keystore_password == null || keystore_password.equals(""))
			return "changeit";
		else
			return keystore_password;
	}

	public void setKeystorePassword(String keystore_password) {
		this.keystore_password = keystore_password;
	}
}
