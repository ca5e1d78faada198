/*
 * Runs the owning shell's new-keystore routine and then its menu update, in that order, so the
 * update runs after creation returns.
 */
package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class NewKeyStoreListener extends SelectionAdapter
{
  final BeldaNexShell owner;
  
  /*package*/ NewKeyStoreListener(BeldaNexShell owner)
  {
    this.owner = owner;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    owner.newKeyStore();
    owner.updateMenu();
  }
}
