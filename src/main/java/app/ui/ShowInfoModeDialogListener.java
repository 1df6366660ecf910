package app.ui;

import android.content.DialogInterface;

import com.DaltaRo.BahrainPigeons.ShowInfo;

public final class ShowInfoModeDialogListener implements DialogInterface.OnClickListener {
	public final ShowInfo info;
	public final int imageNumber;
	public ShowInfoModeDialogListener(ShowInfo info, int imageNumber) { this.info = info; this.imageNumber = imageNumber; }

	@Override public void onClick(DialogInterface dialog, int which) {
		// The bird tag is read at click time, not when the listener was made; the image data sent
		// is empty.
		info.apiClient.uploadBirdImage( imageNumber, info.birdTag, "");
	}
}
