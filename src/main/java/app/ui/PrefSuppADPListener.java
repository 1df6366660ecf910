package app.ui;

import android.widget.CompoundButton;

import com.DaltaRo.BahrainPigeons.AppUtils;
import com.DaltaRo.BahrainPigeons.Pref;

/** Persists the "SuppADP" checkbox state. */
public final class PrefSuppADPListener implements CompoundButton.OnCheckedChangeListener {
	public final Pref pref;
	public PrefSuppADPListener(Pref pref) { this.pref = pref; }

	/**
	 * Saves the checkbox's own state rather than the callback argument, then calls refreshSettingSummaries
	 * once the value is stored.
	 */
	@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AppUtils.setBooleanPref( pref.getBaseContext(), "SuppADP", pref.suppressAdpCheckBox.isChecked());
		pref.refreshSettingSummaries();
	}
}
