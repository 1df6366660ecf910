/*
 * Lets the user compose a single ten-character pigeon ring tag from a four-digit number, a country
 * code, a one-letter type and a two-digit year, and returns it to the caller in the SEL_TEXT
 * extra. onCreate picks colours, title and icon from the TAG-MODE extra. It then seeds the fields
 * from the given tag, from the last tag saved in preferences, or from a default for the current
 * year. Every change to the number or year fields, and every dialog pick, rebuilds the spaced
 * preview through updateFinalTag, which also stores it as the last tag. On OK, onClickHandler
 * validates that preview before returning it.
 */
package com.DaltaRo.BahrainPigeons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

//picks a single tag
/*
 * tagNumInput , Space. countryButton , Space. pigeonTypeButton tagYearInput
 * 
*/  
public class Pick_Tag extends Activity {

	// DEFINES   OR   CONSTANTS (NUMERIC)
	public static final int DEFAULT_VALUE =0;  //value treated as empty
	
	
	public long lastClickTime = 0; // to prevent multiple clicks in 300 msec
	  public void onClickHandler(View targetView)    //handles all click events in this activity
	  {
		  // A tap within 300 ms of the previous accepted one is ignored, so a double tap cannot
		  // return a result twice.
		  if (SystemClock.elapsedRealtime() - lastClickTime < 300){return;}  // do not accept another click in 300 msec
	      lastClickTime = SystemClock.elapsedRealtime();	                     // this is the time when click was accepted	
	      int wid = targetView.getId();
	  
	      switch(wid)
	      {
	      // Cases that break fall through to the finish call after the switch; cases that return
	      // keep the screen open.
	      case R.id.Cancel_btn:setResult(Activity.RESULT_CANCELED);	break;
	      // Delete returns success with an empty tag, which lets the caller clear a value; the
	      // button is shown only for modes 101 to 106.
	      case R.id.Delete_btn:Intent i = new Intent();
	                           i.putExtra("SEL_TEXT", "");
	                           setResult(Activity.RESULT_OK, i);
	                           break;
	      
	      case R.id.OK_btn:		try{this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);} catch(Exception ex){};
		                     	// The preview is built with spaces between its parts; removing
		                     	// them gives the compact form that is checked and returned.
		                     	String tag=finalTagView.getText().toString().replace(" ","");
		                     	String tn=tagNumInput.getText().toString().trim();
		                     	String ty=tagYearInput.getText().toString().trim();
		                     	
		                     	// Checks run in order and stop at the first failure: a blank or
		                     	// zero number, then a zero or unparsable year, then a compact tag
		                     	// that is not exactly ten characters. The failing field is cleared
		                     	// and focused so the user can retype it.
		                     	if (tn.length()==0 || AppUtils.parseIntOrZero(tn)==DEFAULT_VALUE){
		                     		AppUtils.clearField(tagNumInput);
		                     		selectAll(tagNumInput);
		                     		return;
		                     	}
		                     	if (AppUtils.parseIntOrZero(ty)==DEFAULT_VALUE){
		                     		AppUtils.clearField(tagYearInput);
		                     		selectAll(tagYearInput);
		                     		return;
		                     	}
		                     	// Ten characters means 4 for the number, 3 for the country, 1 for
		                     	// the type and 2 for the year. Any other length, for example from
		                     	// a short number or year, clears both inputs.
		                     	if (tag.length()!=10) {
		                     		AppUtils.clearField(tagNumInput);
		                     		AppUtils.clearField(tagYearInput);
		                     		selectAll(tagNumInput);
		                     		return ;
		                     	}
		                     	Intent i1 = new Intent();
		                     	i1.putExtra("SEL_TEXT", tag);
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


	  
	/**
	 * Focuses the box and selects its whole text, so the next keystroke replaces it.
	 */
	public static void selectAll(EditText editBox) {
		editBox.requestFocus();                                 // set focus
		editBox.setSelection(0, editBox.getText().length());	
	}
	  // mode: 0 for digit, 1 for country code, 2 for pigeon type
	  public final void showChoiceDialog(final int wid,final int mode, final Button btn) {
	      // Fills the shared choices array for the requested list: mode 0 gives the ten digits,
	      // mode 1 the country codes and mode 2 the letters A to Z.
	      switch(mode)
	      {
	      case 0: choices = new String[10];
	      		  for(int i=0;i<10;i++) choices[i] =  String.valueOf("0123456789".charAt(i));
	      		  break;
	      case 1: choices=AppUtils.countryCodes;
	      		  break;
	      case 2: choices = new String[26];
	                for(int i=0;i<26;i++) choices[i] = String.valueOf("ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i)); 
	                break;
	      }


			// The item matching the button's current text starts checked; indexOf returns -1 when
			// there is no match, which leaves nothing checked.
			int k=Math.min(Arrays.asList(choices).indexOf(btn.getText().toString()),choices.length-1);
			
	      AlertDialog.Builder builder = new AlertDialog.Builder(this);
	      builder.setSingleChoiceItems(choices, k, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int item) 
	          {
	          						// choices is read only when an item is tapped, so it must
	          						// still hold the list this dialog was built with.
	          						String v = choices[item]; dialog.dismiss();
	          						{
	          							switch(wid)
	          						      {
	          						      case R.id.tag_Country_btn: countryButton.setText(v);
	          						      	 										 break;
	          						      case R.id.tag_PigeonType_btn:pigeonTypeButton. setText(v);
	          														   break;
	          						      }
	          		                 	// Rebuilds the preview so it shows the newly picked code
	          		                 	// or letter.
	          		                 	updateFinalTag();
	          						};
	          		                
	          }	});
	      AlertDialog alert = builder.create();
	      alert.show();
	      
	  }
	public EditText  tagNumInput;
	public EditText  tagYearInput;
	public Button    countryButton;
	public Button    pigeonTypeButton;
	public TextView  finalTagView;
	
