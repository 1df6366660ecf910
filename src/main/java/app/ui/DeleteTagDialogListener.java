/*
 * On the dialog click, asks the server client to run the delTagsList mode for ShowInfo's current
 * breederCode and the tag bound at construction.
 */
package app.ui;

import android.content.DialogInterface;

import com.DaltaRo.BahrainPigeons.ShowInfo;

public final class DeleteTagDialogListener implements DialogInterface.OnClickListener {
	public final ShowInfo info;
	public final String tag;
	public DeleteTagDialogListener(ShowInfo info, String tag) { this.info = info; this.tag = tag; }

	@Override public void onClick(DialogInterface dialog, int which) {
		info.apiClient.fetchBreederTags( info.breederCode, tag, "delTagsList");
	}
}
