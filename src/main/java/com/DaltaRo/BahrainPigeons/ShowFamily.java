package com.DaltaRo.BahrainPigeons;

import app.ui.FamilyClickListener;
import app.ui.FamilyLongClickListener;
import app.ui.RequestHelper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows a bird with its sire, dam and the two parents of each, joined by lines drawn on canvas.
 */
public class ShowFamily extends Activity {

	//-----------------------------------------------------------------------------

	// PUBLIC VARIABLES

	public PigeonServerClient client;

	// VIEWS

	public Canv		canvas;

	public Button	birdButton,	sireButton,		damButton,
					sSireButton,	sDamButton,
					dSireButton,	dDamButton;

	public TextView	birdTextView,	sireTextView,	damTextView,
					sSireTextView,	sDamTextView,
					dSireTextView,	dDamTextView;

	// OTHER VARIABLES

	public long lastClickTime = 0;

	/**
	 * Tag of the bird currently shown; reload replaces it, and fetchFamily sends it as the "tag"
	 * parameter.
	 */
	public String birdTag;

	/**
	 * Tag the activity was opened with, or the bird picked through request 109; BackToMainBird is
	 * visible only while birdTag differs from it.
	 */
	public String initialTag;

	public Menu optionsMenu;

	/**
	 * Set in onPause and cleared in onResume; while it is set, fetchFamily sends nothing.
	 */
	public boolean paused = false;

	/**
	 * Set once a family response is shown, so later connectivity changes do not fetch again;
	 * reload clears it to allow a new request.
	 */
	public boolean familyLoaded = false;

	//--------------------------------------------------------------------------------------
	//	NETWORK STATE BROADCAST RECEIVER
	//-------------------------------------------------

	public IntentFilter connectivityFilter;
	/**
	 * Registered in onResume and unregistered in onPause, so it only runs while the activity is in
	 * the foreground.
	 */
	public BroadcastReceiver connectivityReceiver;

	//--------------------------------------------------------------------------------------

	/**
	 * Clear and disable a family tree button together with its text view
	 */
	public static void resetPair(Button button, TextView textView) {

		// ***	Clear button text and disable button so it cannot be clicked.
		//		The text view beside it is faded and cleared as well

		button.setText("");

		// 2/10f is float division and gives 0.2; the integer form 2/10 would be 0 and hide the
		// views completely.
		button.setAlpha(2/10f);
		textView.setAlpha(2/10f);

		// Dropping the listener keeps a cleared slot from opening a relative whose tag was bound
		// earlier.
		button.setOnClickListener(null);

		button.setClickable(false);
		button.setEnabled(false);

		textView.setText("");
		// Removes the gender icon that bindButton sets.
		textView.setCompoundDrawables(null, null, null, null);

	}//resetPair

	//--------------------------------------------------------------------------------------

