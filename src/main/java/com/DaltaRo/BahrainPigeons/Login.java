/*
 * Runs one account form in four modes: sign in (0), new user (1), change password (2) and forgot
 * password (3). setMode stores the mode in pageMode, hides every control and then shows the ones
 * that mode needs. updateSubmitState checks the visible fields and colours them for that mode.
 * onClickHandler reads the same pageMode on submit to pick which request to send through
 * PigeonServerClient. The client's error receiver is registered in onResume and unregistered in
 * onPause, so the two must stay paired.
 */
package com.DaltaRo.BahrainPigeons;

import app.ui.LoginEditorActionListener;
import app.ui.LoginTextWatcher;
import app.ui.RequestHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;

public class Login extends Activity {

	/**
	 * The sign-in mode, used by onCreate and by the back key when leaving forgot-password mode.
	 */
	public static final int DEFAULT_MODE = 0;
	//
	public int pageMode;
	/**
	 * Elapsed-realtime milliseconds of the last accepted click; starting at 0 lets the first click
	 * through.
	 */
	public long lastClickTime = 0;
	//
	public EditText codeField, passwordField, repeatPasswordField, newPasswordField, nameField, 
		emailField, phoneField, passHintField;
	public TextView codeLabel, passLabel1, passLabel2, passLabel3, nameLabel, emailLabel, 
		phoneLabel, passHintLabel, messageLabel;
	public LinearLayout controlsLayout;
	public Button submitButton;
	/**
	 * Created in onCreate; its inner ServerRequestTask class sends every request, and its error
	 * receiver is tied to the resume/pause cycle.
	 */
	public PigeonServerClient client;
	/**
	 * Toggled by the ShowPassword menu item; false means the three password fields mask their
	 * text.
	 */
	public boolean showPassword = false;
	/**
	 * Stays null until onCreateOptionsMenu runs, so setMode calls made during onCreate skip the
	 * menu update.
	 */
	public Menu optionsMenu;
	
