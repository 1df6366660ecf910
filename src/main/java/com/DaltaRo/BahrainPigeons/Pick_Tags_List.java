/*
 * Lets the user describe a range of ring tags by a start number, an end number, a country code, a
 * type letter and a year. It returns the range string built by AppUtils.buildTagRange in the
 * SEL_TEXT extra. onCreate sizes the window, restores each field from preferences with defaults
 * for empty values, and lets the GO key on the year field act as OK. onClickHandler stores the
 * entries back to preferences and validates them. It finishes with the result only when the range
 * string has the expected length.
 */
package com.DaltaRo.BahrainPigeons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

//picks a range of tags
/*
 * fromInput , toInput , countryButton , pigeonTypeButton , yearInput
 * 
*/  
public class Pick_Tags_List extends Activity {
	
	public long lastClickTime = 0; // to prevent multiple clicks in 300 msec
	  public void onClickHandler(View targetView)    //handles all click events in this activity
	  {
		  // Taps within 300 ms of the last accepted tap are ignored; this also covers the GO key,
		  // since it performs a click on OK.
		  if (SystemClock.elapsedRealtime() - lastClickTime < 300){return;}  // do not accept another click in 300 msec
	      lastClickTime = SystemClock.elapsedRealtime();	                     // this is the time when click was accepted	
	      int wid = targetView.getId();
	      
	      switch(wid)
	      {
	      // Cases that break reach finish after the switch; cases that return keep the dialog
	      // open.
	      case R.id.Cancel_btn:setResult(Activity.RESULT_CANCELED);	break;

	      case R.id.OK_btn:		String tagFrom      = fromInput   .getText().toString();                  			
	      						String tagTo        = toInput  .getText().toString();
	      						String tagCountry   = countryButton    .getText().toString();
	      						String tagPigeonType= pigeonTypeButton    .getText().toString();
	      						String tagYear      = yearInput      .getText().toString();
	      						// Entries are saved before validation, so even rejected values are
	      						// restored the next time the screen opens.
	      						AppUtils.savePref(this, "LastTagsFrom", tagFrom);
	      						AppUtils.savePref(this, "LastTagsTo", tagTo);
	      						AppUtils.savePref(this, "LastTagsCountry", tagCountry);
	      						AppUtils.savePref(this, "LastTagsBreed", tagPigeonType);
	      						AppUtils.savePref(this, "LastTagsYear", tagYear); 	                          
	      						 								
	      						// Blank fields are checked first, then numbers that parse to zero,
	      						// then the order of the two numbers; the first failure clears and
	      						// focuses its field.
	      						if (tagFrom.length()==0            ){AppUtils.clearField(fromInput      );selectAll(fromInput   );return;}
	      						if (tagTo.length  ()==0            ){AppUtils.clearField(toInput      );selectAll(toInput     );return;}
	      						if (yearInput.getText().toString().length()==0    ){AppUtils.clearField(yearInput    );selectAll(yearInput  );return;}
	      						int tagFromInt=AppUtils.parseIntOrZero(tagFrom);
	      						int tagToInt  =AppUtils.parseIntOrZero(tagTo  );
	      						if (tagFromInt==0 ){AppUtils.clearField(fromInput        );selectAll(fromInput   );return;}
	      						if (tagToInt  ==0 ){AppUtils.clearField(toInput    );selectAll(toInput     );return;}
	      						// A start above the end, e.g. 40 to 25, clears both numbers
	      						// without moving the focus.
	      						if (tagFromInt> tagToInt  ){
	      		                                          AppUtils.clearField(fromInput        );
	      		                                          AppUtils.clearField(toInput    );
	                                            return;}
	      						String res=AppUtils.buildTagRange(tagFrom,tagTo,tagCountry,tagPigeonType,tagYear);
	      						// Only a range string of exactly 23 characters is returned; any
	      						// other length shows a message and keeps the dialog open.
	      						if (res.length()!=23){
	      											  AppUtils.showMessage(this,getString(R.string.IncorrectNumber),true);
	      						                      return;
	                                                  }
	                          Intent i1 = new Intent();
	       	              	  i1.putExtra("SEL_TEXT", res);
	       	              	  setResult(Activity.RESULT_OK, i1);
	       	              	  break;
	      				    
	      						
	      						
	      case R.id.tag_Country_btn:   showChoiceDialog(wid,1,countryButton);
	      						   return;
	      case R.id.tag_PigeonType_btn:showChoiceDialog(wid,2,pigeonTypeButton);
	      						   return;	
	      default:return;
	    
	      }
	      finish();
	  }


	  
	public static void selectAll(EditText editBox) {
		editBox.requestFocus();                                 // set focus
		editBox.setSelection(0, editBox.getText().length());	
	}
	  // mode: 1 for country code, 2 for pigeon type
	  public final void showChoiceDialog(final int wid,final int mode, final Button btn) {
	      switch(mode)
	      {
	      case 1: choices=AppUtils.countryCodes;
	      		  break;
	      case 2: choices = new String[26];
	                for(int i=0;i<26;i++) choices[i] = String.valueOf("ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i)); 
	                break;
	      }


			// The current button text starts checked when it is in the list; otherwise indexOf
			// gives -1 and nothing starts checked.
			int k=Math.min(Arrays.asList(choices).indexOf(btn.getText().toString()),choices.length-1);
			
	      AlertDialog.Builder builder = new AlertDialog.Builder(this);
	      builder.setSingleChoiceItems(choices, k, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int item) 
	          {
	          						// The picked value only changes the button text, which is read
	          						// again when OK is pressed.
	          						String v = choices[item]; dialog.dismiss();
	          						{
	          							switch(wid)
	          						      {
	          						      case R.id.tag_Country_btn: countryButton.setText(v);
	          						      	 										 break;
	          						      case R.id.tag_PigeonType_btn:pigeonTypeButton. setText(v);
	          														   break;
	          						      }
	          						};
	          		                
	          }	});
	      AlertDialog alert = builder.create();
	      alert.show();
	      
	  }
	public EditText  fromInput;
	public EditText  toInput;
	public EditText  yearInput;
	public Button    countryButton;
	public Button    pigeonTypeButton;
	public Button    okButton;
	
	 public String[] choices = null; //used in dialogs to showChoiceDialog

	
	/** Called when the activity is first created. */
	@Override public final void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState); 
	  
	  AppUtils.applyTheme(this);
	  setContentView(R.layout.pick_tags_list); 
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      // Width is 95 percent of the smaller screen side so it fits either orientation, e.g. 1080 by
      // 1920 pixels gives 1026.
      lp.width  = (int) (Math.min(((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(), ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight())*0.95f);
      getWindow().setAttributes(lp);	  
	  
	  fromInput     = findViewById(R.id.tagFrom_et);
	  toInput   = findViewById(R.id.tagTo_et);
	  yearInput      = findViewById(R.id.tagYear_et);
	  countryButton       = findViewById(R.id.tag_Country_btn);
	  pigeonTypeButton       = findViewById(R.id.tag_PigeonType_btn);
	
      okButton         = findViewById(R.id.OK_btn);
      
      TextView titleTextView_tv = findViewById(R.id.title_tv);
      AppUtils.setTitleIcon(titleTextView_tv, R.drawable.ic_ring, 2.0f,0);
      
      
  	  String tagsFrom       = AppUtils.getPref(this, "LastTagsFrom",    "").trim();
  	  String tagsTo         = AppUtils.getPref(this, "LastTagsTo",      "").trim();
  	  String tagsCountry    = AppUtils.getPref(this, "LastTagsCountry", "").trim();
  	  String tagsPigeonType = AppUtils.getPref(this, "LastTagsBreed",   "").trim();
  	  String tagsYear       = AppUtils.getPref(this, "LastTagsYear",    "").trim();
     
  	  // Saved values are trimmed. An empty saved country, type or year falls back to a fixed
  	  // country code, the letter J or the current two-digit year; empty numbers stay blank.
  	  fromInput.setText(tagsFrom.length()>0?tagsFrom:"");
  	  toInput.setText(tagsTo.length()>0?tagsTo:"");
  	  countryButton.setText(tagsCountry.length()>0?tagsCountry:"BHN");
  	  pigeonTypeButton.setText(tagsPigeonType.length()>0?tagsPigeonType:"J");
  	  yearInput.setText(tagsYear.length()>0?tagsYear:new SimpleDateFormat("yy",Locale.ENGLISH).format(new Date()));

      yearInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	       @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	          boolean handled = false;
	         // Only the GO action is consumed; other editor actions return false so the system
	         // handles them.
	         if (actionId == EditorInfo.IME_ACTION_GO) {
	                                             okButton.performClick();
	                                             handled = true;
	        


	                                 					  } 
	         return handled; 
	        }
	      });  

  };
}
