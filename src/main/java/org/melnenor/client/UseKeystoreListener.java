/*
 * Switches the shared SecureSign form to Java keystore mode, then loads certificates from the
 * keystore file. The flag is set before loading, so LoadCertStore and the listeners that test
 * isUseJavaKeystore see keystore mode.
 */
package org.melnenor.client;

import org.melnenor.BeldaNexConstant;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

final class UseKeystoreListener extends SelectionAdapter {
	final SecureSign secureSign;
	private final Shell shell;

	 UseKeystoreListener(final SecureSign secureSign,final Shell shell) {
		this.secureSign = secureSign;
		this.shell = shell;
	}

	public void widgetSelected(SelectionEvent e) {
		secureSign.setUseJavaKeystore(true);
		secureSign.LoadCertStore(shell,BeldaNexConstant.LOAD_KEYSTORE_FROM_FILE);
	}
}
