package app.ui;

import android.widget.CompoundButton;

import com.DaltaRo.BahrainPigeons.AppUtils;
import com.DaltaRo.BahrainPigeons.Pref;

/** Persists the "ignoreAppVer" checkbox state. */
public final class PrefIgnoreAppVerListener implements CompoundButton.OnCheckedChangeListener {
	public final Pref pref;
	public PrefIgnoreAppVerListener(Pref pref) { this.pref = pref; }

	/**
	 * Saves the checkbox's own state rather than the callback argument, then calls refreshSettingSummaries
	 * once the value is stored.
	 */
	@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AppUtils.setBooleanPref( pref.getBaseContext(), "ignoreAppVer", pref.ignoreAppVerCheckBox.isChecked());
		pref.refreshSettingSummaries();
	}
}
