package app.ui;

import android.widget.CompoundButton;

import com.DaltaRo.BahrainPigeons.AppUtils;
import com.DaltaRo.BahrainPigeons.Pref;

/** Persists the "StayAfterLogin" checkbox state. */
public final class PrefStayAfterLoginListener implements CompoundButton.OnCheckedChangeListener {
	public final Pref pref;
	public PrefStayAfterLoginListener(Pref pref) { this.pref = pref; }

	/**
	 * Saves the checkbox's own state rather than the callback argument, then calls refreshSettingSummaries
	 * once the value is stored into prefs.
	 */
	@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AppUtils.setBooleanPref( pref.getBaseContext(), "StayAfterLogin", pref.stayAfterLoginCheckBox.isChecked());
		pref.refreshSettingSummaries();
	}
}
