/*
 * Read-only editor that shows the text keytool prints for a keystore file. init resolves the
 * input's file to a local path and stores that listing in result, and createPartControl then
 * places it in a styled text area. isDirty always answers false and isSaveAsAllowed always answers
 * false, so there is never anything to save.
 */
package beldaNex.editors;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.melnenor.common.FileUtils;

public class KeytoolShellEditor extends EditorPart {

	private StyledText styledText;
	private String result = null;
	public KeytoolShellEditor() {
	}

	public void createPartControl(Composite parent) {

		Composite container = new Composite(parent,SWT.NULL);
		styledText = new StyledText(container,SWT.BORDER);
		styledText.setBounds(4, 4, 487, 342);
		// The workbench calls init before createPartControl, so result already holds the listing
		// here; it is null only when keytool could not be run or read.
		if (result != null) styledText.setText(new String(result));
		styledText.setVisible(true);
	}

	public void setFocus() {
	}

	public void doSave(IProgressMonitor monitor) {

	}

	public void doSaveAs() {

	}

	public void init(IEditorSite site, IEditorInput input)throws PartInitException {
		setSite(site);
		setInput(input);
		if (styledText != null) styledText.setText(input.getName());
		// Inputs that are not workspace files fail this cast with a ClassCastException, which is
		// not caught here.
		FileEditorInput fileinput = (FileEditorInput)input;
		try
		{
			result = keytoolListing(fileinput.getFile().getLocation().toOSString());
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Lists the contents of the keystore through the external keytool program. Its standard input
	 * is closed at once, so keytool asks for no password and lists the entries unverified.
	 */
	static String keytoolListing(String keystore) throws IOException {
		Process proc = Runtime.getRuntime().exec(new String[] { "keytool", "-list", "-v", "-keystore", keystore });
		proc.getOutputStream().close();
		InputStream instream = proc.getInputStream();
		// The bytes are decoded with the platform default charset.
		return new String(FileUtils.inputStreamToBytes(instream));
	}

	public boolean isDirty() {

		return false;
	}

	public boolean isSaveAsAllowed() {

		return false;
	}
}
