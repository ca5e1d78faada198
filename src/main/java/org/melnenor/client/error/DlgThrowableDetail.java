/*
 * Shows the full stack trace of a throwable, including each chained cause, in a scrollable
 * application-modal dialog that is closed with an OK button. open() calls createContents, which
 * fills a text area through getThrowableStackTrace, then runs the event loop until the shell is
 * disposed. OK leads to okPressed and then closeDialog, which hides and disposes the shell and so
 * ends that loop. The text placed between causes comes from the "resources" bundle, loaded once
 * for the class.
 */
package org.melnenor.client.error;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.ResourceBundle;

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

public class DlgThrowableDetail extends Dialog {

    private StyledText m_DetailThrow;

    protected Object result;
    protected Shell shell;

    /**
     * Loaded when the class initializes; if the bundle is missing, getBundle throws
     * MissingResourceException and the class cannot be loaded.
     */
    private static ResourceBundle m_res = ResourceBundle.getBundle("resources");

    private Throwable m_throwable;

    private int shell_width = 425;

    private int shell_height = 296;

    public DlgThrowableDetail(final Shell parent, final boolean model,
            final Throwable throwable) {
        super(parent, SWT.NONE);
        m_throwable = throwable;
    }

    public DlgThrowableDetail(Shell parent, int style) {
        super(parent, style);
    }

    public DlgThrowableDetail(Shell parent) {
        this(parent, SWT.NONE);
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

    protected void createContents() {
        // APPLICATION_MODAL blocks input to the application's other windows while the trace is
        // shown.
        shell = new Shell(getParent(), SWT.DIALOG_TRIM
                | SWT.APPLICATION_MODAL);
        shell.setLayout(new GridLayout());

        shell.setSize(shell_width, shell_height);
        shell.setLocation(GuiPositionUtil.getCentreOfWindow(shell,
                shell_width, shell_height));
        shell.setText("详细出错信息");
        shell.setLocation(GuiPositionUtil.getCentreOfDesktop(shell));

        m_DetailThrow = new StyledText(shell, SWT.BORDER | SWT.V_SCROLL
                | SWT.H_SCROLL);
        m_DetailThrow.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Requires m_throwable to be non-null, so only the throwable-taking constructor yields a
        // dialog that can open.
        m_DetailThrow.setText(getThrowableStackTrace(m_throwable));

        Button okButton = new Button(shell, SWT.NONE);
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        gridData.widthHint = 47;
        okButton.setLayoutData(gridData);
        okButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                okPressed();
            }
        });
        okButton.setText("OK");
    }

    // Builds the stack trace text, following the chain of causes
    private String getThrowableStackTrace(Throwable throwable) {
        // Example: an exception with two frames and one cause gives its toString line, two
        // tab-indented frame lines, a blank line, the separator, a blank line, then the cause's
        // block built the same way. Recursion stops at the first null cause.
        StringBuffer strBuff = new StringBuffer();
        strBuff.append(throwable.toString());
        strBuff.append("\n");
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        for (int iCnt = 0; iCnt < stackTrace.length; iCnt++) {
            strBuff.append("\t");
            strBuff.append(stackTrace[iCnt].toString());
            strBuff.append("\n");
        }

        Throwable cause = throwable.getCause();
        if (cause != null) {
            strBuff.append("\n");
            // The key must be present in the bundle, otherwise getString throws
            // MissingResourceException while the dialog is being built.
            strBuff.append(m_res.getString("DThrowableDetail.Separator"));
            strBuff.append("\n\n");
            strBuff.append(getThrowableStackTrace(cause));
        }
        return strBuff.toString();
    }

    private void copyToClipboard() {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Takes the current text, including any edits made in the text area, and hands it to the
        // AWT system clipboard; the selection also serves as its own owner callback.
        StringSelection copied = new StringSelection(m_DetailThrow.getText());
        clipboard.setContents(copied, copied);
    }

    private void okPressed() {
        closeDialog();
    }

    private void closeDialog() {
        // Disposing makes the loop condition in open false, so open returns.
        shell.setVisible(false);
        shell.dispose();
    }

}
