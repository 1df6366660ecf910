package app.ui;

import android.view.View;

import com.DaltaRo.BahrainPigeons.AppUtils;
import com.DaltaRo.BahrainPigeons.ShowInfo;

/*
 * Opens the editor for the given position.
 */

public final class ShowInfoPositionClickListener implements View.OnClickListener {

	// the index of the record.
	public final int position;

	// the owning activity.
	public final ShowInfo info;

	// constructor
	public ShowInfoPositionClickListener(final ShowInfo info, final int position) {
		this.info = info;
		this.position = position;
	}

	@Override
	public final void onClick(final View v) {
		AppUtils.launchPicker(info,position);
	}

}
