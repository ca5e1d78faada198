package org.melnenor.client;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

final class FillTableOnFocusListener extends FocusAdapter
{
  final BeldaNexShell owner;
  
  /*package*/ FillTableOnFocusListener(BeldaNexShell owner)
  {
    this.owner = owner;
  }
  
  /**
   * The table is rebuilt on every focus gain rather than cached between them.
   */
  public void focusGained(FocusEvent e)
  {
    // Whenever the table gains focus, refill it
    // if a keystore is loaded
    if (owner.m_keyStoreWrap != null) {
      owner.fillTable();
    }
  }
}
