/*
 * Hides the soft keyboard for the given field and then dismisses the dialog, leaving the field's
 * text as it is.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.DaltaRo.BahrainPigeons.AppUtils;

public final class ClearInputDialogListener implements DialogInterface.OnClickListener {
	public final EditText input;
	public ClearInputDialogListener(EditText input) { this.input = input; }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppUtils.hideKeyboard(input);
		dialog.dismiss();
	}
}
