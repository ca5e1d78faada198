/*
 * Forwards a selection event to the owning shell's keystore report routine; unlike the open, save
 * and import listeners, it makes no menu update call.
 */
package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class KeyStoreReportListener extends SelectionAdapter
{
  final BeldaNexShell owner;
  
  /*package*/ KeyStoreReportListener(BeldaNexShell owner)
  {
    this.owner = owner;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    owner.keyStoreReport();
  }
}
