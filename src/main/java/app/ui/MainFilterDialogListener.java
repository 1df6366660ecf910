/*
 * Always hides the keyboard and closes the dialog first, then checks the trimmed filter text.
 * Accepted text starts List with list type 314 and the text as FILTER, awaiting a result under
 * 314.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.DaltaRo.BahrainPigeons.AppUtils;
import com.DaltaRo.BahrainPigeons.List;
import com.DaltaRo.BahrainPigeons.Main;
import com.DaltaRo.BahrainPigeons.R;

/** Opens the List activity filtered by the entered text, or warns when the text is too short. */
public final class MainFilterDialogListener implements DialogInterface.OnClickListener {
	public final Main main;
	public final EditText input;
	public MainFilterDialogListener(Main main, EditText input) {
		this.main = main; this.input = input;
	}

	@Override public void onClick(DialogInterface dialog, int which) {
		AppUtils.hideKeyboard(input);
		dialog.dismiss();
		String filter = input.getText().toString().trim();
		// Trimmed text needs at least 3 characters. For example "ab " trims to 2 characters, so
		// the NameIsShort message is shown instead.
		if (filter.length() > 2) {
			Intent intent = new Intent( main, List.class);
			intent.putExtra( "LIST_TYPE", 314);
			intent.putExtra( "FILTER", filter);
			main.startActivityForResult( intent, 314);
		} else
			AppUtils.showMessage( main, main.getString( R.string.NameIsShort), true);
	}
}
