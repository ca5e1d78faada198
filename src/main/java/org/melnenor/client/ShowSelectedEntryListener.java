/*
 * Shows the first selected table row by passing its entry type (second column) and alias (first
 * column) to the owning shell's display routine.
 */
package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

final class ShowSelectedEntryListener extends SelectionAdapter
{
  final BeldaNexShell owner;
  
  /*package*/ ShowSelectedEntryListener(BeldaNexShell owner)
  {
    this.owner = owner;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    TableItem[] items = owner.kstable.getSelection();
    // An empty selection does nothing, and when several rows are selected only the first is shown.
    if (items != null && items.length > 0)
    {
      TableItem selecteditem = items[0];

      // Get entry type and alias of
      // selected row and show selected entry
      String entrytype = selecteditem.getText(1);
      String sAlias = selecteditem.getText(0);

      owner.showSelectedEntry(entrytype, sAlias);
    }
  }
}
