/*
 * Shows a small system-modal window where the user types a masked password and confirms it with OK
 * or leaves with Cancel. open builds the widgets through createContents, then runs the display
 * event loop until the shell is disposed, so it returns only after the window closes. The OK
 * listener calls checkPassword, which stores the typed text as a char array only when it is
 * non-empty; otherwise it warns and keeps the window open. After open returns, callers read the
 * stored value through getPassword, and Cancel closes without storing anything.
 */
package org.melnenor.client.password;

import com.swtdesigner.SWTResourceManager;

import java.util.ResourceBundle;

import org.melnenor.client.GuiPositionUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** 
 * A generic dialogue get password from a user. */
public class DlgGetPassword extends Dialog {
	private Label label;
	private Button cancelButton;
	private Button okButton;
	private Text password;
	protected Object result;
	protected Shell shell;

	
	/** Resource Bundle for strings . */
	private static ResourceBundle m_res = ResourceBundle.getBundle("resources");
	/** This dialogue's title . */
	private String m_title = ""; 
	/** The password supplied by the user . */
	private char[] m_cPassword;
    
	/**
	 * Shell size in pixels, passed both to setSize and to the centring helper; the fixed pixel
	 * offsets below keep every control inside this 250 by 120 area.
	 */
	private int shell_width = 250;
	private int shell_height = 120;

	public DlgGetPassword(Shell parent, String sTitle, boolean modal) {
		// The modal supplies the signature only
		super(parent, SWT.NONE);
		m_title = sTitle;
	}

	public DlgGetPassword(Shell parent, int style, String sTitle) {
		super(parent, style);
		m_title = sTitle;
	}
	
	public DlgGetPassword(Shell parent, int style) {
		super(parent, style);
	}

	public DlgGetPassword(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Blocks until the shell is disposed by either button or the window trim, so any password must
	 * be read afterwards through getPassword.
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}
	/**
	 * This method initializes shell     
	 *
	 */
	protected void createContents() {
		// SYSTEM_MODAL asks that other windows take no input while the password is requested, and
		// DIALOG_TRIM gives the title bar and close box.
		shell = new Shell(getParent(),  SWT.SYSTEM_MODAL | SWT.DIALOG_TRIM);
		shell.setLayout(new FormLayout());
		shell.setSize(shell_width,shell_height);
		shell.setLocation(GuiPositionUtil.getCentreOfWindow(shell, shell_width,shell_height));
		shell.setText("Provide Password");
		shell.setLocation(GuiPositionUtil.getCentreOfWindow(shell));
		{
			password = new Text(shell, SWT.BORDER);
			final FormData formData = new FormData();
			formData.bottom = new FormAttachment(0, 32);
			formData.top = new FormAttachment(0, 10);
			formData.right = new FormAttachment(0, 210);
			formData.left = new FormAttachment(0, 5);
			password.setLayoutData(formData);
			password.setTabs(1);
			// The '*' echo hides the typed characters on screen only; getText still returns the
			// real text.
			password.setEchoChar('*');
		}
		{
			okButton = new Button(shell, SWT.NONE);
			final FormData formData_1 = new FormData();
			formData_1.bottom = new FormAttachment(0, 60);
			formData_1.top = new FormAttachment(0, 37);
			formData_1.right = new FormAttachment(0, 100);
			formData_1.left = new FormAttachment(0, 9);
			okButton.setLayoutData(formData_1);
			okButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					// Only a non-empty entry closes the dialog; an empty one leaves the window
					// open for another try.
					if(checkPassword()){
						shell.close();
					}
				}
			});
			okButton.setText(m_res.getString("BeldaNex.Client.Ok.Title"));
		}
		{
			cancelButton = new Button(shell, SWT.NONE);
			final FormData formData_2 = new FormData();
			formData_2.bottom = new FormAttachment(0, 60);
			// Cancel's right edge is pinned to the password box's right edge (x 210) and its left
			// edge to 91 pixels before that, so it spans x 119 to 210, the same 91-pixel width as
			// OK (9 to 100).
			formData_2.left = new FormAttachment(password, -91, SWT.RIGHT);
			formData_2.top = new FormAttachment(0, 37);
			formData_2.right = new FormAttachment(password, 0, SWT.RIGHT);
			cancelButton.setLayoutData(formData_2);
			cancelButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					shell.close();
				}
			});
			cancelButton.setText(m_res.getString("BeldaNex.Client.Cancel.Title"));
		}
		{
			label = new Label(shell, SWT.SHADOW_IN | SWT.WRAP | SWT.BORDER);
			label.setForeground(SWTResourceManager.getColor(128, 64, 0));
			final FormData formData_3 = new FormData();
			// The label fills from y 75 down to the shell's bottom edge, 5 pixels in from each
			// side.
			formData_3.bottom = new FormAttachment(100, 0);
			formData_3.right = new FormAttachment(100, -5);
			formData_3.top = new FormAttachment(0, 75);
			formData_3.left = new FormAttachment(0, 5);
			label.setLayoutData(formData_3);
		}
		// Tab moves from the text box to OK, then to Cancel, then to the label.
		shell.setTabList(new Control[] {password, okButton, cancelButton, label});

		// With a constructor that takes no title, m_title stays "" and the label is blank.
		label.setText(m_title);
		// For a title "Keystore" the tooltip reads "Provide password for Keystore".
		label.setToolTipText(new StringBuffer ("Provide password for " ).append(m_title).toString());
	}	
	
	final boolean checkPassword(){
		// The text becomes a char array only when at least one character was typed; otherwise
		// m_cPassword keeps whatever it held before.
		String sPassword = new String(password.getText());
		if(sPassword.length() > 0){
			m_cPassword = sPassword.toCharArray();
			return true;
		} 
		
		// The warning box uses the shell's title and blocks until dismissed, and returning false
		// tells the OK handler not to close.
		MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
		messageBox.setMessage(m_res.getString("PasswordNoSupplied.message"));
		messageBox.setText(shell.getText());
		messageBox.open();
		return false;
	}
	
	/** Fetch the password supplied by the user.
	 * @return	The password, or null if none was accepted */
	public char[] getPassword(){
		return m_cPassword;
	}
}
