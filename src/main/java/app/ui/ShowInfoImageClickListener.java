package app.ui;

import android.view.View;

import com.DaltaRo.BahrainPigeons.AppUtils;
import com.DaltaRo.BahrainPigeons.ShowInfo;

/*
 * Passes the bitmap of the clicked view to ShowInfo.
 */

public final class ShowInfoImageClickListener implements View.OnClickListener {

	// the owning activity.
	public final ShowInfo info;

	// constructor
	public ShowInfoImageClickListener(final ShowInfo info) {
		this.info = info;
	}

	/**
	 * Opens the dialog with a bitmap taken from the clicked view as it looks right now.
	 */
	@Override
	public final void onClick(final View v) {
		ShowInfo.showBirdImage(info,AppUtils.viewToBitmap(v));
	}

}
