package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.DaltaRo.BahrainPigeons.Pick_Msg;

// This class is responsible for count characters in the Post Message text box.

public final class CharCounterWatcher implements TextWatcher {

	public final Pick_Msg activity;

	public CharCounterWatcher(final Pick_Msg activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(final Editable s) {}

	@Override
	public final void beforeTextChanged(final CharSequence s, final int start, final int count,final int after) {}

	// set the change in the remaining characters text view.
	@Override
	public final void onTextChanged(final CharSequence s,final int start, final int before, final int count) {
		// Shows 500 minus the current length, so 120 characters shows 380. Nothing here stops it
		// going below zero.
		activity.remainingCharView.setText(""+(500-s.length()));
	}
}
