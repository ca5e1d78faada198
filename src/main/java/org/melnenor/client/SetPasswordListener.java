/*
 * Sets a password on the first selected table row if its type column shows a key pair; for any
 * other type it writes a localized refusal message to the shell's status bar instead.
 */
package org.melnenor.client;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

final class SetPasswordListener extends SelectionAdapter
{
  final BeldaNexShell owner;
  
  /*package*/ SetPasswordListener(BeldaNexShell owner)
  {
    this.owner = owner;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    TableItem[] items = owner.kstable.getSelection();
    if (items != null && items.length > 0)
    {
      TableItem selecteditem = items[0];

      String entrytype = selecteditem.getText(1);
      String sAlias = selecteditem.getText(0);
      // Prints the chosen alias to standard output before the type check, so it appears for both
      // branches.
      System.out.println("Alias="+sAlias);
      // Both the English and Chinese key-pair labels are accepted, matching the menu enabling
      // rule.
      if (entrytype.equals("Key Pair") || entrytype.equals("密钥对"))
      {
        owner.SetPasswordOnSelectedKeyEntry(sAlias);
      }
      else
      {
        owner.status_bar.setText(BeldaNexShell.m_res.getString("BeldaNex.Client.CertEntryCannotSetPassword.message"));
      }
    }
  }
}
