/*
 * Forwards a selection event to the owning shell's exit routine and keeps no state beyond the
 * shell reference.
 */
package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ExitApplicationListener extends SelectionAdapter
{
  final BeldaNexShell owner;
  
  /*package*/ ExitApplicationListener(BeldaNexShell owner)
  {
    this.owner = owner;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    owner.exitApplication();
  }
}
