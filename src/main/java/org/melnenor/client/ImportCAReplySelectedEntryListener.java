package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

final class ImportCAReplySelectedEntryListener extends SelectionAdapter
{
  final BeldaNexShell owner;
  
  /*package*/ ImportCAReplySelectedEntryListener(BeldaNexShell owner)
  {
    this.owner = owner;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    TableItem[] items = owner.kstable.getSelection();
    // Skipped without a selection; the CA reply goes to the first selected row only.
    if (items != null && items.length > 0)
    {
      TableItem selecteditem = items[0];

      // Get entry type and alias of
      // selected row and import a CA reply into it
      String entrytype = selecteditem.getText(1);
      // Alias sits in column 0 and the entry type in column 1.
      String sAlias = selecteditem.getText(0);

      owner.importCAReplySelectedEntry(entrytype, sAlias);
      owner.updateMenu();
    }
  }
}