	/**
	 * Handles the form's buttons. Submit reads every field trimmed and lowercased with the default
	 * locale, except the name, which is only trimmed. It then branches on pageMode.
	 */
	public void onClickHandler(View v)	{
		
		// Prevent clicks too close to each other
		if (SystemClock.elapsedRealtime() - lastClickTime < 300 )  return;
		// The timestamp moves only on accepted clicks: clicks at 0, 200 and 400 ms accept the
		// first, reject the second (200 < 300) and accept the third (400 - 0 >= 300).
		lastClickTime = SystemClock.elapsedRealtime();
		
		switch (v.getId())	{

			case R.id.clearForm_btn:
				clearForm();
				break;

			case R.id.ClearLog_btn:
				client.clearDebugOutput();
				break;
				
			case R.id.submit_btn:

				// Read inputs
				String uCode = codeField.getText().toString().trim().toLowerCase(Locale.getDefault());
				// Because passwords are lowercased, "Secret" and "secret" produce the same saved
				// and sent value.
				String uPassword = passwordField.getText().toString().trim().toLowerCase(Locale.getDefault());
				String repeatedPass = repeatPasswordField.getText().toString().trim().toLowerCase(Locale.getDefault());
				String name = nameField.getText().toString().trim();
				String email = emailField.getText().toString().trim().toLowerCase(Locale.getDefault());
				String phone = phoneField.getText().toString().trim().toLowerCase(Locale.getDefault());
				String passHint = passHintField.getText().toString().trim().toLowerCase(Locale.getDefault());

				// (Re-)generate UUID, we'll need it anyway
				String uUid = UUID.randomUUID().toString();										

				switch (pageMode) {
				
					case 0:	// Normal sign in:
						
						// The && chain stops at the first field whose validateField result is
						// empty, so later fields are not checked once one fails.
						if (AppUtils.validateField(this, uCode, codeField, 0).length() > 0 && 
							AppUtils.validateField(this, uPassword, passwordField, 1).length() > 0) {
							// The encoded code and password and a fresh UUID are written to prefs
							// before the request list is built.
							AppUtils.savePref(this, "uCode", AppUtils.encodeValue(uCode));
							AppUtils.savePref(this, "uPass", AppUtils.encodeValue(uPassword));
							AppUtils.savePref(this, "uUid", uUid);
							// Sign-in sends only the base list from RequestHelper, with the
							// "signIn" action.
							ArrayList params = RequestHelper.newParamList(client);
							client.new ServerRequestTask(params, "signIn", 2).execute();
						}	
						break;

					case 1: // Adding new user:
						
						// Check inputs one by one
						if (AppUtils.validateField(this, uCode, codeField, 0).length() > 0 &&
							AppUtils.validateField(this, name, nameField, 4).length() > 0 &&
							AppUtils.validateField(this, email, emailField, 6).length() > 0 &&
							AppUtils.validateField(this, uPassword, passwordField, 1).length() > 0) {

							// Check passwords
							boolean passwordsMatch = true;
							// These re-read the same fields as uPassword and repeatedPass, with
							// the same trimming and lowercasing.
							String pass1 = passwordField.getText().toString().trim().toLowerCase(Locale.getDefault());
							String pass2 = repeatPasswordField.getText().toString().trim().toLowerCase(Locale.getDefault());
							// On a mismatch the message is shown and the cursor is put at the end
							// of the repeat field. passwordsMatch then stays false, which skips
							// the hint and phone checks and the request.
							if (!pass1.equals(pass2)) {
								AppUtils.showMessage(this, getString(R.string.PasswordsAreDifferent), true);
								// Reset repeatPasswordField focus and insertion point
								AppUtils.resetFieldError(repeatPasswordField);
								repeatPasswordField.requestFocus();
								repeatPasswordField.setSelection( repeatPasswordField.getText().length() );
								passwordsMatch = false;
							}
							
							if (passwordsMatch &&
								AppUtils.validateField(this, passHint, passHintField, 3).length() > 0 &&
								AppUtils.validateField(this, phone, phoneField, 5).length() > 0) {
								
								// Save codes and UID, just like when signing in
								AppUtils.savePref(this, "uCode", AppUtils.encodeValue(uCode));
								AppUtils.savePref(this, "uPass", AppUtils.encodeValue(uPassword));
								AppUtils.savePref(this, "uUid", uUid);
								// Adds name, email, phone and hint to the base list. Name keeps
								// its original case; the others are lowercased.
								ArrayList params = RequestHelper.newParamList(client);
								params.add(new BasicNameValuePair("name", name));
								params.add(new BasicNameValuePair("email", email));
								params.add(new BasicNameValuePair("phone", phone));
								params.add(new BasicNameValuePair("passHint", passHint));
								client.new ServerRequestTask(params, "addNewBreeder").execute();
							}
						}
						break;

					case 2: // Changing password:
						
						// In this mode passwordField holds the old password, repeatPasswordField
						// the new one and newPasswordField its repeat, matching the labels set in
						// setMode(2).
						if (AppUtils.validateField(this, uPassword, passwordField, 1).length() > 0 &&
							AppUtils.validateField(this, repeatedPass, repeatPasswordField, 2).length() > 0) {
							
							// Prepare old/new passwords
							String oldPass = null;
							String newPass = null;
							String newRepeated = null;
							
							// Read inputs
							String oldAndNewIsTheSame = getString(R.string.NewPasswordNotDifferent);
							String differentNewPass = getString(R.string.NewPasswordsDifferent);
							boolean error = false;
							
							oldPass = passwordField.getText().toString().trim().toLowerCase(Locale.getDefault());
							newPass = repeatPasswordField.getText().toString().trim().toLowerCase(Locale.getDefault());
							newRepeated = newPasswordField.getText().toString().trim().toLowerCase(Locale.getDefault());

							// Do validations
							if (oldPass.equals(newPass)) {
								error = true;
								AppUtils.showMessage(this, oldAndNewIsTheSame, true);
							}
							else if (!newPass.equals(newRepeated)) {
								error = true;
								AppUtils.showMessage(this, differentNewPass, true);
							}
							
							// Validations passed
							if (!error) {
								// The old password goes to the task together with the stored
								// account; the new one is added as the "newPass" parameter.
								String oldEncoded = AppUtils.encodeValue(uPassword);
								String newEncoded = AppUtils.encodeValue(repeatedPass);
								String usedAccount = AppUtils.getUser(this);
								ArrayList params = RequestHelper.newParamList(client);
								params.add(new BasicNameValuePair("newPass", newEncoded));
								client.new ServerRequestTask(params, "changePass", usedAccount, oldEncoded).execute();
							}
						}
						break;

					// Here submit only opens dialog 0. The fields are checked and the reset
					// request is sent only when the user confirms.
					case 3: // "Forgot password" dialog:

						// Show dialog
						showDialog(0);
						
						break;
				}
				break;
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Init new page
		AppUtils.initActivity(this, null, 0, false);
		AppUtils.applyTheme(this);
		
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.login);

		// Read controls
		controlsLayout = findViewById(R.id.allControls_ll);
		codeField = findViewById(R.id.code_et);
		passwordField = findViewById(R.id.pass1_et);
		repeatPasswordField = findViewById(R.id.pass2_et);
		newPasswordField = findViewById(R.id.pass3_et);
		passHintField = findViewById(R.id.passHint_et);
		nameField = findViewById(R.id.Name_et);
		emailField = findViewById(R.id.Email_et);
		phoneField = findViewById(R.id.Phone_et);
		nameLabel = findViewById(R.id.Name_tv);
		emailLabel = findViewById(R.id.Email_tv);
		phoneLabel = findViewById(R.id.Phone_tv);
		messageLabel = findViewById(R.id.Message_tv);
		submitButton = findViewById(R.id.submit_btn);
		codeLabel = findViewById(R.id.code_tv);
		passLabel1 = findViewById(R.id.passLabel1_tv);
		passLabel2 = findViewById(R.id.passLabel2_tv);
		passLabel3 = findViewById(R.id.passLabel3_tv);
		passHintLabel = findViewById(R.id.passHint_tv);
		
		// Set shared listeners
		LoginEditorActionListener editorListener = new LoginEditorActionListener(this);
		LoginTextWatcher textListener = new LoginTextWatcher(this);
		// One listener of each kind is shared by all eight fields; both receive this activity.
		codeField.setOnEditorActionListener(editorListener);
		passwordField.setOnEditorActionListener(editorListener);
		repeatPasswordField.setOnEditorActionListener(editorListener);
		newPasswordField.setOnEditorActionListener(editorListener);
		nameField.setOnEditorActionListener(editorListener);
		emailField.setOnEditorActionListener(editorListener);
		phoneField.setOnEditorActionListener(editorListener);
		passHintField.setOnEditorActionListener(editorListener);
		codeField.addTextChangedListener(textListener);
		passwordField.addTextChangedListener(textListener);
		repeatPasswordField.addTextChangedListener(textListener);
		newPasswordField.addTextChangedListener(textListener);
		nameField.addTextChangedListener(textListener);
		emailField.addTextChangedListener(textListener);
		phoneField.addTextChangedListener(textListener);
		passHintField.addTextChangedListener(textListener);
		
		// Prepare client
		client = new PigeonServerClient(this);
		
		// Read invoking parameter and show the requested page
		try {
			// If there are no extras, getExtras returns null and getInt throws; the catch below
			// then finishes. A missing START_PAGE key reads as 0, which means sign in.
			Bundle extras = getIntent().getExtras();
			int startPage = extras.getInt("START_PAGE"); 
		
			switch (startPage) {
				
				case 0:	// Sign in
					setMode(DEFAULT_MODE);
					break;
				
				case 1:	// Adding new user
					setMode(1);
					break;
			
				case 2:	// Changing password
					setMode(2);
					break;
					
				// Any other value, including 3, closes the activity unless the StayAfterLogin pref
				// is set.
				default:	// We came here by mistake
					finishUnlessStay();
					break;
			}
		}
		catch (Exception e) {
			// No parameters given
			finishUnlessStay();
		}
	}

