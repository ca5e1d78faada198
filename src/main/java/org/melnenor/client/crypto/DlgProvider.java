/*
 * Builds a modal SWT window that lists every security provider registered with
 * java.security.Security, showing its name, version, description and each property as a
 * tab-indented key=value line. open() calls createContents, which fills a read-only text area once
 * from getProviderInfo, and then runs the event loop until the shell is disposed. The copy button
 * puts the text area's contents on the AWT system clipboard, and the OK button hides and disposes
 * the shell, which ends that loop.
 */
package org.melnenor.client.crypto;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.security.Provider;
import java.security.Security;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.ResourceBundle;

import org.melnenor.client.GuiPositionUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that shows the installed security providers and their properties.
 */
public class DlgProvider extends Dialog {

	private StyledText providerText;
	protected Object result;
	protected Shell shell;
	/**
	 * Labels come from the "resources" bundle, loaded once per class; a key missing from it makes
	 * getString throw while the text is being built.
	 */
	private static ResourceBundle m_res = ResourceBundle.getBundle("resources"); 
	/**
	 * Pixel size of the window, also handed to the centering helper so the position is worked out
	 * from the window's own size.
	 */
	private int shell_width = 500; 
	private int shell_height = 344;

	
	public DlgProvider(Shell parent, boolean modal) {
	    this(parent, 0); // your default style bits go here (not the Shell's style bits)
	}
	
	public DlgProvider(Shell parent, int style) {
		super(parent, style);
	}
	
	public DlgProvider(Shell parent) {
		this(parent, 0);
	}

	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until closeDialog or the window's close box disposes the shell;
		// sleeping when no event is pending keeps the loop from spinning.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	protected void createContents() {
	
		
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setSize(shell_width, shell_height);
		shell.setLocation(GuiPositionUtil.getCentreOfWindow(shell, shell_width, shell_height));
		shell.setText("安全提供者");

		providerText = new StyledText(shell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL|SWT.READ_ONLY);
		providerText.setBounds(5, 10, 480, 270);
		// The text is built once, so providers registered later appear only after the dialog is
		// reopened.
		providerText.setText(getProviderInfo());

		Button copytoclipButton = new Button(shell, SWT.NONE);
		copytoclipButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				copyToClipboard();
			}
		});
		copytoclipButton.setText("CopyToClip");
		copytoclipButton.setBounds(101, 292, 104, 23);

		Button okButton = new Button(shell, SWT.NONE);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				okPressed();
			}
		});
		okButton.setText("OK");
		okButton.setBounds(263, 292, 120, 23);
	}

	private String getProviderInfo() {
		StringBuffer strBuff = new StringBuffer();

		// Providers come back in preference order, and the loop keeps that order, one block each,
		// separated by a blank line.
		Provider[] providers = Security.getProviders();
		Enumeration myenum;
		Provider provider;
		for (int iCnt = 0; iCnt < providers.length; ++iCnt) {
			provider = providers[iCnt];

			strBuff.append(MessageFormat.format(m_res.getString("DProviderInfo.ProviderName"), provider.getName()));

			strBuff.append("\n");
			strBuff.append(MessageFormat.format(m_res.getString("DProviderInfo.ProviderVersion"),
					String.valueOf(provider.getVersion())));
			strBuff.append("\n");
			strBuff.append(MessageFormat.format(m_res.getString("DProviderInfo.ProviderDescription"),
					provider.getInfo()));
			strBuff.append("\n");

			strBuff.append(m_res.getString("DProviderInfo.ProviderProperties"));
			strBuff.append("\n");
			// Provider is a Properties table, so keys and values are cast to String; the
			// enumeration gives no sorted order.
			myenum = provider.propertyNames();
			while (myenum.hasMoreElements()) {
				String sKey = (String) myenum.nextElement();
				String sValue = (String) provider.getProperty(sKey);

				strBuff.append("\t");
				strBuff.append(sKey);
				strBuff.append("=");
				strBuff.append(sValue);
				strBuff.append("\n");
			}
			strBuff.append("\n");

		}

		return strBuff.toString();
	}

	final void copyToClipboard() {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		StringSelection copied = new StringSelection(providerText.getText());
		// The selection object serves as both the contents and their clipboard owner.
		clipboard.setContents(copied, copied);
	}

	final void okPressed() {
		closeDialog();
	}

	private void closeDialog() {
		// Disposing the shell makes isDisposed true, which lets open() return.
		shell.setVisible(false);
		shell.dispose();
	}

}
