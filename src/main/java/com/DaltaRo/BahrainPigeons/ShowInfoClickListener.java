/*
 * Handles a click by calling AppUtils.launchPicker with the owning ShowInfo and request code 114.
 */
package com.DaltaRo.BahrainPigeons;

import android.view.View;

public final class ShowInfoClickListener implements View.OnClickListener {

	public	final ShowInfo owner;

	public ShowInfoClickListener(ShowInfo owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {

		AppUtils.launchPicker(owner, 114);

	}

}
