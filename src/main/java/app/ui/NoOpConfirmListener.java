/*
 * The button click does nothing beyond the dialog's own handling.
 */
package app.ui;

import android.content.DialogInterface;

public final class NoOpConfirmListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) { }
}
