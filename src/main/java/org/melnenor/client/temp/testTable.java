/*
 * Shows an application-modal dialog with an empty bordered table inside a scrollable area. open
 * builds the widgets, then blocks in the event loop until the dialog is closed.
 */
package org.melnenor.client.temp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class testTable extends Dialog {
    
	private Table table;
	protected Object result;
	protected Shell shell;
	
	public testTable(Shell parent, int style) {
		super(parent, style);
	}

	public testTable(Shell parent) {
		this(parent, 0); // your default style bits go here (not the Shell's
							// style bits)
	}
	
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
	 * Create contents of the dialog
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(500, 395);
		shell.setText("SWT Dialog");
        
		final ScrolledComposite scrolledComposite = new ScrolledComposite(shell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// The content composite is later sized 454 by 331, close to this 458 by 334 viewport.
		scrolledComposite.setBounds(10, 8, 458, 334);
		
		final Composite composite = new Composite(scrolledComposite, SWT.NONE);
		composite.setLocation(0, 0);
		
		table = new Table(composite, SWT.BORDER);
		table.setLayout(new FillLayout());
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// The table is 614 pixels wide inside a 454-wide composite, so its right part is clipped
		// by the composite rather than reached by scrolling.
		table.setBounds(1, 2, 614, 323);
		composite.setSize(454, 331);
		
		scrolledComposite.setContent(composite);
	}
	

}
