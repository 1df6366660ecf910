/*
 * Forwards a click to List.openInfo with the "REC-ID" label and a code fixed at construction.
 */
package com.DaltaRo.BahrainPigeons;

import android.view.View;
import android.widget.LinearLayout;

public final class RecIdRowClickListener implements View.OnClickListener {

	public final	List		owner;
	public final	LinearLayout	row;
	public	final	int				code;

	public RecIdRowClickListener(List owner, LinearLayout buttonRow, int code) {

		this.owner = owner;
		this.row = buttonRow;
		this.code = code;

	}

	@Override
	public void onClick(View v) {

		// The stored row, not the clicked view v, is passed, so every view given this listener
		// reports the same row.
		List.openInfo(this.owner, this.row, this.code, "REC-ID");

	}

}
