/*
 * Handles a click by passing the owning List, the clicked view, code 201 and "BIRD_TAG" to
 * List.openInfo.
 */
package com.DaltaRo.BahrainPigeons;

import android.view.View;

public final class BirdTagClickListener implements View.OnClickListener {

	public	final List owner;

	public BirdTagClickListener(List owner){
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {

		List.openInfo(this.owner, v, 201, "BIRD_TAG");

	}

}
