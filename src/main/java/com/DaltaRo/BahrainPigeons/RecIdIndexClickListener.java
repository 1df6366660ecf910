/*
 * Forwards a click to List.openInfo with the owning List, the clicked view, "REC-ID" and a code
 * fixed at construction, so one class serves several codes.
 */
package com.DaltaRo.BahrainPigeons;

import android.view.View;

public final class RecIdIndexClickListener implements View.OnClickListener {

	public final List owner;
	public final int code;

	public RecIdIndexClickListener(List owner, int code){

		this.owner = owner;
		this.code = code;

	}

	@Override
	public void onClick(View v) {

		List.openInfo(this.owner, v, this.code, "REC-ID");

	}

}
