/*
 * Shows a list of strings passed in the "ARRAY" extra, sorted and filtered as the user types. The
 * title and tint depend on the "THEME" extra. Tapping an item returns RESULT_OK with the item's
 * text and its index in the sorted array. A missing list returns RESULT_CANCELED through
 * selectItem(-1).
 */
package com.DaltaRo.BahrainPigeons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

public class Pick_Item extends Activity {

	public LinearLayout maskLayout; 
	public ListView itemsList;
	public EditText typedLetterField;
	public TextView titleLabel;
	/**
	 * Stays null when the ARRAY extra is missing, which leads to the error path below.
	 */
	public String[] items = null;
	public String title;
	public ArrayAdapter<String> adapter;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Init page
		AppUtils.applyTheme(this);
		setContentView(R.layout.pick_item_main);
		
		// Load controls
		maskLayout = findViewById(R.id.Mask_ll);
		itemsList = findViewById(R.id.ItemsList_lv);
		typedLetterField = findViewById(R.id.TypedLetter_et);
		titleLabel = findViewById(R.id.Title_tv);

		// Set click listener for the listview
		itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
		   public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
				selectItem(pos);
			}
		});
		
		// Read invocation parameters
		try {
			Bundle extras = getIntent().getExtras();
			items = extras.getStringArray("ARRAY");
		}
		catch (Exception e) {
				// Nothing to do here
		}

		// Read invocation parameters
		int theme;
		try {
			Bundle extras = getIntent().getExtras();
			theme = extras.getInt("THEME"); 
		}
		catch (Exception e) {
			// No parameters given
			theme = -1;
		}
		// A missing THEME becomes -1 and then 0, which falls into the default case: an empty title
		// and a dark mask.
		if (theme < 0) theme = 0;
		
		int maskColor;
		switch (theme) {
		
			case 112:
				title = getString(R.string.Breed);
				maskColor = 0x66440000;
				break;
				
			case 113:
				title = getString(R.string.Color);
				maskColor = 0x88000040;
				break;
				
			default:
				title = "";
				maskColor = 0xdd000000;
				break;
		}
		maskLayout.setBackgroundColor(maskColor);
		
		// Did we get a list?
		if (title == null || items == null) {
			// Nothing to show here
			AppUtils.showMessage(this, getString(R.string.Error_InList), true);
			// Every theme branch sets title, so in practice this path is reached when items is
			// null.
			selectItem(-1);
			return;
		}
			
		// Set text
		titleLabel.setText(title);
		
		// Sort values
		Arrays.sort(items, new StringOrderComparator());

		// Create an ArrayAdapter, using the item layout and the array above
		adapter = new ArrayAdapter<String>(this, R.layout.pick_item_single, R.id.item_text_tv, items);
		// items has just been sorted in place, so indexes into items follow the sorted order shown
		// in the list.
		itemsList.setAdapter(adapter);
		
		// Enable filtering for typedLetterField
		typedLetterField.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Filtering changes which item sits at each position, which is why selectItem maps
                // the tapped text back to an index.
                adapter.getFilter().filter(s);
			}
		});
		
	}

	public final void selectItem(int pos) {
		
		if (pos < 0) {
			// User cancel
			setResult(Activity.RESULT_CANCELED, null);
		}
		else {
			// Read selected item
			String selText = itemsList.getItemAtPosition(pos).toString();
			// For example, sorted items ["Ash","Blue","Red"] filtered by "R" show "Red" at
			// position 0, and indexOf gives 2. Duplicate texts map to the first match.
			int selIndex = Arrays.asList(items).indexOf(selText);
	    	if (selIndex < 0) selIndex = 0;
	    	// Create intent
	    	Intent intent = new Intent();
	    	// The index is sent as a string, not an int.
	    	intent.putExtra("SEL_INDEX", String.valueOf(selIndex));
	    	intent.putExtra("SEL_TEXT", selText);
	    	setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}
	
}
