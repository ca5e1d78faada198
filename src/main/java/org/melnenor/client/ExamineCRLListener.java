/*
 * Forwards a selection event to the owning shell's CRL examination routine; the event itself is
 * never read.
 */
package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ExamineCRLListener extends SelectionAdapter
{
  final BeldaNexShell owner;
  
  /*package*/ ExamineCRLListener(BeldaNexShell owner)
  {
    this.owner = owner;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    owner.examineCRL();
  }
}
