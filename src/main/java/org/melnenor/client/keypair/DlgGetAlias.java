/*
 * Prompts for an alias in a small dialog whose text box starts with a suggestion. open builds the
 * widgets and runs the event loop until the shell is disposed. OK stores the trimmed text and
 * closes the dialog. Cancel clears alias and closes it. The caller reads getAlias after open
 * returns.
 */
package org.melnenor.client.keypair;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Modal alias prompt, filled with a suggested alias. getAlias returns the typed alias after OK,
 * and null after Cancel or after closing the window. OK with an empty alias keeps the dialog open.
 */
public class DlgGetAlias extends Dialog {

	protected Shell shell;
	private Text text;
	private String alias = null;
	private final String suggested;

	/**
	 * This constructor always makes the dialog application-modal, because SWT.APPLICATION_MODAL is
	 * OR-ed into whatever style is passed. The title is fixed.
	 */
	public DlgGetAlias(Shell parent, int style, String suggested) {
		super(parent, style | SWT.APPLICATION_MODAL);
		setText("别名");
		this.suggested = suggested;
	}

	/**
	 * Modality is chosen by the flag. A modal of false gives a modeless shell.
	 */
	public DlgGetAlias(Shell parent, String title, boolean modal, String suggested) {
		super(parent, modal ? SWT.APPLICATION_MODAL : SWT.NONE);
		setText(title);
		this.suggested = suggested;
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
	}

	protected void createContents() {
		// Only the modality bit of the dialog's style is carried to the shell, so any other style
		// bits passed to the first constructor have no effect on it.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | (getStyle() & SWT.APPLICATION_MODAL));
		shell.setSize(260, 132);
		shell.setText(getText());

		Label label = new Label(shell, SWT.NONE);
		label.setText("输入别名:");
		label.setBounds(10, 22, 60, 20);

		text = new Text(shell, SWT.BORDER);
		text.setBounds(75, 20, 160, 22);
		if (suggested != null)
			text.setText(suggested);

		Button button_ok = new Button(shell, SWT.NONE);
		button_ok.setText("确定");
		button_ok.setBounds(55, 60, 67, 22);
		button_ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Surrounding whitespace is dropped. For example, "  mykey " is stored as "mykey",
				// while "   " counts as empty and is ignored.
				String typed = text.getText().trim();
				if (typed.length() == 0)
					return;
				alias = typed;
				shell.dispose();
			}
		});

		Button button_cancel = new Button(shell, SWT.NONE);
		button_cancel.setText("取消");
		button_cancel.setBounds(140, 60, 67, 22);
		button_cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				alias = null;
				shell.dispose();
			}
		});
		shell.setDefaultButton(button_ok);
		// Tab moves from the text box to OK and then to Cancel.
		shell.setTabList(new Control[] { text, button_ok, button_cancel });
	}

	public String getAlias() {
		return alias;
	}
}
