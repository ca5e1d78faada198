/*
 * Runs the owning shell's save-as routine and then its menu update, in that order, so the update
 * runs after saving returns.
 */
package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SaveKeyStoreAsListener extends SelectionAdapter
{
  final BeldaNexShell owner;
  
  /*package*/ SaveKeyStoreAsListener(BeldaNexShell owner)
  {
    this.owner = owner;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    owner.saveKeyStoreAs();
    owner.updateMenu();
  }
}
