package org.melnenor.client.password;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.melnenor.client.GuiPositionUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Modal dialog that asks for the old password and a new password entered twice. getNewPassword
 * stays null unless OK passes every check.
 */
public class DlgChangePassword extends Dialog
{

	/******************************************************************
	 * The result to be returned by this dialog box.
	 ******************************************************************/
	protected Object result;
	/******************************************************************
	 * The shell used for this dialog box.
	 ******************************************************************/
	protected Shell shell;
	/** The title of this dialog box */
	String m_title = "";

	/** resource bundles */
	private static ResourceBundle m_res = ResourceBundle
			.getBundle("resources");

	/** The minimum length of password. */
	private static final int MIN_PASSWORD_LENGTH = 6;

	private int shell_width = 280;

	private int shell_height = 170;

	/** New password specified. */
	private char[] m_cNewPassword;

	/** Old password specified. */
	private char[] m_cOldPassword;

	/**
	 * Passwords shorter than MIN_PASSWORD_LENGTH are refused with a warning.
	 */
	private static final String CANCEL_KEY = "CANCEL_KEY";

	/**
	 * Creates a new instance of this work dialog for a given parent and style.
	 * 
	 * @param parent
	 * @param style
	 */
	public DlgChangePassword(Shell parent, int style)
	{
		super(parent, style);
	}

	/**
	 * Creates a new instance of this work dialog for a given parent.
	 * 
	 * @param parent
	 */
	public DlgChangePassword(Shell parent)
	{
		this(parent, 0);
	}

	/***********************************************************************************
	 * Creates a new instance of this work dialog for a given parent and title.
	 * 
	 * @param parent
	 * @param sTitle
	 * @param cOldPassword
	 **********************************************************************************/
	public DlgChangePassword(Shell parent, String sTitle, char[] cOldPassword)
	{
		this(parent, 0);
		if (sTitle != null)
		{
			m_title = sTitle;
		}

		m_cOldPassword = cOldPassword;
	}

	/**
	 * Opens this work dialog box and returns control to its caller when it is
	 * dismissed.
	 * 
	 * @return Object A value that can be interpreted by the caller.
	 */
	public Object open()
	{
		createContents();
		shell.open();
		shell.layout();

		Display display = getParent().getDisplay();
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}

