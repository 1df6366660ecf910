/*
 * A settings screen in which each summary row opens a single-choice dialog built from a string
 * array. The picked index is saved either as an int pref or as a boolean through a fixed index
 * mapping, and then every summary is read back and redrawn. initViews inflates the whole layout
 * again and attaches fresh listeners; it runs on create, on resume, on configuration change and
 * after a reset. Clicks share a 300 ms debounce, the open dialog's row is kept in selectedItemId,
 * and Back reports RESULT_OK to the caller.
 */
package com.DaltaRo.BahrainPigeons;

import app.ui.LanguagePickListener;
import app.ui.PrefIgnoreAppVerListener;
import app.ui.PrefStayAfterLoginListener;
import app.ui.PrefSuppADPListener;
import app.ui.PrefSuppTstListener;
import app.ui.ShowInLogCatToggleListener;
import app.ui.ShowLogToggleListener;
import app.ui.ShowRecDetailsToggleListener;
import app.ui.ShowRecTextToggleListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Pref extends Activity
{
	/**
	 * Id passed to showDialog from the menu; onCreateDialog builds the reset dialog only for this
	 * id, and the Activity reuses that dialog once it has been created.
	 */
	private static final int DIALOG_PREF_RESET = 1;
	public static final int defaultRequestCode = 0;
	public LinearLayout mtOptionsLayout, controlTabLayout, databaseTabLayout, networkTabLayout, generalTabLayout;
	public TextView languageText, screenSizeText, fontTypeText, showNetStateText, showServerErrorsText,
			connectionTimeoutText, responseTimeoutText, dateFormatText, timeFormatText, confirmExitText;
	public Button controlTabButton, databaseTabButton, networkTabButton, generalTabButton;
	public CheckBox ignoreAppVerCheckBox, stayAfterLoginCheckBox, suppressAdpCheckBox, suppressTstCheckBox,
			showInLogCatCheckBox, showRecDetailsCheckBox, showRecTextCheckBox, showLogCheckBox;
	/**
	 * Row id of the setting whose choice dialog is open; it is set in showChoiceDialog and read
	 * when an item is picked, to choose which pref to write.
	 */
	public int selectedItemId = 0;
	/**
	 * elapsedRealtime of the last accepted click; starting at 0 lets the first click through.
	 */
	public long lastClickTime = 0L;

	/**
	 * CompoundButton.setChecked calls the box's change listener only when the state really
	 * changes.
	 */
	public static void setCheckBoxChecked(CheckBox prefCheckBox, boolean prefValue)
	{
		prefCheckBox.setChecked(prefValue);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a RESULT_OK return redraws the summaries.
		if (resultCode == RESULT_OK)
			refreshSettingSummaries();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The layout is rebuilt on each configuration change, which also sends the visible tab
		// back to Control.
		initViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// onResume follows right after, so the views are built twice on first start.
		initViews();
	}

	@Override
	public Dialog onCreateDialog(int id)
	{
		// Builds the reset confirmation, which showDialog shows. Yes wipes every default shared preference,
		// then rebuilds the views so they show the default values.
		if (id == DIALOG_PREF_RESET)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.ResetSettings));
			builder.setIcon(R.drawable.ic_pref_reset);
			builder.setCancelable(true);
			builder.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Pref.this).edit();
					editor.clear(); // Remove all saved pref
					// commit is synchronous, so initViews below already reads the cleared store
					// and every summary shows its fallback value.
					editor.commit();
					initViews();
				}
			});
			// No needs no action, because the AlertDialog button dismisses the dialog itself.
			builder.setNegativeButton(getString(R.string.No), new NoOpClickListener());
			Dialog dialog = builder.create();
			// Tapping outside cancels, also with no change to the prefs.
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * setContentView creates new views on each call, so every field is looked up again and each
	 * listener attached again; view references taken before a call refer to the old layout
	 * afterwards.
	 */
	public final void initViews()
	{
		getActionBar().hide();
		AppUtils.applyLanguage(this);
		setContentView(R.layout.pref);
		controlTabLayout = findViewById(R.id.Tab_Control_ll);
		databaseTabLayout = findViewById(R.id.Tab_Database_ll);
		networkTabLayout = findViewById(R.id.Tab_Network_ll);
		generalTabLayout = findViewById(R.id.Tab_General_ll);
		controlTabButton = findViewById(R.id.Tab_Control_btn);
		databaseTabButton = findViewById(R.id.Tab_Database_btn);
		networkTabButton = findViewById(R.id.Tab_Network_btn);
		generalTabButton = findViewById(R.id.Tab_General_btn);
		languageText = findViewById(R.id.item_Language_tv);
		screenSizeText = findViewById(R.id.item_ScreenSize_tv);
		fontTypeText = findViewById(R.id.item_FontType_tv);
		dateFormatText = findViewById(R.id.item_DateFormat_tv);
		timeFormatText = findViewById(R.id.item_TimeFormat_tv);
		confirmExitText = findViewById(R.id.item_ConfirmExit_tv);
		showNetStateText = findViewById(R.id.item_ShowNetState_tv);
		showServerErrorsText = findViewById(R.id.item_ShowServerErrors_tv);
		connectionTimeoutText = findViewById(R.id.item_ConnectionTimeout_tv);
		responseTimeoutText = findViewById(R.id.item_ResponseTimeout_tv);
		mtOptionsLayout = findViewById(R.id.MT_Options_ll);
		showLogCheckBox = findViewById(R.id.MT_ShowLog_cb);
		showRecTextCheckBox = findViewById(R.id.MT_ShowRecText_cb);
		showRecDetailsCheckBox = findViewById(R.id.MT_ShowRecDetails_cb);
		showInLogCatCheckBox = findViewById(R.id.MT_ShowInLogCat_cb);
		suppressTstCheckBox = findViewById(R.id.MT_SuppressTst_cb);
		suppressAdpCheckBox = findViewById(R.id.MT_SuppressADP_cb);
		ignoreAppVerCheckBox = findViewById(R.id.MT_IgnoreAppVer_cb);
		stayAfterLoginCheckBox = findViewById(R.id.MT_StayAfterLogin_cb);
		// Only the Control and Network buttons stay visible; showTab can still show the Database
		// and General layouts, but no visible button leads to them.
		databaseTabButton.setVisibility(View.GONE);
		generalTabButton.setVisibility(View.GONE);
		// Every rebuild opens on the Control tab.
		showTab(R.id.Tab_Control_btn);
		// Listeners are attached before refreshSettingSummaries sets the boxes, so loading saved
		// values calls these listeners for any box whose state changes.
		showLogCheckBox.setOnCheckedChangeListener(new ShowLogToggleListener(this));
		showRecTextCheckBox.setOnCheckedChangeListener(new ShowRecTextToggleListener(this));
		showRecDetailsCheckBox.setOnCheckedChangeListener(new ShowRecDetailsToggleListener(this));
		showInLogCatCheckBox.setOnCheckedChangeListener(new ShowInLogCatToggleListener(this));
		suppressTstCheckBox.setOnCheckedChangeListener(new PrefSuppTstListener(this));
		suppressAdpCheckBox.setOnCheckedChangeListener(new PrefSuppADPListener(this));
		ignoreAppVerCheckBox.setOnCheckedChangeListener(new PrefIgnoreAppVerListener(this));
		stayAfterLoginCheckBox.setOnCheckedChangeListener(new PrefStayAfterLoginListener(this));
		refreshSettingSummaries();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		AppUtils.inflateMenu(this, menu, R.menu.action_bar_pref);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) // pressed Back button
			setResult(RESULT_OK, null);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Home is consumed with no action.
				break;
			case R.id.ResetSettings:
				showDialog(DIALOG_PREF_RESET);
				break;
			default:
				// Unhandled items return false so the framework may handle them.
				return false;
		}
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Rebuilding on each resume picks up prefs changed while the screen was away.
		initViews();
	}

	public void onClickHandler(View view)
	{
		// Ignore clicks that come faster than 300 ms after the previous one
		if (SystemClock.elapsedRealtime() - lastClickTime < 300)
			return;
		// The time is stored only for accepted clicks: with one accepted at 1000 ms, a tap at 1200
		// is dropped (200 < 300) and one at 1400 passes (400 ≥ 300).
		lastClickTime = SystemClock.elapsedRealtime();
		// resId stays 0 for tabs, the language row and unknown views, so no choice dialog opens
		// below for them.
		int resId = 0;
		int selection = 0;
		switch (view.getId())
		{
			case R.id.Tab_Control_btn:
			case R.id.Tab_Database_btn:
			case R.id.Tab_General_btn:
			case R.id.Tab_Network_btn:
				showTab(view.getId());
				break;
			case R.id.item_Language_ll:
				String[] items = getResources().getStringArray(R.array.Language_List);
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle(getString(R.string.Language));
				dialogBuilder.setIcon(R.drawable.ic_language);
				// The language dialog is shown here with its own listener, checked at the current
				// language index, and it does not pass through showChoiceDialog.
				dialogBuilder.setSingleChoiceItems(items, AppUtils.getLanguageIndex(this), new LanguagePickListener(this)).create().show();
				break;
			case R.id.item_ScreenSize_ll:
				// Booleans map to list indices: FullScreen true gives 0. The dialog listener and
				// refreshSettingSummaries use the same mapping; if one changes, the checked item
				// and the stored value disagree.
				selection = AppUtils.getBooleanPref(this, "FullScreen", false) ? 0 : 1;
				resId = R.array.ScreenSize_List;
				break;
			case R.id.item_FontType_ll:
				selection = AppUtils.getIntPref(this, "FontType", 0);
				resId = R.array.FontTypeList;
				break;
			case R.id.item_ConfirmExit_ll:
				// The mapping is reversed here: ConfirmExit true gives index 1.
				selection = AppUtils.getBooleanPref(this, "ConfirmExit", false) ? 1 : 0;
				resId = R.array.ConfirmExitList;
				break;
			case R.id.item_ShowNetState_ll:
				// With no stored value the fallback true gives index 0, the first ShowHideList
				// entry.
				selection = AppUtils.getBooleanPref(this, "ShowNetState", true) ? 0 : 1;
				resId = R.array.ShowHideList;
				break;
			case R.id.item_ShowServerErrors_ll:
				selection = AppUtils.getBooleanPref(this, "ShowServerErrors", true) ? 0 : 1;
				resId = R.array.ShowHideList;
				break;
			case R.id.item_ConnectionTimeout_ll:
				// Int prefs store the chosen index itself.
				selection = AppUtils.getIntPref(this, "ConnectionTimeout", 0);
				resId = R.array.TimeoutList;
				break;
			case R.id.item_ResponseTimeout_ll:
				selection = AppUtils.getIntPref(this, "ResponseTimeout", 0);
				resId = R.array.TimeoutList;
				break;
			case R.id.item_DateFormat_ll:
				selection = AppUtils.getIntPref(this, "DateFormat", 0);
				resId = R.array.DateFormatList;
				break;
			case R.id.item_TimeFormat_ll:
				selection = AppUtils.getIntPref(this, "TimeFormat", 0);
				resId = R.array.TimeFormatList;
				break;
		}
		// A resource id of 0 marks no list, so only rows with a list reach the dialog.
		if (resId > 0)
			showChoiceDialog(resId, selection, view.getId());
	}

	/**
	 * Every button gets the unselected colour and every layout is hidden, then only the matching
	 * tab is marked and shown; an unknown id leaves all four layouts hidden.
	 */
	public final void showTab(int tabId)
	{
		controlTabButton.setBackgroundColor(0x55000000);
		databaseTabButton.setBackgroundColor(0x55000000);
		networkTabButton.setBackgroundColor(0x55000000);
		generalTabButton.setBackgroundColor(0x55000000);
		controlTabLayout.setVisibility(View.GONE);
		databaseTabLayout.setVisibility(View.GONE);
		networkTabLayout.setVisibility(View.GONE);
		generalTabLayout.setVisibility(View.GONE);
		switch (tabId)
		{
			case R.id.Tab_Control_btn:
				controlTabButton.setBackgroundColor(0x55666666);
				controlTabLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.Tab_Database_btn:
				databaseTabButton.setBackgroundColor(0x55666666);
				databaseTabLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.Tab_Network_btn:
				networkTabButton.setBackgroundColor(0x55666666);
				networkTabLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.Tab_General_btn:
				generalTabButton.setBackgroundColor(0x55666666);
				generalTabLayout.setVisibility(View.VISIBLE);
				break;
		}
	}

	public final void showChoiceDialog(int resId, int selection, int listId)
	{
		// Kept in a field because the item listener reads it only when the user picks.
		selectedItemId = listId;
		String[] items = getResources().getStringArray(resId);
		// Clamps a stored index past the array end, so 4 with three items checks item 2; -1 passes
		// through, which setSingleChoiceItems takes as no checked item.
		int item = Math.min(selection, items.length - 1);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Title and icon follow the row; an id not listed gets a dialog without either.
		switch (selectedItemId)
		{
			case R.id.item_ScreenSize_ll:
				builder.setTitle(getString(R.string.ScreenSize));
				builder.setIcon(R.drawable.ic_fullscreen);
				break;
			case R.id.item_FontType_ll:
				builder.setTitle(getString(R.string.FontType));
				builder.setIcon(R.drawable.ic_font_type);
				break;
			case R.id.item_ConfirmExit_ll:
				builder.setTitle(getString(R.string.ConfirmExit));
				builder.setIcon(R.drawable.ic_exit);
				break;
			case R.id.item_ShowNetState_ll:
				builder.setTitle(getString(R.string.ShowNetStateWarning));
				builder.setIcon(R.drawable.ic_network_warning);
				break;
			case R.id.item_ShowServerErrors_ll:
				builder.setTitle(getString(R.string.ShowServerErrors));
				builder.setIcon(R.drawable.ic_server_errors);
				break;
			case R.id.item_ConnectionTimeout_ll:
				builder.setTitle(getString(R.string.ConnectionTimeout));
				builder.setIcon(R.drawable.ic_net_timout_out);
				break;
			case R.id.item_ResponseTimeout_ll:
				builder.setTitle(getString(R.string.ResponseTimeout));
				builder.setIcon(R.drawable.ic_net_timout_in);
				break;
			case R.id.item_DateFormat_ll:
				builder.setTitle(getString(R.string.DateFormat));
				builder.setIcon(R.drawable.ic_date_format);
				break;
			case R.id.item_TimeFormat_ll:
				builder.setTitle(getString(R.string.TimeFormat));
				builder.setIcon(R.drawable.ic_am_pm);
				break;
		}
		builder.setSingleChoiceItems(items, item, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialogInterface, int item)
			{
				// A single-choice list does not close on a pick by itself, so it is dismissed
				// first.
				dialogInterface.dismiss();
				switch (Pref.this.selectedItemId)
				{
					case R.id.item_ScreenSize_ll:
						// Inverse of the read mapping: item 0 stores true.
						AppUtils.setBooleanPref(Pref.this.getBaseContext(), "FullScreen", item == 0);
						break;
					case R.id.item_FontType_ll:
						// The index is saved unchanged.
						AppUtils.setIntPref(Pref.this.getBaseContext(), "FontType", item);
						break;
					case R.id.item_ConfirmExit_ll:
						// Any item other than 0 stores true, matching the read side, where true
						// gives 1.
						AppUtils.setBooleanPref(Pref.this.getBaseContext(), "ConfirmExit", item != 0);
						break;
					case R.id.item_ShowNetState_ll:
						AppUtils.setBooleanPref(Pref.this.getBaseContext(), "ShowNetState", item == 0);
						break;
					case R.id.item_ShowServerErrors_ll:
						AppUtils.setBooleanPref(Pref.this.getBaseContext(), "ShowServerErrors", item == 0);
						break;
					case R.id.item_ConnectionTimeout_ll:
						AppUtils.setIntPref(Pref.this.getBaseContext(), "ConnectionTimeout", item);
						break;
					case R.id.item_ResponseTimeout_ll:
						AppUtils.setIntPref(Pref.this.getBaseContext(), "ResponseTimeout", item);
						break;
					case R.id.item_DateFormat_ll:
						AppUtils.setIntPref(Pref.this.getBaseContext(), "DateFormat", item);
						break;
					case R.id.item_TimeFormat_ll:
						AppUtils.setIntPref(Pref.this.getBaseContext(), "TimeFormat", item);
						break;
				}
				// Redrawing highlights whichever summary now differs.
				refreshSettingSummaries();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Called from initViews, after each pick and on an OK activity result; each row re-reads its
	 * pref with the same fallbacks used in onClickHandler.
	 */
	public final void refreshSettingSummaries()
	{
		// Reset the language
		AppUtils.applyLanguage(this);
		// The Language row shows the entry at the current language index.
		setSummaryText(languageText, AppUtils.getLanguageIndex(this), R.array.Language_List);
		setSummaryText(screenSizeText, AppUtils.getBooleanPref(this, "FullScreen", false) ? 0 : 1, R.array.ScreenSize_List);
		setSummaryText(fontTypeText, AppUtils.getIntPref(this, "FontType", 0), R.array.FontTypeList);
		setSummaryText(confirmExitText, AppUtils.getBooleanPref(this, "ConfirmExit", false) ? 1 : 0, R.array.ConfirmExitList);
		setSummaryText(showNetStateText, AppUtils.getBooleanPref(this, "ShowNetState", true) ? 0 : 1, R.array.ShowHideList);
		setSummaryText(showServerErrorsText, AppUtils.getBooleanPref(this, "ShowServerErrors", true) ? 0 : 1, R.array.ShowHideList);
		setSummaryText(connectionTimeoutText, AppUtils.getIntPref(this, "ConnectionTimeout", 0), R.array.TimeoutList);
		setSummaryText(responseTimeoutText, AppUtils.getIntPref(this, "ResponseTimeout", 0), R.array.TimeoutList);
		setSummaryText(dateFormatText, AppUtils.getIntPref(this, "DateFormat", 0), R.array.DateFormatList);
		setSummaryText(timeFormatText, AppUtils.getIntPref(this, "TimeFormat", 0), R.array.TimeFormatList);
		// The checkboxes are loaded only while this mode is on; otherwise their section is hidden
		// and left untouched.
		if (AppUtils.isMtModeEnabled())
		{
			mtOptionsLayout.setVisibility(View.VISIBLE);
			setCheckBoxChecked(showLogCheckBox, AppUtils.getBooleanPref(this, "ShowLog", false));
			setCheckBoxChecked(showRecTextCheckBox, AppUtils.getBooleanPref(this, "ShowRecText", false));
			setCheckBoxChecked(showRecDetailsCheckBox, AppUtils.getBooleanPref(this, "ShowRecDetails", false));
			setCheckBoxChecked(showInLogCatCheckBox, AppUtils.getBooleanPref(this, "ShowInLogCat", false));
			setCheckBoxChecked(suppressTstCheckBox, AppUtils.getBooleanPref(this, "SuppTst", false));
			setCheckBoxChecked(suppressAdpCheckBox, AppUtils.getBooleanPref(this, "SuppADP", false));
			setCheckBoxChecked(ignoreAppVerCheckBox, AppUtils.getBooleanPref(this, "ignoreAppVer", false));
			setCheckBoxChecked(stayAfterLoginCheckBox, AppUtils.getBooleanPref(this, "StayAfterLogin", false));
			// Clear the dependent log options if ShowLog is false
			if (showLogCheckBox.isChecked() == false)
			{
				// These calls also reach the listeners attached in initViews for any box that was
				// checked.
				showRecTextCheckBox.setChecked(false);
				showRecDetailsCheckBox.setChecked(false);
				showInLogCatCheckBox.setChecked(false);
			}
		} else
		{
			// Hide MT options
			mtOptionsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * An index at or past the array end returns early and keeps the old text, so 3 against a
	 * three-item array changes nothing. The view is highlighted only when it already held
	 * different text, which keeps the first fill of empty views quiet; text and hint both get the
	 * new value.
	 */
	public final void setSummaryText(TextView textView, int item, int resId)
	{
		String[] itemsArray = getResources().getStringArray(resId);
		if (item >= itemsArray.length)
			return;
		String newText = itemsArray[item];
		String currText = textView.getText().toString();
		if (currText.length() > 0 && !currText.equals(newText))
			AppUtils.highlightView(textView);
		textView.setText(newText);
		textView.setHint(newText);
	}
}
