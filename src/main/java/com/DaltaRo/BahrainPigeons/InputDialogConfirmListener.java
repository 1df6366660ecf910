/*
 * Handles the confirm button of a one-field input dialog, and the field's value takes one of three
 * paths chosen by mode. Mode 0 saves the text as "searchText" and scrolls the list's table to the
 * first match. Modes 1 and 2 send a non-empty value to the server as a "chName" or "cage"
 * parameter through the list's PigeonServerClient. The keyboard is hidden and the dialog dismissed
 * first, so this happens in every mode.
 */
package com.DaltaRo.BahrainPigeons;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import app.ui.RequestHelper;

public final class InputDialogConfirmListener implements DialogInterface.OnClickListener 
{
  public final List list;
  public final EditText text;
  public final int mode;
  
  public 
  InputDialogConfirmListener(final int dialogMode, final EditText editText, final List listActivity)
  {
    list = listActivity;
    text = editText;
    mode = dialogMode;
  }

  @Override
  public 
  void onClick(final DialogInterface dialog, int which) 
  {
    AppUtils.hideKeyboard(text);
    dialog.dismiss();
    
    // Trimmed input: with "  A1 " only "A1" is searched or sent. Input that is only spaces becomes
    // empty and is skipped by modes 1 and 2.
    final String s = text.getText().toString().trim();

    switch(mode)
    {
      case 0: 
        AppUtils.savePref(list, "searchText", s);
        final View targetView = list.itemsTable;
        final int[] point = new int[2];
        AppUtils.findTextPosition(targetView, s, point);
        final Context viewContext = targetView.getContext();
        // findTextPosition leaves point[0] at 0 when there is no match. The scroll below then
        // still runs, to point[1].
        if(point[0]==0) AppUtils.showMessage(viewContext, viewContext.getString(R.string.NotFound), true);
        list.scrollView.scrollTo(0, point[1]);
        break;
        
      case 1:
        if( s.length() > 0 )
        {
          final PigeonServerClient requester = list.requester;
          final ArrayList params = RequestHelper.newParamList(requester);
          params.add( new BasicNameValuePair("chName", s) );
          // The extra argument 2 is passed only for "addChamp". The "addEggsRec" request below is
          // built without it.
          requester.new ServerRequestTask(params, "addChamp", 2).execute();
        }
        break;

      case 2:
        if( s.length() > 0 )
        {
          final PigeonServerClient requester = list.requester;
          final ArrayList params = RequestHelper.newParamList(requester);
          params.add( new BasicNameValuePair("cage", s) );
          requester.new ServerRequestTask(params, "addEggsRec").execute();
        }
        break;
    }
    
  }//onClick

}//InputDialogConfirmListener
