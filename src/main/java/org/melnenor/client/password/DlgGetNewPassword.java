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
 * Modal dialog that asks for a new password entered twice. getPassword returns null if the dialog
 * is cancelled or closed before a valid entry.
 */
public class DlgGetNewPassword extends Dialog
{

  /******************************************************************
   * The result to be returned by this dialog box.
   ******************************************************************/
  protected Object result;

  /******************************************************************
   * The shell used for this dialog box.
   ******************************************************************/
  protected Shell shell;

  /** resource bundles */
  private static ResourceBundle m_res = ResourceBundle
      .getBundle("resources");

  /** The minimum length of password. */
  private static final int MIN_PASSWORD_LENGTH = 6;

  private Button cancelButton;

  private Button okButton;

  private Text password;

  private Text password2;

  /** Member variable to store password. **/
  private char[] m_cPassword;

  private int shell_width = 250;

  private int shell_height = 130;

  private String m_title = "";

  /**
   * Creates a new instance of this work dialog for a given parent and title.
   * 
   * @param parent
   * @param sTitle
   * @param modal
   */
  public DlgGetNewPassword(Shell parent, String sTitle, boolean modal)
  {
    this(parent, 0);
    m_title = sTitle;
  }

  public DlgGetNewPassword(Shell parent, String sTitle)
  {
    this(parent, 0);
    m_title = sTitle;
  }

  /**
   * Constructors that take no title leave the title empty.
   */
  public DlgGetNewPassword(Shell parent, int style)
  {
    super(parent, style);
  }

  /**
   * Creates a new instance of this work dialog for a given parent.
   * 
   * @param parent
   */
  public DlgGetNewPassword(Shell parent)
  {
    this(parent, 0);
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
    shell.setLocation(GuiPositionUtil.getCentreOfWindow(shell, shell_width,
        shell_height));
    shell.setText(m_title);

    password = new Text(shell, SWT.BORDER);
    password.setBounds(79, 15, 120, 18);
    password.setEchoChar('*');

    password2 = new Text(shell, SWT.BORDER);
    password2.setBounds(79, 46, 120, 18);
    password2.setEchoChar('*');

    Label label = new Label(shell, SWT.NONE);
    label.setBounds(7, 15, 43, 22);
    label.setText("新密码");

    Label label2 = new Label(shell, SWT.NONE);
    label2.setBounds(4, 46, 84, 23);
    label2.setText("确认新密码");

    okButton = new Button(shell, SWT.NONE);
    okButton.setBounds(9, 76, 81, 23);
    okButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        // On failure checkPassword has already shown the reason, and the dialog stays open for
        // correction.
        if (checkPassword())
        {
          shell.close();
        }
      }
    });
    // The button labels come from the bundle. A missing key makes getString throw while the dialog
    // is being built.
    okButton.setText(m_res.getString("BeldaNex.Client.Ok.Title"));

    cancelButton = new Button(shell, SWT.NONE);
    cancelButton.setBounds(106, 75, 89, 24);
    cancelButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        // Cancelling leaves m_cPassword untouched, so it stays null unless an earlier OK
        // succeeded.
        shell.close();
      }
    });
    cancelButton.setText(m_res.getString("BeldaNex.Client.Cancel.Title"));
    // Focus moves through both fields and then through the buttons, matching the screen order.
    shell.setTabList(new Control[]{password, password2, okButton, cancelButton});
  }

  /**
   * @return Returns the password entered.
   */
  public char[] getPassword()
  {
    return m_cPassword;
  }

  /**
   * Checks if password is acceptable (not too short and the two passwords
   * match).
   * 
   * @return true if password is acceptable
   */
  final boolean checkPassword()
  {
    // The checks run in a fixed order: first entry present, confirmation present, entries equal,
    // then length at least MIN_PASSWORD_LENGTH. Only the first failure is reported. For example,
    // "secret" and "Secret" fail the match check, and "abc" typed twice fails the length check.
    String sFirstPassword = new String(password.getText());
    String sConfirmPassword = new String(password2.getText());

    if (sFirstPassword.length() > 0)
    {
      if (sConfirmPassword.length() > 0)
      {
        if (sFirstPassword.equals(sConfirmPassword))
        {
          if (sFirstPassword.length() >= MIN_PASSWORD_LENGTH)
          {
            // The password is stored only when every check passes. This is the only place it is
            // assigned.
            m_cPassword = sFirstPassword.toCharArray();
            return true;
          }
          else
          {
            MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
            messageBox
                .setMessage(MessageFormat.format(
                        m_res.getString("PasswordMinLength.message"),
                        new Object[]
                        {Integer.toString(MIN_PASSWORD_LENGTH)}));
            messageBox.open();
          }
        }
        else
        {
          MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
          messageBox.setMessage(m_res
              .getString("PasswordsNoMatch.message"));
          messageBox.open();
        }
      }
      else
      {
        MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
        messageBox.setMessage(m_res
            .getString("NewPasswordNoConfirmed.message"));
        messageBox.open();
      }
    }
    else
    {
      MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
      messageBox.setMessage(m_res
          .getString("NewPasswordNoSupplied.message"));
      messageBox.open();
    }

    return false;
  }
}