	/**
	 * Display pigeon family tree
	 */
	public void showFamily() {

		// This response stays on the client, so a call from onConfigurationChanged redraws the last
		// response received.
		AppUtils.ApiResponse response = client.response;

		// Nothing is shown until the request has completed.
		if (!response.valid) return;

		if (response.recType.equals("birdFamily")) {

			// Family has been received, so it is not fetched again

			familyLoaded = true;

			// Any other result code shows a message and clears the whole tree.
			if (AppUtils.toInt(response.rows) == 1) { // OK

				AppUtils.FamilyInfo family;

				try {

					// The family arrives as a JSON array whose first element is the string handed
					// to parseFamily.
					JSONArray json = new JSONArray(response.records);
					family = AppUtils.parseFamily(json.getString(0));

				} catch (JSONException je) {

					// Malformed data is not reported; a new FamilyInfo is bound in its place.
					family = new AppUtils.FamilyInfo();

				}

				// The main bird gets no click listener, only the long-click listener.
				bindButton(birdButton,	birdTextView,	true,	family.birdActive,	family.birdDetail,	family.birdTag,		family.birdGender,	family.birdColor);

				// Each result says whether that relative had a tag, and decides whether its
				// connecting line is drawn.
				boolean haveSire = bindButton(sireButton,		sireTextView,	false,	family.sireActive,	family.sireDetail,	family.sireTag,		family.sireGender,	family.sireColor),
						haveDam = bindButton(this.damButton,	damTextView,	false,	family.damActive,	family.damDetail,	family.damTag,		family.damGender,	family.damColor);

				boolean haveSSire = bindButton(sSireButton,	sSireTextView,	false,	family.sSireActive,	family.sSireDetail,	family.sSireTag,	family.sSireGender,	family.sSireColor),
						haveSDam = bindButton(sDamButton,	sDamTextView,	false,	family.sDamActive,	family.sDamDetail,	family.sDamTag,		family.sDamGender,	family.sDamColor);

				boolean haveDSire = bindButton(dSireButton,	dSireTextView,	false,	family.dSireActive,	family.dSireDetail,	family.dSireTag,	family.dSireGender,	family.dSireColor),
						haveDDam = bindButton(dDamButton,	dDamTextView,	false,	family.dDamActive,	family.dDamDetail,	family.dDamTag,		family.dDamGender,	family.dDamColor);

				// Line drawing is posted 300 ms later on this thread, after all seven buttons
				// above have been rebound.
				Handler handler = new Handler();
				handler.postDelayed(new CanvasLinesUpdater(this, haveSire, haveDam, haveSSire, haveSDam, haveDSire, haveDDam), 300);

			} else {

				AppUtils.showMessage(this, getString(R.string.NoRecordsFound), true);

				clearFamilyViews();

			}

		} else if (AppUtils.toInt(response.rows) == 0 && response.message.length() == 0) {

			// A failed request that carries no message text gets a generic retry prompt; failures
			// with a message show nothing here.
			AppUtils.showMessage(this, getString(R.string.RequestFailed) + "\n\n" + getString(R.string.TryAgain), true);

		}

		// The menu may not exist yet when a response arrives; onCreateOptionsMenu applies the same
		// visibility rule when it is built.
		if (optionsMenu != null) optionsMenu.findItem(R.id.BackToMainBird).setVisible((!birdTag.equals(initialTag)));

	}//showFamily

	//--------------------------------------------------------------------------------------

	/**
	 * Fetch pigeon family tree from server
	 */
	public void fetchFamily() {

		// Also called from connectivityReceiver, so nothing is sent while paused,
		// after the family has been loaded or while a request is still running

		if (paused || familyLoaded || !AppUtils.isNetworkAvailable(this) || client.busy) return;

		AppUtils.saveTag(this, birdTag);

		// Construct params list and send request

		ArrayList<NameValuePair> params = RequestHelper.newParamList(client);

		params.add(new BasicNameValuePair("tag", birdTag));

		// The result is not used here; showFamily reads it from client.response.
		client.new ServerRequestTask(params, "getBirdFamily").execute();

	}//fetchFamily

	//--------------------------------------------------------------------------------------

	/**
	 * Clear all family tree buttons and lines
	 */
	public void clearFamilyViews() {

		// ***	Clear button text and family tree lines, and disable button so it cannot be clicked.

		resetPair(birdButton,	birdTextView	);
		resetPair(sireButton,	sireTextView	);
		resetPair(damButton,	damTextView		);

		resetPair(sSireButton,	sSireTextView	);
		resetPair(sDamButton,	sDamTextView	);
		resetPair(dSireButton,	dSireTextView	);
		resetPair(dDamButton,	dDamTextView	);

		// Six lines, indexes 0 to 5, one per parent link; these must match the indexes used by
		// CanvasLinesUpdater.
		for (int i = 0; i < 6; i++) canvas.lineActive[i] = false;
		canvas.invalidate();

	}//clearFamilyViews

	//--------------------------------------------------------------------------------------

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		int orientation = newConfig.orientation;