	@Override
	public final void onResume() {

		super.onResume();
		
		// Registered on every resume and balanced by the unregister in onPause.
		client.registerErrorReceiver();
	}

	@Override
	public final void onPause() {
		super.onPause();

		// Unregister broadcast receiver
		BroadcastReceiver receiver = client.errorBanner.connectivityReceiver;
		// This assumes the receiver was registered in onResume, because unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		client.context.unregisterReceiver(receiver);
	}
	
	/**
	 * Each setText also fires the shared text watcher on that field.
	 */
	public final void clearForm() {
		// Clear form
		codeField.setText("");
		passwordField.setText("");
		repeatPasswordField.setText("");
		newPasswordField.setText("");
		nameField.setText("");
		emailField.setText("");
		phoneField.setText("");
		passHintField.setText("");
	}
	
	/**
	 * Checks optionsMenu but works on the menu argument; every caller passes optionsMenu.
	 * ForgotPass is shown only in mode 0, and the ShowPassword icon follows showPassword.
	 */
	public final void updateMenuItems(Menu menu) {
		// Update menu items
		if (optionsMenu != null) {
			MenuItem forgotPass = menu.findItem(R.id.ForgotPass);
			MenuItem showPass = menu.findItem(R.id.ShowPassword);
			showPass.setIcon(showPassword ? R.drawable.eye_on : R.drawable.eye_off);
			forgotPass.setVisible(false);
			if (pageMode == 0) {
				// Show Forgot Password on normal sign in page
				forgotPass.setVisible(true);			
			} 
		}
	}
	
