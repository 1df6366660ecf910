/*
 * On a long click, opens ShowInfo in info mode 201 for the bound bird tag and waits for a result
 * under the same request code 201.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.DaltaRo.BahrainPigeons.ShowFamily;
import com.DaltaRo.BahrainPigeons.ShowInfo;

public final class FamilyLongClickListener implements View.OnLongClickListener {
	public final ShowFamily family;
	public final String tag;
	public FamilyLongClickListener(ShowFamily family, String tag) { this.family = family; this.tag = tag; }

	@Override public boolean onLongClick(View v) {
		Intent intent = new Intent( family.getBaseContext(), ShowInfo.class);
		intent.putExtra( "INFO_MODE", 201);
		intent.putExtra( "BIRD_TAG", tag);
		family.startActivityForResult(intent, 201);
		// Returning false leaves the long click unconsumed, so the view can still treat the
		// release as an ordinary click.
		return false;
	}
}
