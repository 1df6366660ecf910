/*
 * Stores the preferences screen's ShowLog checkbox as a boolean preference whenever it is toggled,
 * then has the screen refresh its setting summaries.
 */
package app.ui;

import android.widget.CompoundButton;

import com.DaltaRo.BahrainPigeons.AppUtils;
import com.DaltaRo.BahrainPigeons.Pref;

public final class ShowLogToggleListener implements CompoundButton.OnCheckedChangeListener {

	// reference to the preferences activity.
	public final Pref preferences;

	public ShowLogToggleListener(final Pref preferences) {
		this.preferences = preferences;
	}

	// saves the checkbox state and refreshes the summaries.
	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// The saved value is read from the checkbox field, not from the isChecked argument.
		AppUtils.setBooleanPref(preferences.getBaseContext(),"ShowLog",preferences.showLogCheckBox.isChecked());
		preferences.refreshSettingSummaries();
	}

}
