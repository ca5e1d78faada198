/*
 * Each time the entry context menu opens, enables or disables the CSR, CA-reply and key-password
 * items according to the entry type in the second column of the first selected row.
 */
package org.melnenor.client;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

final class EntryMenuShownListener extends MenuAdapter
{
  final BeldaNexShell owner;
  private final MenuItem menuItem_GenCSR ;
  private final MenuItem menuItem_ImportCAReply ;
  
  /*package*/ EntryMenuShownListener(BeldaNexShell owner, MenuItem menuItem_GenCSR, MenuItem menuItem_ImportCAReply)
  {
    this.owner = owner;
    this.menuItem_GenCSR = menuItem_GenCSR;
    this.menuItem_ImportCAReply = menuItem_ImportCAReply;
  }
  
  public void menuShown(MenuEvent e)
  {
    TableItem [] items = owner.kstable.getSelection();
    // With no selection the three items keep whatever enabled state the previous showing left them
    // in.
    if (items != null && items.length > 0)
    {
      TableItem selecteditem = items[0]; 
      String entrytype = selecteditem.getText(1);
      // Only the English and Chinese key-pair labels enable the items; any other type text
      // disables all three together, so they never disagree.
      if( ! entrytype.equals("Key Pair") && ! entrytype.equals("密钥对") )
      {
        menuItem_GenCSR.setEnabled(false);
        menuItem_ImportCAReply.setEnabled(false);
        owner.menuItem_setKeyPass.setEnabled(false);
      }
      else
      {
        menuItem_GenCSR.setEnabled(true);
        menuItem_ImportCAReply.setEnabled(true);
        owner.menuItem_setKeyPass.setEnabled(true);
      }
    }
  }
}
