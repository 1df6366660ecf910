package app.ui;

import android.content.DialogInterface;

import com.DaltaRo.BahrainPigeons.PigeonServerClient;
import com.DaltaRo.BahrainPigeons.ShowInfo;

public final class ShowInfoModeDialogListener implements DialogInterface.OnClickListener {
	public final ShowInfo info;
	public final int mode;
	public ShowInfoModeDialogListener(ShowInfo info, int mode) { this.info = info; this.mode = mode; }

	@Override public void onClick(DialogInterface dialog, int which) {
		PigeonServerClient apiClient = info.apiClient;
		int i = mode; String p = info.birdTag; String s = "";
		// The bird tag is read at click time, not when the listener was made; the third argument
		// is empty.
		apiClient.uploadBirdImage( i, p, s);
	}
}
