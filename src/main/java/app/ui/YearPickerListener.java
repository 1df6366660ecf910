package app.ui;

import android.content.DialogInterface;

import com.DaltaRo.BahrainPigeons.AppUtils;
import com.DaltaRo.BahrainPigeons.Main;

// Responsible for picking the year as a search filter preference.

public final class YearPickerListener implements DialogInterface.OnClickListener {

	// reference to the main activity.
	public final Main activity;

	// the years array.
	public final String[] years;

	public YearPickerListener(final Main activity, final String[] years) {
		this.activity = activity;
		this.years = years;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The dialog is dismissed first, so it closes even when the index is out of range.
		dialog.dismiss();
		if (which<0 || which>=years.length)return;
		final String selectedYear = years[which];
		// fall back to the default year when the entry is not four characters long
		final String shownYear = selectedYear.length()!=4 ? AppUtils.defaultYear() : selectedYear;
		activity.yearTagText.setText(shownYear);
		AppUtils.savePref(activity,"customTagYear",shownYear);
		// The list index is saved as well as the shown year text.
		AppUtils.setIntPref(activity,"LastTagFilterYear",which);
		// The filter gets the third and fourth characters of the shown year, so "2019" gives
		// "19", and the default year's when the shown year fell back to it.
		activity.applyFilter(305,shownYear.substring(2,4));
	}

}
