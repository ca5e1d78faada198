/*
 * Runs the owning shell's keystore open routine and then its menu update, in that order, so the
 * update runs after opening returns.
 */
package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class OpenKeyStoreListener extends SelectionAdapter
{
  final BeldaNexShell owner;
  
  /*package*/ OpenKeyStoreListener(BeldaNexShell owner)
  {
    this.owner = owner;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    owner.openKeyStore();
    owner.updateMenu();
  }
}
