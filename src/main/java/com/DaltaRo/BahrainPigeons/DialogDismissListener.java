/*
 * Dialog button handler that only closes the dialog.
 */
package com.DaltaRo.BahrainPigeons;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener 
{
  @Override
  public 
  void onClick(final DialogInterface dialog, int which) 
  {
    dialog.dismiss();
  }
}
