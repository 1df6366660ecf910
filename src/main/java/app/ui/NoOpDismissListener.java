package app.ui;

import android.content.DialogInterface;

/** No-op listener for a dialog button. */
public final class NoOpDismissListener implements DialogInterface.OnClickListener {
	/**
	 * Nothing runs here; the dialog's default button handling closes it.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) { }
}
