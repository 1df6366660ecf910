package app.ui;

import android.widget.CompoundButton;

import com.DaltaRo.BahrainPigeons.AppUtils;
import com.DaltaRo.BahrainPigeons.Pref;

/** Persists the "SuppTst" checkbox state. */
public final class PrefSuppTstListener implements CompoundButton.OnCheckedChangeListener {
	public final Pref pref;
	public PrefSuppTstListener(Pref pref) { this.pref = pref; }

	/**
	 * Saves the checkbox's own state rather than the callback argument, then calls refreshSettingSummaries
	 * once the value is stored.
	 */
	@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AppUtils.setBooleanPref( pref.getBaseContext(), "SuppTst", pref.suppressTstCheckBox.isChecked());
		pref.refreshSettingSummaries();
	}
}
