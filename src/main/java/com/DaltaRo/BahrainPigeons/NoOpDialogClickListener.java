package com.DaltaRo.BahrainPigeons;

import android.content.DialogInterface;

/**
 * Used where a dialog button needs a listener but no action.
 */
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

	// *** DIALOG BUTTON HANDLER THAT DOES NOTHING

	@Override
	public void onClick(DialogInterface dialog, int which) {}

}
