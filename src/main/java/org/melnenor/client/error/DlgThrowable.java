/*
 * Shows a throwable's toString text in a resizable dialog with a Detail button that opens
 * DlgThrowableDetail for the same throwable. A constructor stores the throwable and an optional
 * title. open() builds the widgets through createContents and then runs an event loop until the
 * shell is disposed. The shell and throwable fields are shared by createContents, the button
 * listener and showThrowableDetail, so the detail view can only be reached after open has been
 * called.
 */
package org.melnenor.client.error;

import java.util.ResourceBundle;

import org.melnenor.client.GuiPositionUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DlgThrowable extends Dialog {

    /**
     * Returned by open; nothing in this class assigns it, so open returns null here.
     */
    protected Object result;
    protected Shell shell;

    /**
     * Initial shell size in pixels, also passed to the window-centring call.
     */
    private int shell_width = 352;

    private int shell_height = 103;

    /**
     * Loaded when the class initializes; a missing "resources" bundle makes getBundle throw
     * MissingResourceException, and the class then fails to load.
     */
    private static ResourceBundle m_res = ResourceBundle.getBundle("resources");

    private Throwable m_throwable;

    // Title given to the constructor; applied once the shell exists
    private String m_title;

    /**
     * @wbp.parser.constructor
     */
    public DlgThrowable(final Shell parent, final String sTitle,
            final boolean modal, final Throwable throwable) {
        super(parent, SWT.NONE);
        m_throwable = throwable;
        m_title = sTitle;
    }

    /**
     * @wbp.nls.exclude
     */
    public DlgThrowable(final Shell parent, final boolean modal,
            final Throwable throwable) {
        super(parent, SWT.NONE);
        m_throwable = throwable;
    }

    /**
     * Leaves m_throwable null, so createContents would throw on toString; only the
     * throwable-taking constructors give a dialog that can open.
     */
    public DlgThrowable(final Shell parent, final int style) {
        super(parent, style);
    }

    public DlgThrowable(final Shell parent) {
        this(parent, SWT.NONE);
    }

    public Object open() {
        createContents();

        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        // Blocks the caller: events are dispatched, sleeping while the queue is empty, until the
        // shell is disposed, for example by closing the window.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result;
    }

    protected void createContents() {
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MAX
                | SWT.RESIZE);

        shell.setLayout(new GridLayout());
        shell.setSize(shell_width, shell_height);
        shell.setLocation(GuiPositionUtil.getCentreOfWindow(shell,
                shell_width, shell_height));
        // Default title, replaced by m_title when the first constructor supplied one.
        shell.setText("出错提示");
        if (m_title != null) {
            shell.setText(m_title);
        }
        // Runs after setSize, so centring uses the final size; this later location replaces the
        // window-centred one.
        shell.setLocation(GuiPositionUtil.getCentreOfDesktop(shell));

        Label labelError = new Label(shell, SWT.WRAP | SWT.BORDER);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 9;
        labelError.setLayoutData(gridData);
        // Only the class name and message reach this label; the stack trace is left to the detail
        // dialog.
        labelError.setText(m_throwable.toString());

        Button detailButton = new Button(shell, SWT.NONE);
        GridData gridData_1 = new GridData(GridData.HORIZONTAL_ALIGN_END);
        gridData_1.widthHint = 73;
        detailButton.setLayoutData(gridData_1);
        detailButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                showThrowableDetail();
            }
        });
        detailButton.setText("Detail");
    }

    /**
     * The detail dialog is parented to this shell, and its own event loop keeps this listener from
     * returning until it closes.
     */
    final void showThrowableDetail() {
        DlgThrowableDetail dlgThrowableDetail = new DlgThrowableDetail(shell,
                true, m_throwable);
        dlgThrowableDetail.open();
    }

    private void closeDialog() {
        shell.setVisible(false);
        shell.dispose();
    }

}
