/*
 * Handles a click by passing the owning List, the clicked view, code 204 and "CHAMP-CODE" to
 * List.openInfo.
 */
package com.DaltaRo.BahrainPigeons;

import android.view.View;

public final class ChampCodeClickListener implements View.OnClickListener {

	public	final List owner;

	public ChampCodeClickListener(List owner){
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {

		List.openInfo(this.owner, v, 204, "CHAMP-CODE");

	}

}
