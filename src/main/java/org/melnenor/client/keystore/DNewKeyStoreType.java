package org.melnenor.client.keystore;

import java.util.ResourceBundle;

import org.melnenor.client.GuiPositionUtil;
import org.melnenor.security.keytool.KeyStoreType;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog that lets the user pick one keystore type from a group of radio buttons. After open
 * returns, getKeyStoreType gives the choice.
 */
public class DNewKeyStoreType extends Dialog
{

  /******************************************************************
   * The result to be returned by this dialog box.
   ******************************************************************/
  protected Object result;

  /******************************************************************
   * The shell used for this dialog box.
   ******************************************************************/
  protected Shell shell;

  /*****************************************************************
   *   Width and Height of this dialog box.
   ****************************************************************/
  private int shell_width = 214;

  private int shell_height = 229;

  /** Member variable for selected KeyStoreType. **/
  KeyStoreType m_keyStoreType;

  /** Resource bundle member variable. **/
  private static ResourceBundle m_res = ResourceBundle
      .getBundle("resources");

  /**
   * Creates a new instance of this work dialog for a given parent and style.
   * 
   * @param parent
   * @param style
   */
  public DNewKeyStoreType(Shell parent, int style)
  {
    super(parent, style);
  }

  /**
   * Creates a new instance of this work dialog for a given parent.
   * 
   * @param parent
   */
  public DNewKeyStoreType(Shell parent)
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
    // Blocks the caller until the shell is disposed, either by the OK handler or by closing the
    // window.
    createContents();
    shell.open();
    shell.layout();

    Display display = getParent().getDisplay();
    // Sleeping when no event is pending keeps the loop from spinning while the dialog waits for
    // input.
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
    shell.setText(m_res.getString("DlgNewKeyStoreType.m_jlKeyStoreType.text"));
    Group group = new Group(shell, SWT.NONE);
    group.setBounds(4, 3, 198, 168);

    final Button jksButton = new Button(group, SWT.RADIO);
    // Preselecting JKS means one radio button in the group is always selected, even if the user
    // changes nothing.
    jksButton.setSelection(true);
    jksButton.setText("JKS");
    jksButton.setBounds(7, 12, 120, 30);

    final Button jceksButton = new Button(group, SWT.RADIO);
    jceksButton.setText("JCEKS");
    jceksButton.setBounds(7, 41, 120, 30);

    final Button uberButton = new Button(group, SWT.RADIO);
    uberButton.setText("UBER");
    uberButton.setBounds(7, 70, 120, 30);

    final Button pkcs12Button = new Button(group, SWT.RADIO);
    pkcs12Button.setBounds(7, 99, 120, 30);
    pkcs12Button.setText("PKCS#12");

    final Button bksButton = new Button(group, SWT.RADIO);
    bksButton.setBounds(7, 128, 120, 30);
    bksButton.setText("BKS");
    
    Button ok_button = new Button(shell, SWT.NONE);
    ok_button.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        // UBER is the final fallback, so it is chosen whenever none of the other four buttons is
        // selected. Keep it last if buttons are added.
        if (jksButton.getSelection())
        {
          m_keyStoreType = KeyStoreType.JKS;
        }
        else if (jceksButton.getSelection())
        {
          m_keyStoreType = KeyStoreType.JCEKS;
        }
        else if (pkcs12Button.getSelection())
        {
          m_keyStoreType = KeyStoreType.PKCS12;
        }
        else if (bksButton.getSelection())
        {
          m_keyStoreType = KeyStoreType.BKS;
        }
        else
        {
        	m_keyStoreType = KeyStoreType.UBER;
        }

        // Closing disposes the shell, which ends the event loop in open.
        shell.close();
      }
    });
    ok_button.setText("确定");
    ok_button.setBounds(113, 177, 87, 23);
  }

  /**
   * @return Returns the m_keyStoreType.
   */
  public KeyStoreType getKeyStoreType()
  {
    // This is null if the window was closed without pressing OK.
    return m_keyStoreType;
  }
}
