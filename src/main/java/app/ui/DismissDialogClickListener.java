/*
 * Dismisses the dialog given at construction when any view using this listener is clicked.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogClickListener implements View.OnClickListener {
	public final Dialog dialog;
	public DismissDialogClickListener(Dialog dialog) { this.dialog = dialog; }

	@Override public void onClick(View view) { dialog.dismiss(); }
}