		return result;
	}

	/**
	 * Creates and populates the widgets in this dialog.
	 */
	protected void createContents()
	{
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);

		shell.setSize(shell_width, shell_height);
		shell.setLocation(GuiPositionUtil.getCentreOfWindow(shell, shell_width, shell_height));
		shell.setText(m_title);

		Label label = new Label(shell, SWT.NONE);
		label.setBounds(35, 20, 36, 13);
		// This label sits beside old_password (y 15), and the "新密码" label further down sits beside
		// new_password. Widgets are created out of screen order, so the tab list fixes the
		// keyboard order.
		label.setText("旧密码");

		new_password = new Text(shell, SWT.BORDER);
		// setTabs sets the width of a tab character in the field, not the focus order.
		new_password.setTabs(1);
		new_password.setBounds(84, 41, 155, 19);
		new_password.setEchoChar('*');

		Label label2 = new Label(shell, SWT.NONE);
		label2.setBounds(10, 70, 60, 13);
		label2.setText("确认新密码");

		new_password2 = new Text(shell, SWT.BORDER);
		new_password2.setTabs(2);
		new_password2.setBounds(84, 66, 155, 19);
		new_password2.setEchoChar('*');

		okButton = new Button(shell, SWT.NONE);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) 
		      { 	       	
					okPressed();
		        
		      }});
		    
		okButton.setBounds(35, 99, 66, 23);
		okButton.setText("确认");

		cancelButton = new Button(shell, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
	        { 
	          cancelPressed();
	        }});
	      
		cancelButton.setBounds(170, 99, 70, 23);
		cancelButton.setText("取消");
		
		Label label_1 = new Label(shell, SWT.NONE);
		label_1.setBounds(34, 47, 36, 13);
		label_1.setText("新密码");

		old_password = new Text(shell, SWT.BORDER);
		old_password.setTabs(0);
		old_password.setBounds(83, 15, 156, 19);
		old_password.setEchoChar('*');
		// Tab order follows the screen from top to bottom rather than the order in which the
		// widgets were created.
		shell.setTabList(new Control[]{old_password, new_password, new_password2, okButton, cancelButton});
	}

	/**
	 * @return Returns the new password entered.
	 */
	public char[] getNewPassword()
	{
		return m_cNewPassword;
	}

	/**
	 * @return Returns the old password entered.
	 */
	public char[] getOldPassword()
	{
		return m_cOldPassword;
	}

	/**
	 * Returns true if the passwords are acceptable (i.e. the old password is supplied,
	 * the new password is not too short and the two new passwords match).
	 * 
	 * @return
	 *         <ul>
	 *         <li>false if password is unacceptable (the reason will be displayed to the user)</li>
	 *         <li>true if password is acceptable</li>
	 *         </ul>
	 */
	private boolean checkPassword()
	{
		// The checks run in a fixed order: old password present, new present, confirmation
		// present, both new entries equal, then length. The first failure shows its warning and
		// returns false, and the dialog stays open. For example, "abc12" typed twice fails only
		// the length check, since 5 < 6.
		String sOldPassword = old_password.getText();
		String sFirstPassword = new_password.getText();
		String sConfirmPassword = new_password2.getText();

		// Check old and new password has something in them
		if (sOldPassword.length() > 0)
		{
			if (sFirstPassword.length() > 0)
			{
				if (sConfirmPassword.length() > 0)
				{
					// Check passwords confirmed successfully
					if (sFirstPassword.equals(sConfirmPassword))
					{
						// Is it at least MIN_PASSWORD_LENGTH characters long?
						if (sFirstPassword.length() >= MIN_PASSWORD_LENGTH)
						{
							// A password given to the constructor takes precedence. The typed old
							// password is used only when none was given, and it is never compared
							// with one that was.
							if (m_cOldPassword == null)
							{
								m_cOldPassword = sOldPassword.toCharArray();
							}
							// The new password is stored only on success, so a cancelled dialog
							// leaves getNewPassword returning null.
							m_cNewPassword = sFirstPassword.toCharArray();
							return true;
						}
						else
						{
							MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
							// The message pattern receives the minimum length as argument 0, as
							// the text "6".
							messageBox.setMessage(MessageFormat.format(m_res
									.getString("PasswordMinLength.message"),
									new Object[] { Integer.toString(MIN_PASSWORD_LENGTH) }));

							messageBox.open();
						}
					}
					else
					{
						MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
						messageBox.setMessage(m_res.getString("PasswordsNoMatch.message"));
						messageBox.open();
					}
				}
				else
				{
					MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
					messageBox.setMessage(m_res.getString("NewPasswordNoConfirmed.message"));
					messageBox.open();
				}
			}
			else
			{
				MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
				messageBox.setMessage(m_res.getString("NewPasswordNoSupplied.message"));
				messageBox.open();
			}
		}
		else
		{
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
			messageBox.setMessage(m_res.getString("OldPasswordNoSupplied.message"));
			messageBox.open();
		}
		return false;
	}

	/**
	 * OK button pressed.
	 */
	final void okPressed()
	{
		if (checkPassword())
		{
			// Hide and dispose of dialog
			closeDialog();
		}
	}

	/**
	 * Cancel button pressed.
	 */
	final void cancelPressed()
	{
		// Cancelling changes neither stored password. The old one keeps whatever the constructor
		// supplied.
		closeDialog();
	}

	private void closeDialog()
	{
		// Hide and dispose of dialog
		shell.setVisible(false);
		shell.dispose();
	}

	private Button cancelButton;
	private Button okButton;
	private Text old_password;
	private Text new_password2;
	private Text new_password;
}
