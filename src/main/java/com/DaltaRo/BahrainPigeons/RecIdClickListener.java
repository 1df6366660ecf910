/*
 * Handles a click by passing the owning List, the clicked view, code 205 and "REC-ID" to
 * List.openInfo.
 */
package com.DaltaRo.BahrainPigeons;

import android.view.View;

public final class RecIdClickListener implements View.OnClickListener {

	public final List owner;

	public RecIdClickListener(List owner){
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {

		List.openInfo(this.owner, v, 205, "REC-ID");

	}

}