	 public String[] choices = null; //used in dialogs to showChoiceDialog

	
	/** Called when the activity is first created. */
	@Override public final void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState); 
	  
	  AppUtils.applyTheme(this);
	  setContentView(R.layout.pick_tag); 
	  
	  AppUtils.initLayout(this);
	  
	  tagNumInput     = findViewById(R.id.tagNum_et);
	  
	  tagYearInput      = findViewById(R.id.tagYear_et);
	  countryButton       = findViewById(R.id.tag_Country_btn);
	  pigeonTypeButton       = findViewById(R.id.tag_PigeonType_btn);
      finalTagView=findViewById(R.id.finalTag_tv);
	  
      Button deleteButton     = findViewById(R.id.Delete_btn);
      
	  String tag="";
	  // 100 stays the mode when the intent carries no extras, because the swallowed exception
	  // leaves it unchanged.
	  int mode=100;
      try{
		  Bundle bundle = this.getIntent().getExtras();
		  mode=bundle.getInt("TAG-MODE");
		  tag=bundle.getString("TAG");
        }
      catch(Exception ex) { };
      
      
      LinearLayout background_ll   = findViewById(R.id.background_ll);
      TextView titleTextView_tv = findViewById(R.id.title_tv);
      // Delete starts hidden and is shown only by the modes below that set it visible.
      deleteButton.setVisibility(View.GONE);
      
     	 // Each mode changes only the border colour, title and icon, and decides whether Delete is
     	 // offered; an unknown mode keeps the layout's defaults.
     	 switch(mode)
     	 {
			case 100: background_ll.setBackgroundResource(R.drawable.border_gradient_dark_red);
					 titleTextView_tv.setText(getString(R.string.AddNewBird));
					 AppUtils.setTitleIcon(titleTextView_tv, R.drawable.ic_pigeon_add, 2.0f,0);
                     break;
			case 101: background_ll.setBackgroundResource(R.drawable.border_gradient_dark_blue);
					 titleTextView_tv.setText(getString(R.string.Sire));
					 AppUtils.setTitleIcon(titleTextView_tv, R.drawable.male, 2.0f,0);
					 deleteButton.setVisibility(View.VISIBLE);
					 break;
			case 102: background_ll.setBackgroundResource(R.drawable.border_gradient_dark_violet);
	                 titleTextView_tv.setText(getString(R.string.Dam));
	                 AppUtils.setTitleIcon(titleTextView_tv, R.drawable.female, 2.0f,0);
	                 deleteButton.setVisibility(View.VISIBLE);
	                 break;
			case 103: background_ll.setBackgroundResource(R.drawable.border_gradient_dark_blue);
	                  titleTextView_tv.setText(getString(R.string.Sire));
	                  AppUtils.setTitleIcon(titleTextView_tv, R.drawable.male, 2.0f,0);
	                  deleteButton.setVisibility(View.VISIBLE);
	                  break;
			case 104: background_ll.setBackgroundResource(R.drawable.border_gradient_dark_violet);
		                 titleTextView_tv.setText(getString(R.string.Dam));
		                 AppUtils.setTitleIcon(titleTextView_tv, R.drawable.female, 2.0f,0);
		                 deleteButton.setVisibility(View.VISIBLE);
		                 break;
			
			case 105: background_ll.setBackgroundResource(R.drawable.border_gradient_dark_orange);
                      titleTextView_tv.setText(getString(R.string.Chick1));
                      AppUtils.setTitleIcon(titleTextView_tv, R.drawable.ic_ring, 2.0f,0);
                      deleteButton.setVisibility(View.VISIBLE);
                      break;
			case 106: background_ll.setBackgroundResource(R.drawable.border_gradient_dark_orange);
                      titleTextView_tv.setText(getString(R.string.Chick2));
                      AppUtils.setTitleIcon(titleTextView_tv, R.drawable.ic_ring, 2.0f,0);
                      deleteButton.setVisibility(View.VISIBLE);
                      break;
			case 107: background_ll.setBackgroundResource(R.drawable.border_gradient_dark_orange);
                      titleTextView_tv.setText(getString(R.string.Tag));
                      AppUtils.setTitleIcon(titleTextView_tv, R.drawable.ic_search_tag, 2.0f,0);
                      break;
                      
			case 109: background_ll.setBackgroundResource(R.drawable.border_gradient_dark_green);
					  titleTextView_tv.setText(getString(R.string.Bird));
					  AppUtils.setTitleIcon(titleTextView_tv, R.drawable.ic_search_pigeon, 2.0f,0);
					  break;
		    case 110: background_ll.setBackgroundResource(R.drawable.border_gradient_dark_green);
					  titleTextView_tv.setText(getString(R.string.Bird));
					  AppUtils.setTitleIcon(titleTextView_tv, R.drawable.ic_pigeon_family, 2.0f,0);
					  break;
			case 111: background_ll.setBackgroundResource(R.drawable.border_gradient_dark_green);
					  titleTextView_tv.setText(getString(R.string.SireOrDam));
					  AppUtils.setTitleIcon(titleTextView_tv, R.drawable.ic_search_parent, 2.0f,0);
					  break;
		              
			default:				       break;
		 }

     	// The given tag is used only if it is ten characters once spaces are removed. Otherwise
     	// the last saved tag is tried, and then a default of four zeros, a fixed country code, a
     	// type letter and the current two-digit year.
     	tag=tag.replace(" ","");
     	if (tag.length()!=10){tag = AppUtils.getPref(this, "LastTag", "").replace(" ","");
     	                      if (tag.length()!=10) tag = "0000BHNJ"+ new SimpleDateFormat("yy",Locale.ENGLISH).format(new Date());
     	                      } 
		 if (tag.length()==10)
		 {
			 // Splits the compact tag by position, e.g. 1234ABCD56 gives 1234, ABC, D and 56.
			 tagNumInput.setText(tag.substring(0,4));
	    	 countryButton.setText(tag.substring(4, 7));
	    	 pigeonTypeButton.setText(tag.substring(7, 8));
	    	 tagYearInput.setText(tag.substring(8, 10));		 
		 }
      
      // Focusing the number field selects its text, so typing replaces the preloaded number.
      tagNumInput    .setSelectAllOnFocus(true);
      // Builds the first preview here. The setText calls above run before the watchers are
      // attached, so they do not trigger a rebuild themselves.
      updateFinalTag();
    


      
      // One watcher serves both input fields; the two buttons refresh the preview through the
      // dialog instead.
      TextWatcher tagWatcher = new TextWatcher() {          @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    			updateFinalTag();
    	      }
    	      @Override public void afterTextChanged(Editable s) {}
    	      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    	    };
      tagNumInput    .addTextChangedListener(tagWatcher);
      tagYearInput      .addTextChangedListener(tagWatcher);

  };
  
  /**
   * Joins the padded number, the country, the type and the padded year, with a space after the
   * number and after the country but none between type and year. Removing the spaces on OK turns
   * e.g. 1234 ABC D56 into 1234ABCD56.
   */
  public final void updateFinalTag(){
      String tagNum = tagNumInput.getText().toString();
      String tagYear = tagYearInput.getText().toString();
	  
	  final String separator = " ";
      finalTagView .setText(
    		         AppUtils.padTo(4,tagNum)   + separator  // tag number, 4 digits
    		        + countryButton    .getText().toString() + separator  // country code
    		        + pigeonTypeButton    .getText().toString()        // pigeon type letter
    		        + AppUtils.padTo(2,tagYear)   // year, 2 digits
    		        
    		        );
      // Saving on every rebuild means the last preview, even one never confirmed, seeds the next
      // onCreate.
      AppUtils.savePref(this, "LastTag",finalTagView .getText().toString());
  }
}
