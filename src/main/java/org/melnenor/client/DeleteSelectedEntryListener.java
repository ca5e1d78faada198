/*
 * Reads the alias from the first column of the first selected keystore table row and hands it to
 * the owning shell's delete routine.
 */
package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

final class DeleteSelectedEntryListener extends SelectionAdapter
{
  final BeldaNexShell owner;
  
  /*package*/ DeleteSelectedEntryListener(BeldaNexShell owner)
  {
    this.owner = owner;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    TableItem[] items = owner.kstable.getSelection();
    // An empty selection does nothing, and when several rows are selected only the first is
    // deleted.
    if (items != null && items.length > 0)
    {
      TableItem selecteditem = items[0];
      String sAlias = selecteditem.getText(0);

      owner.deleteSelectedEntry(sAlias);
    }
  }
}
