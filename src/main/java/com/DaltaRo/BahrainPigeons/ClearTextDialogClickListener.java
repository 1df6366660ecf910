package com.DaltaRo.BahrainPigeons;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Clears the given EditText through AppUtils.clearField, then dismisses the dialog.
 */
public final class ClearTextDialogClickListener implements DialogInterface.OnClickListener {

	public final EditText text;

	public ClearTextDialogClickListener(EditText editText) {
		this.text = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		AppUtils.clearField(text);
		dialog.dismiss();

	}

}