	/**
	 * Modes 0 and 1 fall through to the end, which clears the form and pre-fills a generated code.
	 * Modes 2 and 3 return early and keep whatever the user typed. An unknown mode returns with
	 * every control hidden.
	 */
	public final void setMode(int newMode) {

		// Hide all controls
		pageMode = newMode;
		controlsLayout.setVisibility(LinearLayout.GONE);
		nameLabel.setVisibility(TextView.GONE);
		emailLabel.setVisibility(TextView.GONE);
		phoneLabel.setVisibility(TextView.GONE);
		nameField.setVisibility(EditText.GONE);
		emailField.setVisibility(EditText.GONE);
		phoneField.setVisibility(EditText.GONE);
		messageLabel.setVisibility(TextView.GONE);
		codeLabel.setVisibility(TextView.GONE);
		codeField.setVisibility(TextView.GONE);
		passLabel1.setVisibility(TextView.GONE);
		passLabel2.setVisibility(TextView.GONE);
		passLabel3.setVisibility(TextView.GONE);
		passwordField.setVisibility(EditText.GONE);
		repeatPasswordField.setVisibility(EditText.GONE);
		newPasswordField.setVisibility(EditText.GONE);
		passHintLabel.setVisibility(TextView.GONE);
		passHintField.setVisibility(EditText.GONE);

		// Restore password fields labels to default values (some may have been altered in this method)
		passLabel1.setText(getString(R.string.Password));
		passLabel2.setText(getString(R.string.NewPassword));
		passLabel3.setText(getString(R.string.NewPassword));
		passHintLabel.setText(getString(R.string.PassHint));
		
		// Update menu items
		updateMenuItems(optionsMenu);
		
		// Set common objects
		AppUtils.setActionTitle(this, getString(R.string.Account));

		// Keep the stored account only if it is long enough
		String storedAccount = AppUtils.getUser(this);
		// A stored account shorter than 8 characters is saved back as null.
		if (storedAccount.length() < 8) {
			storedAccount = null;
		}
		AppUtils.saveAccount(this, storedAccount);

		// Show user's form
		switch (pageMode) {
		
			case 0: // Sign in
				AppUtils.setActionTitle(this, getString(R.string.SignIn));
				submitButton.setText(getString(R.string.Continue));
				controlsLayout.setVisibility(LinearLayout.VISIBLE);
				codeLabel.setVisibility(TextView.VISIBLE);
				codeField.setVisibility(EditText.VISIBLE);
				passLabel1.setVisibility(TextView.VISIBLE);
				passwordField.setVisibility(EditText.VISIBLE);
				break;

			case 1:	// Adding new user
				AppUtils.setActionTitle(this, getString(R.string.AddNewUser));
				submitButton.setText(getString(R.string.AddNewUser));					
				controlsLayout.setVisibility(LinearLayout.VISIBLE);
				nameLabel.setVisibility(TextView.VISIBLE);
				emailLabel.setVisibility(TextView.VISIBLE);
				phoneLabel.setVisibility(TextView.VISIBLE);
				nameField.setVisibility(EditText.VISIBLE);
				emailField.setVisibility(EditText.VISIBLE);
				phoneField.setVisibility(EditText.VISIBLE);
				codeLabel.setVisibility(TextView.VISIBLE);
				codeField.setVisibility(EditText.VISIBLE);
				passLabel1.setVisibility(TextView.VISIBLE);
				passLabel2.setVisibility(TextView.VISIBLE);
				passwordField.setVisibility(EditText.VISIBLE);
				repeatPasswordField.setVisibility(EditText.VISIBLE);
				passHintLabel.setVisibility(TextView.VISIBLE);
				passHintField.setVisibility(EditText.VISIBLE);
				// Other labels
				passLabel2.setText(getString(R.string.RepeatPassword));
				passHintLabel.setText(getString(R.string.PassHintToResetLater));
				repeatPasswordField.setHint(R.string.RepeatPassword);
				break;

			case 2: // Changing password
				AppUtils.setActionTitle(this, getString(R.string.ChangePassword));
				submitButton.setText(getString(R.string.Continue));					
				// Other labels
				passLabel1.setText(getString(R.string.OldPassword));
				passLabel2.setText(getString(R.string.NewPassword));
				passLabel3.setText(getString(R.string.RepeatNewPassword));
				passwordField.setHint(R.string.OldPassword);
				repeatPasswordField.setHint(R.string.NewPassword);
				newPasswordField.setHint(R.string.RepeatNewPassword);
				// Control sets
				controlsLayout.setVisibility(LinearLayout.VISIBLE);
				passLabel1.setVisibility(TextView.VISIBLE);
				passLabel2.setVisibility(TextView.VISIBLE);
				passLabel3.setVisibility(TextView.VISIBLE);
				passwordField.setVisibility(EditText.VISIBLE);
				repeatPasswordField.setVisibility(EditText.VISIBLE);
				newPasswordField.setVisibility(EditText.VISIBLE);
				// Enable/disable "submit" button, keep the form as it is
				updateSubmitState();
				focusAtEnd(passwordField);
				return;

			case 3: // Forgot password
				AppUtils.setActionTitle(this, getString(R.string.ForgotPassword));
				submitButton.setText(getString(R.string.Continue));
				// Mode 3 is the only mode that shows messageLabel, which explains that an email
				// will be sent.
				messageLabel.setText(getString(R.string.EmailWillBeSent));
				// Control sets
				controlsLayout.setVisibility(LinearLayout.VISIBLE);
				messageLabel.setVisibility(TextView.VISIBLE);
				codeLabel.setVisibility(TextView.VISIBLE);
				codeField.setVisibility(EditText.VISIBLE);
				emailLabel.setVisibility(TextView.VISIBLE);
				emailField.setVisibility(EditText.VISIBLE);
				passHintLabel.setVisibility(TextView.VISIBLE);
				passHintField.setVisibility(EditText.VISIBLE);
				// Enable/disable "submit" button, keep the form as it is
				updateSubmitState();
				focusAtEnd(emailField);
				return;

			default:
				return;
		}
		// Finally, enable/disable "submit" button
		updateSubmitState();
		
		// Prepare next user ID
		clearForm();
		// This must come after clearForm, which would otherwise wipe the generated code.
		codeField.setText(AppUtils.generateCode(false));
		focusAtEnd(codeField);
	}

