/*
 * Shows a fixed block of read-only text in a resizable window with one button that closes it.
 * open() builds the widgets through createContents(), then runs the parent display's event loop
 * until the shell is disposed, so the call blocks until the button or the window's close box ends
 * it. result is not assigned anywhere in this class, so open() returns null.
 */
package org.melnenor.client.others;

import com.swtdesigner.SWTResourceManager;

import org.melnenor.client.GuiPositionUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DlgAboutAuthor extends Dialog {
	protected Object result;
	protected Shell shell;
	private int shell_width = 481;
	private int shell_height = 228;

	public DlgAboutAuthor(Shell parent, int style) {
		super(parent, style);		
	}
	
	public DlgAboutAuthor(Shell parent) {
		this(parent, 0);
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
	
	private StyledText styledText;

	/**
	 * Create contents of the window
	 */
	protected void createContents() {
		// The shell is built without a parent and without a modal style, so it is not owned by
		// getParent(); open() uses the parent only to get the display whose event loop it runs.
		shell = new Shell(SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.setLayout(new GridLayout());
		// This is only the starting size: RESIZE is in the style, and the GridLayout set above
		// re-lays out the children whenever the user resizes the window.
		shell.setSize(shell_width, shell_height);
		shell.setLocation(GuiPositionUtil.getCentreOfWindow(shell, shell_width, shell_height));
		shell.setText("关于作者");

		styledText = new StyledText(shell, SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY);
		// FILL_BOTH makes the text area take all spare space in the single grid column, which
		// keeps the button pinned to the bottom under its VERTICAL_ALIGN_END data.
		styledText.setLayoutData(new GridData(GridData.FILL_BOTH));
		styledText.setFont(SWTResourceManager.getFont("宋体", 10, SWT.NORMAL));
		styledText.setForeground(SWTResourceManager.getColor(128, 128, 128));
		String aboutauthor="Copyright 2003 Sam Sample\n"+
			"Copyright2006 Jo.Examplejo.example \n"+
			"BEA广州UserGroup版主\n"+
			"http://forum.example/bbs/forum.jspa?forumID=29304&start=0\n\n"+
			"CSDN安全版主, Matrix Security版主:\n"+
			"http://www.matrix.org.cn/topic.shtml?forumId=55\n\n"+
			"我的Blog:\n"+
			"http://blog.example\n\n"+
			"我的Email:\n"+		
			"author@mail.example";
		styledText.setText("Copyright2005-2006 Jo.Example\n\n"+
						   "jo.example：\n\n"+
						   "SecuritySite群: 10000000\n"+
						   "PGP中国:www.pgp.org.cn\r\n"+   
				           "\r\n" + 
							"BEA广州UserGroup Leader\r\n" + 
							"http://forum.example/bbs/forum.jspa?forumID=29304&start=0\r\n" + 
							"\r\n" + 
							"Matrix Security:\r\n" + 
							"http://www.matrix.org.cn/topic.shtml?forumId=55\r\n" + 
							"\r\n" + 
							"我的Blog:\r\n" + 
							"http://blog.example\r\n" + 
							"\r\n" + 
							"我的Email:\r\n" + 
							"author@mail.example");
		
		Button okButton = new Button(shell, SWT.NONE);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_END);
		gridData.widthHint = 85;
		okButton.setLayoutData(gridData);
		okButton.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) { 
	        	// Disposing the shell is what makes the isDisposed() loop in open() finish and
	        	// return control to the caller.
	        	shell.setVisible(false);
	        	shell.dispose();
	        }
	    });
		
		okButton.setText("OK");

	}
}
