/*
 * Saves the language chosen in the preferences language dialog and redraws the preferences screen;
 * picking the current language again only closes the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.DaltaRo.BahrainPigeons.AppUtils;
import com.DaltaRo.BahrainPigeons.Pref;

public final class LanguagePickListener implements DialogInterface.OnClickListener {

	// reference to the preferences activity.
	public final Pref preferences;

	public LanguagePickListener(final Pref preferences) {
		this.preferences = preferences;
	}

	// method to save the switched language.
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		if(AppUtils.getLanguageIndex(preferences.getBaseContext())!=which) {
			// Index 0 maps to "en", 1 to "ar", and any other index, such as 2, keeps "sy".
			String lng = "sy";
			switch (which){
				case 0:lng="en";break;
				case 1:lng="ar";break;
				default:break;
			}
			AppUtils.savePref(preferences.getBaseContext(),"Language",lng);
			preferences.initViews();
		}
	}

}