	/**
	 * Focuses the field and puts the cursor at the end of its text.
	 */
	public static void focusAtEnd(EditText field) {
		// Static, so it can work on any field, not only this activity's fields.
		field.requestFocus();
		int endPos = field.getText().length();
		field.setSelection(endPos);
	}
	
	/**
	 * The button is enabled first, and any setFieldValid(field, false) below disables it. It
	 * therefore ends up enabled only if every check for the current mode passes. allOK only feeds
	 * setFieldValid.
	 */
	public final void updateSubmitState() {
		
		// Prepare to check
		submitButton.setEnabled(true);
		boolean allOK = true;
		String pass1 = null;
		String pass2 = null;

		switch (pageMode) {
		
			case 0: // Sign in:
				// Minimum lengths: the code needs 8 characters and the password 6.
				readAndValidate(8, codeField);
				readAndValidate(6, passwordField);
				break;
				
			case 1: // Adding new user
				// Check inputs one by one
				readAndValidate(8, codeField);
				readAndValidate(6, nameField);
				readAndValidate(8, phoneField);
				readAndValidate(6, passHintField);
				pass1 = readAndValidate(6, passwordField);
				pass2 = readAndValidate(6, repeatPasswordField);
				// An empty password fails here even when the repeat field is also empty.
				allOK = pass1.trim().length() != 0;
				
				// Compare passwords
				allOK = allOK && pass1.equals(pass2);
				
				// Repeated password
				setFieldValid(repeatPasswordField, allOK);

				// E-mail
				allOK = AppUtils.isValidEmail(emailField.getText().toString());
				// For example, pass1 "abcdef" and pass2 "abcdeg" mark the repeat field invalid.
				// The email check then sets allOK afresh and marks only the email field.
				setFieldValid(emailField, allOK);
				break;

			case 2: // Changing password:
				String oldPass = readAndValidate(6, passwordField);
				pass2 = readAndValidate(6, repeatPasswordField);
				String pass3 = readAndValidate(6, newPasswordField);
				// Check that old and new passwords are different
				setFieldValid(repeatPasswordField, !pass2.equals(oldPass));
				// Check that repeated password matches
				allOK = pass2.equals(pass3);
				setFieldValid(newPasswordField, allOK);
				break;

			case 3: // Forgot password
				// A minimum of 0 means the code field is always marked valid in this mode.
				readAndValidate(0, codeField);
				readAndValidate(3, passHintField);
				allOK = AppUtils.isValidEmail(emailField.getText().toString());
				setFieldValid(emailField, allOK);
				break;
		}		
	}
	
