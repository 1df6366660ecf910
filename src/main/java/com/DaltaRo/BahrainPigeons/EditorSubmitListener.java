/*
 * Lets the keyboard's Done action confirm an AlertDialog by clicking the dialog's positive button.
 * The text field then submits the same way the button does. Other editor actions return false and
 * are left to the default handling.
 */
package com.DaltaRo.BahrainPigeons;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class EditorSubmitListener implements TextView.OnEditorActionListener 
{
  public final AlertDialog dialog;
  
  public
  EditorSubmitListener(final AlertDialog keyboardDialog) 
  {
    dialog = keyboardDialog;
  }

  @Override
  public 
  boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) 
  {
    if (actionId == EditorInfo.IME_ACTION_DONE)
    {
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      return true;
    }
    
    return false;
  }
}
