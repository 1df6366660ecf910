/*
 * On click, opens ShowInfo's edit dialog with the arguments 7, the NewPassword string, empty
 * starting text, false and 25, exactly as passed.
 */
package app.ui;

import android.content.DialogInterface;

import com.DaltaRo.BahrainPigeons.R;
import com.DaltaRo.BahrainPigeons.ShowInfo;

/** Opens the dialog for entering a new password. */
public final class NewPasswordDialogListener implements DialogInterface.OnClickListener {
	public final ShowInfo info;
	public NewPasswordDialogListener(ShowInfo info) { this.info = info; }

	@Override public void onClick(DialogInterface dialog, int which) {
		info.showEditDialog( 7, info.getString(R.string.NewPassword),
			"", false, 25);
	}
}