	/**
	 * Returns the trimmed text without lowercasing. For example, "  abc  " with a minimum of 6
	 * returns "abc" and marks the field invalid, since 3 < 6.
	 */
	public final String readAndValidate(int minLength, EditText field) {
		// Read and trim
		String result = field.getText().toString().trim();
		// Check minimum length
		boolean valid = result.length() >= minLength;
		// Set image and color
		setFieldValid(field, valid);
		// Done
		return result;
	}

	/**
	 * The valid branch only recolours the field and button and never re-enables the button.
	 * Enabling happens once, at the start of updateSubmitState.
	 */
	public final void setFieldValid(EditText field, boolean valid) {
		int icon;
		if (valid) {
			field.setTextColor(0xff88ff88);
			submitButton.setTextColor(0xffffffff);
			icon = R.drawable.ic_true;
		}
		else {
			field.setTextColor(0xffffcc00);
			submitButton.setEnabled(false);
			submitButton.setTextColor(0xffbbbbbb);
			icon = R.drawable.ic_false;
		}
		// Set icon
		AppUtils.setTitleIcon(field, icon, 1, AppUtils.isRtl() ? 2 : 0);
	}

	@Override
	public final Dialog onCreateDialog(int id)	{
		
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		
		alt_bld.setCancelable(true);
		
		if (id == 0)	{		
			alt_bld.setMessage(getString(R.string.Reset));
			alt_bld.setPositiveButton(getString(R.string.Yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// We only care about "yes" option
							// Read and validate form fields
	    					String code = codeField.getText().toString().trim().toLowerCase(Locale.getDefault());
	    					String email = emailField.getText().toString().trim().toLowerCase(Locale.getDefault());
	    					String passHint = passHintField.getText().toString().trim().toLowerCase(Locale.getDefault());
	    					// Validation here uses the base context rather than the activity.
	    					Context ctx = getBaseContext();
	    					if (AppUtils.validateField(ctx, code, codeField, 0).length() > 0 &&
	    						AppUtils.validateField(ctx, email, emailField, 6).length() > 0 &&
	    						AppUtils.validateField(ctx, passHint, passHintField, 3).length() > 0) {
	    						// Send reset request
	    						ArrayList params = RequestHelper.newParamList(client);
	    						params.add(new BasicNameValuePair("email", email));
	    						params.add(new BasicNameValuePair("passHint", passHint));
	    						// resetPass receives the code and an empty string in the two
	    						// positions that changePass fills with the account and the old
	    						// password.
	    						client.new ServerRequestTask(params, "resetPass", code, "").execute();
	    					}
						}
					});
		}
		// Add no button
		alt_bld.setNegativeButton(getString(R.string.No), new LoginCancelListener());
		
