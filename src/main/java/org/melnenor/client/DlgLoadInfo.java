/*
 * A modal SWT dialog that shows one centred message under a fixed "Loading" title. open() builds
 * the shell and then runs its own event loop until the shell is disposed, so the caller is blocked
 * until the dialog closes. close() closes the shell that open() created.
 */
package org.melnenor.client;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DlgLoadInfo extends Dialog {

	protected Object result;
	protected Shell shell;
	protected String _message="";
		/**
	 * @wbp.parser.constructor
	 */
	public DlgLoadInfo(Shell parent, int style) {
		super(parent, style);
	}

	public DlgLoadInfo(Shell parent) {
		this(parent, 0);
	}
	

	/**
	 * The message is read only once, when createContents builds the label, so it must be given
	 * here, before open().
	 */
	public DlgLoadInfo(Shell parent,String message) {
		this(parent, 0);
		_message=message;

	}

	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// This nested event loop keeps dispatching UI events and returns only after the shell is
		// disposed, for example through close().
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	public void close() {
		shell.close();
	}

	/**
	 * Create contents of the dialog
	 */
	protected void createContents() {
		// The shell exists only after this runs, so calling close() before open() would
		// dereference a null shell.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(295, 98);
		shell.setText("Loading......");
		
		Label label = new Label(shell, SWT.NONE);
		label.setText(_message);
		label.setAlignment(SWT.CENTER);
		label.setBounds(46, 22, 201, 24);



	}
}
