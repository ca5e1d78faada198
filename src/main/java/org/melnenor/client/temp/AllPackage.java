/*
 * Opens a standalone window with a scrollable area holding a sample table of five placeholder
 * columns and one row. main creates the shell on the default display and runs the event loop until
 * it is disposed. The table sits in a plain composite that a scrolled composite shows through a
 * smaller viewport, and the scroll bars move that composite.
 */
package org.melnenor.client.temp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class AllPackage extends Shell {
	private Table table;

	/**
	 * Launch the application
	 */
	public static void main(String[] args) {
		try {
			Display display = Display.getDefault();
			AllPackage shell = new AllPackage(display, SWT.SHELL_TRIM);
			shell.open();
			shell.layout();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception e) {
			// Any exception from creating or running the window is printed, and main then returns.
			e.printStackTrace();
		}
	}

	/**
	 * Create the shell
	 */
	public AllPackage(Display display, int style) {
		super(display, style);
		createContents();
	}

	/**
	 * Create contents of the window
	 */
	protected void createContents() {
		setText("SWT Application");
		setSize(500, 375);
		
		final ScrolledComposite scrolledComposite = new ScrolledComposite(this, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// The viewport is 254 by 328 pixels while the content composite is 444 by 283, so
		// horizontal scrolling reveals the rest of the composite.
		scrolledComposite.setBounds(1, -1, 254, 328);
		
		final Composite composite = new Composite(scrolledComposite, SWT.NONE);
		composite.setLocation(0, 0);
		
		table = new Table(composite, SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// The table is 528 pixels wide, but its composite is only 444, so the part past x 444 is
		// clipped rather than scrolled into view.
		table.setBounds(1, 4, 528, 264);
		
		final TableColumn newColumnTableColumn = new TableColumn(table, SWT.NONE);
		newColumnTableColumn.setWidth(100);
		newColumnTableColumn.setText("New column");
		
		final TableColumn newColumnTableColumn_4 = new TableColumn(table, SWT.NONE);
		newColumnTableColumn_4.setWidth(100);
		newColumnTableColumn_4.setText("New column");
		
		final TableColumn newColumnTableColumn_3 = new TableColumn(table, SWT.NONE);
		newColumnTableColumn_3.setWidth(100);
		newColumnTableColumn_3.setText("New column");
		
		final TableColumn newColumnTableColumn_1 = new TableColumn(table, SWT.NONE);
		newColumnTableColumn_1.setWidth(100);
		newColumnTableColumn_1.setText("New column");
		
		final TableItem tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText("New item");
		
		// A column added after the row still appears, and the row's text fills only the first
		// column.
		final TableColumn newColumnTableColumn_2 = new TableColumn(table, SWT.NONE);
		newColumnTableColumn_2.setWidth(100);
		newColumnTableColumn_2.setText("New column");
		// The content size is set before setContent so that the scrolled composite's ranges
		// reflect 444 by 283.
		composite.setSize(444, 283);
		
		scrolledComposite.setContent(composite);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