        AlertDialog alert = alt_bld.create();
        alert.setCanceledOnTouchOutside(true);
        // showDialog shows and keeps the returned dialog.
        return alert;
	}

    @Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		
    	// Back in forgot-password mode returns to sign in and reports the key as unhandled. In
    	// other modes it calls finishUnlessStay and then passes the event on to the superclass.
    	if (keyCode == KeyEvent.KEYCODE_BACK)	{
    		// Leaving "forgot password" goes back to sign in
    		if (pageMode == 3) {
    			setMode(DEFAULT_MODE);
    			return false;
    		}
    		finishUnlessStay();
    	}
		return super.onKeyDown(keyCode, event);
	}
    
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.action_bar_login, menu);
		// Keep it for later
		optionsMenu = menu;
		// The menu is refreshed here because the setMode call in onCreate ran before the menu
		// existed.
		updateMenuItems(optionsMenu);
		return true;
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
        
	        case R.id.ChangePass:
	        	setMode(2);
	            return true;
	            
	        case R.id.ForgotPass:
	        	setMode(3);
	            return true;

	        case R.id.ShowPassword:
	        	// Save controls' selections
	        	int si0 = passwordField.getSelectionStart();
	        	int se0 = passwordField.getSelectionEnd();
	        	int si1 = repeatPasswordField.getSelectionStart();
	        	int se1 = repeatPasswordField.getSelectionEnd();
	        	int si2 = newPasswordField.getSelectionStart();
	        	int se2 = newPasswordField.getSelectionEnd();
	        	// Toggle flag
	        	showPassword = !showPassword;
	        	// Toggle menu icon
				if (optionsMenu != null) {
					MenuItem showPass = optionsMenu.findItem(R.id.ShowPassword);
					showPass.setIcon(showPassword ? R.drawable.eye_on : R.drawable.eye_off);
				}
	        	// Disable/restore transformation methods
	        	PasswordTransformationMethod tran = showPassword ? null : new PasswordTransformationMethod();
	        	passwordField.setTransformationMethod(tran);
	        	repeatPasswordField.setTransformationMethod(tran);
	        	newPasswordField.setTransformationMethod(tran);
	        	// Restore previous selections
	        	passwordField.setSelection(si0, se0);
	        	repeatPasswordField.setSelection(si1, se1);
	        	newPasswordField.setSelection(si2, se2);
	        	// Done
	        	return true;

	        // The home item is consumed with no action.
	        case android.R.id.home:
	        	return true;
	            
	    }
	    // Any item not handled above is reported as unhandled.
	    return false;
	}
	
	/**
	 * The StayAfterLogin pref defaults to false, so the activity finishes unless that pref is set.
	 */
	public final void finishUnlessStay() {
		boolean stayAfterLogin = AppUtils.getBooleanPref(this, "StayAfterLogin", false);
		if (!stayAfterLogin) finish();
	}
}
