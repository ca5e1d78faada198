package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

final class GenerateCsrSelectedEntryListener extends SelectionAdapter
{
  final BeldaNexShell owner;
  
  /*package*/ GenerateCsrSelectedEntryListener(BeldaNexShell owner)
  {
    this.owner = owner;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    TableItem[] items = owner.kstable.getSelection();
    // No-op with an empty selection; a CSR is requested for the first selected row only.
    if (items != null && items.length > 0)
    {
      TableItem selecteditem = items[0];

      // Get entry type and alias of
      // selected row and generate a CSR for it
      String entrytype = selecteditem.getText(1);
      // Alias is read from column 0 and the entry type from column 1.
      String sAlias = selecteditem.getText(0);

      owner.generateCsrSelectedEntry(entrytype, sAlias);
    }
  }
}