		// Button positions change with orientation, so the lines are hidden and rebuilt from the
		// last response.
		if ( orientation == Configuration.ORIENTATION_PORTRAIT
			||
			 orientation == Configuration.ORIENTATION_LANDSCAPE)
		{

			for (int i = 0; i < 6; i++) canvas.lineActive[i] = false;
			canvas.invalidate();

			showFamily();

		}

	}//onConfigurationChanged

	//--------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// *** MAKE ACTIONBAR PROGRESS INDICATOR POSSIBLE.  THIS MUST BE DONE BEFORE ADDING CONTENT AND CALLING setProgressBarIndeterminateVisibility()

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		AppUtils.initActivity(this, null, 0, false);
		// The layout must be set before the findViewById calls below.
		setContentView(R.layout.bird_family);

		client = new PigeonServerClient(this);

		AppUtils.initLayout(this);

		// ***	SETUP VIEWS

		canvas = findViewById(R.id.canv_draw);

		birdButton	= findViewById(R.id.bird_btn	);
		sireButton	= findViewById(R.id.sire_btn	);
		damButton	= findViewById(R.id.dam_btn	);

		sSireButton	= findViewById(R.id.sSire_btn	);
		sDamButton	= findViewById(R.id.sDam_btn	);
		dSireButton	= findViewById(R.id.dSire_btn	);
		dDamButton	= findViewById(R.id.dDam_btn	);

		birdTextView	= findViewById(R.id.bird_tv	);
		sireTextView	= findViewById(R.id.sire_tv	);
		damTextView		= findViewById(R.id.dam_tv	);

		sSireTextView	= findViewById(R.id.sSire_tv	);
		sDamTextView	= findViewById(R.id.sDam_tv	);
		dSireTextView	= findViewById(R.id.dSire_tv	);
		dDamTextView	= findViewById(R.id.dDam_tv	);

		// Every slot starts cleared and disabled until a family arrives.
		clearFamilyViews();
		
		// *** OTHER INITIALIZATION

		boolean haveNewTag = false;

		// A missing extras bundle, a missing BIRD_TAG or a null tag all end up here and leave
		// haveNewTag false, which closes the activity below.
		try {

			birdTag = getIntent().getExtras().getString("BIRD_TAG");
			initialTag = birdTag;

			haveNewTag = (birdTag.trim().length() > 0);

			AppUtils.setActionTitle(this, getString(R.string.FamilyTree));
			AppUtils.setIcon(this, R.drawable.ic_pigeon_family);

		} catch (Exception e) {

		}

		// finish() does not end onCreate, so the return is needed to skip creating the receiver.
		if (!haveNewTag) {

			// Bird tag is missing or empty

			AppUtils.showMessage(this, getString(R.string.MissingInfo), true);
			finish();
			return;

		}

		//------------------------------------------------
		//	CREATE NETWORK STATE BROADCAST RECEIVER
		//------------------------------------------------

		connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

		// onCreate starts no fetch itself; the first fetchFamily comes through this receiver once
		// onResume registers it.
		connectivityReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// Retry fetching whenever network connectivity changes

				fetchFamily();

			}

		};

		//====================================================================================

	}//onCreate

	//--------------------------------------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		AppUtils.inflateMenu(this, menu, R.menu.action_bar_show_family);
		optionsMenu = menu;
		optionsMenu.findItem(R.id.BackToMainBird).setVisible((!birdTag.equals(initialTag)));

		return true;

	}//onCreateOptionsMenu

	//--------------------------------------------------------------------------------------

	@Override
	public void onPause() {

		super.onPause();

		// These calls must stay paired with the two registrations in onResume, because
		// unregistering a receiver that is not registered throws.
		client.context.unregisterReceiver(client.errorBanner.connectivityReceiver);
		unregisterReceiver(connectivityReceiver);

		paused = true;

	}//onPause

	//--------------------------------------------------------------------------------------

	public void reload(String tag) {

		// Tags that are not exactly 10 characters are ignored, for example "" or a 9-character
		// tag, and no request is sent.
		if (tag.length() != 10) return;

		birdTag = tag;
		// Clearing familyLoaded lets fetchFamily send again; it still sends nothing while the
		// activity is paused, offline or busy.
		familyLoaded = false;

		fetchFamily();

	}//reload

	//--------------------------------------------------------------------------------------

	/**
	 * Update family tree button with bird details and enable or disable button
	 * @param button Button object to be updated
	 * @param textView Text view beside the button that shows the gender icon
	 * @param mainBird True if this is the main bird button
	 * @param active "1" if the button should be enabled
	 * @param detail Text shown in small print on the last line
	 * @param tag Pigeon tag number
	 * @param genre Gender code
	 * @param color Pigeon color code
	 * @return True if a tag was given for this button
	 */
	public boolean bindButton(Button button, TextView textView, boolean mainBird, String active, String detail, String tag, String genre, String color) {

		// An empty tag means there is no such relative; the slot is reset and filled with dashes.
		if (tag.length()>0) {

			// Only "1" enables the button; any other value shows the bird faded and unclickable.
			boolean exists = active.equals("1");

			button.setTag(tag);
			
			// *** GENERATE BUTTON TEXT

			String html = 	tag + "<BR>"
							+ AppUtils.formatField(1, color)
							+ "<BR>"
							+ "<small>" + detail + "</small>";

			button.setText(Html.fromHtml(html));

			// *** SET BUTTON COLORS AND TEXT STYLES

			if (exists) {

				// 10/10f is 1.0, which makes the button fully opaque.
				button.setAlpha(10/10f);
				textView.setAlpha(10/10f);

				button.setClickable(true);
				button.setEnabled(true);

				button.setTextColor(Color.argb(255, 255, 255, 221));
				button.setTypeface(Typeface.DEFAULT_BOLD);

			} else {

				// Use transparency with background to get a faded white color

				button.setAlpha(7/10f);
				textView.setAlpha(5/10f);

				button.setClickable(false);
				button.setEnabled(false);

				button.setTextColor(Color.WHITE);
				button.setTypeface(Typeface.DEFAULT);

			}

			// Only a gender code that toInt turns into 0 shows the male icon; every other value
			// shows the female icon.
			int drawableResourceID = (AppUtils.toInt(genre)==0) ? R.drawable.male : R.drawable.female;
			AppUtils.setTitleIcon(textView, drawableResourceID, 2, 1);

			// *** ASSIGN EVENT HANDLERS

			if (!mainBird) button.setOnClickListener(new FamilyClickListener(this, tag));

			// Unlike the click listener, this one is set for the main bird too.
			button.setOnLongClickListener(new FamilyLongClickListener(this, tag));

			return true;

		} else {

			resetPair(button, textView);
			// resetPair has already cleared the text, so the empty slot shows black dashes in its
			// place.
			button.setText(Html.fromHtml("<FONT COLOR=\"#000000\">" + "-<BR>-<BR><BR>" + "<small>" + "-" + "</small>"));
			return false;

		}

	}//bindButton

	//--------------------------------------------------------------------------------------

	@Override
	public void onActivityResult( int requestCode,  int resultCode,  Intent data) {

		String newTag = AppUtils.getResultTag(data);

		if (resultCode != RESULT_OK) return;

		switch (requestCode) {

			// 109 is the FindBird picker; the picked bird becomes the new main bird that
			// BackToMainBird returns to.
			case 109	: 	initialTag = newTag;
							reload(newTag);
							break;

			case 201	:	reload(birdTag);	// Reload current bird
							break;

		}

	}//onActivityResult

	//--------------------------------------------------------------------------------------

	public void onClickHandler(View v) {

		// Clicks within 300 ms of the previous one are ignored. elapsedRealtime is used so that
		// wall-clock changes do not affect this check.
		if (SystemClock.elapsedRealtime()-lastClickTime < 300) return;
		lastClickTime = SystemClock.elapsedRealtime();

		int viewID = v.getId();

		if (viewID==R.id.ClearLog_btn) client.clearDebugOutput();

	}//onClickHandler

	//--------------------------------------------------------------------------------------

	@Override
	public boolean onKeyDown( int keyCode,  KeyEvent event)
	{

		if (keyCode == KeyEvent.KEYCODE_BACK) finish();
		return super.onKeyDown(keyCode, event);

	}//onKeyDown

	//--------------------------------------------------------------------------------------

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent explicitIntent;

		switch (item.getItemId()) {

			case R.id.BackToMainBird	:	reload(initialTag);
											break;

			case R.id.FindBird			:	explicitIntent = new Intent(getBaseContext(), Pick_Tag.class);

											explicitIntent.putExtra("TAG-MODE", 109);
											explicitIntent.putExtra("TAG", "");

											// 109 is both the TAG-MODE extra and the request code
											// that onActivityResult matches on.
											startActivityForResult(explicitIntent, 109);
											break;

			case R.id.Refresh			:	reload(birdTag);
											break;

			// Returning false leaves items not handled here to other handlers.
			default						:	return false;

		}

		return true;

	}//onOptionsItemSelected

	//--------------------------------------------------------------------------------------

	@Override
	public void onResume() {

		super.onResume();

		// Registering for connectivity also delivers the current sticky connectivity broadcast,
		// which triggers a fetch attempt.
		client.registerErrorReceiver();
		registerReceiver(connectivityReceiver, connectivityFilter);

		// That broadcast reaches onReceive on the main thread after onResume returns, and paused
		// is already false by then.
		paused = false;

	}//onResume

	//--------------------------------------------------------------------------------------

}
