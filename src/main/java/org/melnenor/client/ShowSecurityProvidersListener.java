/*
 * Forwards a selection event to the owning shell's security provider display routine; the event
 * itself is never read.
 */
package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ShowSecurityProvidersListener extends SelectionAdapter
{
  final BeldaNexShell owner;
  
  /*package*/ ShowSecurityProvidersListener(BeldaNexShell owner)
  {
    this.owner = owner;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    owner.showSecurityProviders();
  }
}
