/*
 * A dialog click listener that does nothing, used for the reset dialog's No button.
 */
package com.DaltaRo.BahrainPigeons;

import android.content.DialogInterface;

public final class LoginCancelListener implements DialogInterface.OnClickListener
{
	public final void onClick(DialogInterface dialog, int id) {}     
}
