/*
 * Runs the owning shell's key pair generation and then its menu update, in that order, so the
 * update runs after generation returns.
 */
package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class GenerateKeyPairListener extends SelectionAdapter
{
  final BeldaNexShell owner;
  
  /*package*/ GenerateKeyPairListener(BeldaNexShell owner)
  {
    this.owner = owner;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    owner.generateKeyPair();
    owner.updateMenu();
  }
}
