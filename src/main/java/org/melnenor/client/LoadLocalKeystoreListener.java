/*
 * Selection handler that turns off Java keystore mode in SecureSign and asks it to load a
 * certificate store from the local machine.
 */
package org.melnenor.client;

import org.melnenor.BeldaNexConstant;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

//从用户的机器加载Keystore文件
final class LoadLocalKeystoreListener extends SelectionAdapter {
	
	LoadLocalKeystoreListener(SecureSign sign, Shell shell) {
		this.secureSign = sign;
		this.shell = shell;
	}

	/**
	 * Clearing the flag first makes the isUseJavaKeystore checks in the other listeners take their
	 * non-Java branch.
	 */
	public void widgetSelected(SelectionEvent e) {
		secureSign.setUseJavaKeystore(false);
		secureSign.LoadCertStore(shell, BeldaNexConstant.LOAD_KEYSTORE_FROM_LOCAL);
	}

	final SecureSign secureSign;
	
	private final Shell shell;
}
