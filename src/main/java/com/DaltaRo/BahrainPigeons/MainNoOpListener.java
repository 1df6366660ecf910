/*
 * A dialog button listener that does nothing, leaving dismissal to the dialog.
 */
package com.DaltaRo.BahrainPigeons;

import android.content.DialogInterface;

public final class MainNoOpListener implements DialogInterface.OnClickListener
{
	public final void onClick(DialogInterface dialog, int id) {}
}
