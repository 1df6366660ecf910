/*
 * Lets the user write a message of up to 500 characters and, on OK, sends it to the server either
 * as an edit of an existing record or as a new message to a recipient. onCreate reads the message
 * id, recipient, text and category from the launching intent, and the id decides whether the
 * screen is in edit or add mode. It also sets the input cap and a counter of remaining characters.
 * onClickHandler then uses those fields to build the request parameters through the shared server
 * client.
 */
package com.DaltaRo.BahrainPigeons;

import app.ui.CharCounterWatcher;
import app.ui.NoOpInputFilter;
import app.ui.RequestHelper;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class Pick_Msg extends Activity {
	public long lastClickTime = 0; // to prevent multiple clicks in 300 msec
	  public void onClickHandler(View targetView)    //handles all click events in this activity
	  {
		  // Clicks within 300 ms of the last accepted one are dropped; elapsedRealtime only moves
		  // forward and ignores wall-clock changes.
		  if (SystemClock.elapsedRealtime() - lastClickTime < 300){return;}  // do not accept another click in 300 msec
	      lastClickTime = SystemClock.elapsedRealtime();	                     // this is the time when click was accepted	
	      int wid = targetView.getId();
	  
	      switch(wid)
	      {
			case R.id.Cancel_btn:
				setResult(Activity.RESULT_CANCELED);
				finish(); return;
			// Clears the server client's debug output and keeps the screen open.
			case R.id.ClearLog_btn:	server.clearDebugOutput();
				return;
		  case R.id.OK_btn:
				String msgText=messageInput.getText().toString().trim();
				if (msgText.length()>0) {
				    // A positive id edits an existing record with changeMsgText. An empty or
				    // non-numeric id parses to zero, so a new message is added for the recipient
				    // in the current category. The activity is not finished here in either case.
				    if (AppUtils.parseIntOrZero(msgId)>0) {
				        ArrayList params = RequestHelper.newParamList(server);
				        params.add(new BasicNameValuePair("rec_id", msgId));
				        params.add(new BasicNameValuePair("text", msgText));
				        server.new ServerRequestTask(params, "changeMsgText", 2).execute();
				    } else {
				        ArrayList params = RequestHelper.newParamList(server);
				        params.add(new BasicNameValuePair("userTo", recipient));
				        params.add(new BasicNameValuePair("text", msgText));
				        params.add(new BasicNameValuePair("cat", String.valueOf(category)));
				        server.new ServerRequestTask(params, "addMsgText", 2).execute();
				    }
					return;
				} else {
					// Blank or whitespace-only text only shows a notice; control then falls into
					// default and returns.
					AppUtils.showMessage(this, getString(R.string.NothingToSend), true);
				}
				
			default:  return;
	      }
	  }

	public TextView  titleView;
    public TextView  remainingCharView;
    public EditText  messageInput;
    public TextView  okButton;
    
 // used for executing web queries and getting results
  public PigeonServerClient server;
  
  public String msgId = "";
  public String recipient = "";
  public String originalText= "";
  public int category = 0;
  
  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState); 
    
    AppUtils.applyTheme(this);
    setContentView(R.layout.pick_msg);
    
    titleView = findViewById(R.id.title_tv);
    remainingCharView= findViewById(R.id.remainingChar_tv);
    messageInput = findViewById(R.id.typedText_et);
    okButton = findViewById(R.id.OK_btn);
   
    server = new PigeonServerClient(this);
    
    AppUtils.initLayout(this);
    try
      {
          Bundle bundle = this.getIntent().getExtras();
          msgId        = bundle.getString("MSG-ID");
          recipient    = bundle.getString("USER-TO");
          originalText = bundle.getString("MSG-TEXT");
          category     = bundle.getInt("MSG-CAT");
      }
       catch(Exception ex) { };
    // If the extras are missing, the exception is swallowed and the fields keep their defaults. A
    // missing USER-TO key gives null, which is reset here to empty so it can still be sent as a
    // parameter.
    if (recipient==null) recipient = "";
    
    // A non-empty id puts the screen in edit mode; otherwise the title comes from the category
    // number.
    if (msgId.length()>0) {
        titleView.setText(getString(R.string.Edit));
        okButton .setText(getString(R.string.Update));
      } else {
        titleView.setText(AppUtils.getCategoryTitle(this,""+category ));
        okButton .setText(getString(R.string.Add));
      }

    //set initial data;
    NoOpInputFilter                    myFilter = new NoOpInputFilter();
    // 500-character cap; the counter below starts at 500 less the given text's length.
    InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(500); // maximum length 
    messageInput.setFilters(new InputFilter[]{myFilter, lengthFilter});
    
    // The length filter also applies to setText, so a longer given text is cut to 500 characters
    // before it is shown.
    messageInput.setText(originalText);
    messageInput.setSelection(messageInput.getText().length());
    messageInput.setHint(getString(R.string.AddMessage));
    messageInput.addTextChangedListener(new CharCounterWatcher(this));   // updates the remaining character counter
    
    // Sets the starting count, e.g. a 120-character text shows 380; after this the watcher keeps
    // it current.
    remainingCharView.setText(""+(500-messageInput.getText().length()));
    
  };

}
