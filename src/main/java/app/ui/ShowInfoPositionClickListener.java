package app.ui;

import android.view.View;

import com.DaltaRo.BahrainPigeons.AppUtils;
import com.DaltaRo.BahrainPigeons.ShowInfo;

/*
 * Opens the image picker with the given request code.
 */

public final class ShowInfoPositionClickListener implements View.OnClickListener {

	// the request code the picked image returns with.
	public final int requestCode;

	// the owning activity.
	public final ShowInfo info;

	// constructor
	public ShowInfoPositionClickListener(final ShowInfo info, final int requestCode) {
		this.info = info;
		this.requestCode = requestCode;
	}

	@Override
	public final void onClick(final View v) {
		AppUtils.launchPicker(info,requestCode);
	}

}
