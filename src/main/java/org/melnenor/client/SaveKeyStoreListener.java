/*
 * Runs the owning shell's save routine and then its menu update, in that order, so the update runs
 * after saving returns.
 */
package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SaveKeyStoreListener extends SelectionAdapter
{
  final BeldaNexShell owner;
  
  /*package*/ SaveKeyStoreListener(BeldaNexShell owner)
  {
    this.owner = owner;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    owner.saveKeyStore();
    owner.updateMenu();
  }
}
