/*
 * A modal password prompt with a masked text field, OK and Cancel buttons, and a red warning label
 * that starts empty. open() builds the shell and blocks in an event loop until the shell is
 * disposed. OK stores the typed text, while Cancel or closing the window leaves the stored value
 * null. getPassword() returns that outcome after open() has returned.
 */
package org.melnenor.client;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InputPassDlg extends Dialog {

	Text text;

	protected String inputPass=null;
	protected Shell shell;
	
	private Button button_ok;
	private Button button_cancel;
	
	public InputPassDlg(Shell parent, int style) {
		super(parent, style);
	}

	public InputPassDlg(Shell parent) {
		// The default style makes the prompt modal to its application.
		this(parent, SWT.APPLICATION_MODAL);
	}

	public void open() {
		createContents();
		
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		shell.dispose();
	}

	/**
	 * Create contents of the dialog
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL); 
		shell.addShellListener(new ShellAdapter() {
			// Closing through the title bar disposes the shell without touching inputPass, so
			// getPassword() reports the same null result as Cancel.
			public void shellClosed(ShellEvent e) {
				shell.dispose();
				
			}
		});
		shell.setSize(235, 132);
		shell.setText("输入证书对应的私钥保护密码");

		button_ok = new Button(shell, SWT.NONE);
		button_ok.setText("确定");
		button_ok.setBounds(33, 53, 67, 22);

		text = new Text(shell, SWT.BORDER);
		// The echo character masks the typed password on screen.
		text.setEchoChar('*');
		text.setBounds(35, 20, 156, 22);

		button_cancel = new Button(shell, SWT.NONE);
		button_cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Null marks a cancelled prompt, which keeps it distinct from an empty password;
				// OK would store an empty password as an empty string.
				inputPass=null;
				shell.dispose();
			}
		});
		button_cancel.setText("取消");
		button_cancel.setBounds(118, 53, 71, 21);
		
		Label label_warn = new Label(shell, SWT.NONE);
		label_warn.setForeground(getParent().getDisplay().getSystemColor(SWT.COLOR_RED));
		label_warn.setBounds(33, 83, 157, 21);
		
		//传入密码
		button_ok.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The text is read before dispose, because the Text widget cannot be queried once
				// its shell is disposed.
				inputPass=text.getText();
				shell.dispose();
			}
		});
		
		//设置窗口可用控件的tab顺序
		shell.setTabList(new Control[] {text, button_ok, button_cancel});

	}

	/**
	 * This is meaningful only after open() has returned; null means the user cancelled or closed
	 * the window.
	 */
	public String getPassword() {		
		return inputPass;
	}

}
