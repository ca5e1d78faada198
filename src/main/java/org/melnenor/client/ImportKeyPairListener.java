/*
 * Runs the owning shell's key pair import and then its menu update, in that order, so the update
 * runs after the import returns.
 */
package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ImportKeyPairListener extends SelectionAdapter
{
  final BeldaNexShell owner;
  
  /*package*/ ImportKeyPairListener(BeldaNexShell owner)
  {
    this.owner = owner;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    owner.importKeyPair();
    owner.updateMenu();
  }
}
