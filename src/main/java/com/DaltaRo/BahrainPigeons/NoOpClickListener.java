/*
 * Dialog click listener whose click does nothing, so a button using it only closes its dialog.
 */
package com.DaltaRo.BahrainPigeons;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener
{
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
