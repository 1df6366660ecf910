/*
 * Handles a click by passing the owning List, the clicked view, code 200 and "BREEDER_CODE" to
 * List.openInfo.
 */
package com.DaltaRo.BahrainPigeons;

import android.view.View;

public final class BreederCodeClickListener implements View.OnClickListener {

	public	final List owner;

	public BreederCodeClickListener(List owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {

		List.openInfo(this.owner, v, 200, "BREEDER_CODE");

	}

}
