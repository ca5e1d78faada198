/*
 * Opens the random-collector dialog, keeps the returned seed in the static SecureSign.random_seed,
 * and reports the result in txtRandomSeed: green digest text or red warning text.
 */
package org.melnenor.client;

import com.swtdesigner.SWTResourceManager;

import org.melnenor.client.random.DlgRandomCollector;
import org.melnenor.security.crypto.digest.DigestUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

final class RandomSeedListener extends SelectionAdapter {
		
	RandomSeedListener(SecureSign sign, Shell shell) {
		this.secureSign = sign;
		this.shell = shell;
	}

	public void widgetSelected(SelectionEvent e) {
		// 启动随机数生成对话框
		DlgRandomCollector dlg_random = new DlgRandomCollector(shell);						
		dlg_random.open();
		// The assignment happens even when the dialog returns null, so cancelling clears any seed
		// collected earlier.
		if((SecureSign.random_seed = dlg_random.getRandomSeed()) != null){
			secureSign.txtRandomSeed
			.setForeground(SWTResourceManager.getColor(0, 255, 0));
			// The field shows DigestUtils.SHA1 of the seed, read through the platform default
			// charset, not the seed bytes themselves.
			secureSign.txtRandomSeed
			.setText(DigestUtils.SHA1(new String(SecureSign.random_seed)));
		} else{
			secureSign.txtRandomSeed
			.setForeground(SWTResourceManager.getColor(255, 0, 0));
			secureSign.txtRandomSeed.setText("NO SEED GENERATED!");
		}
	}
	
	final SecureSign secureSign;
	
	private final Shell shell;
	
}
