/*
 * On a short click, reloads the ShowFamily screen around the tag bound to this listener, so each
 * view carries its own tag.
 */
package app.ui;

import android.view.View;

import com.DaltaRo.BahrainPigeons.ShowFamily;

public final class FamilyClickListener implements View.OnClickListener {
	public final ShowFamily family;
	public final String tag;
	public FamilyClickListener(ShowFamily family, String tag) { this.family = family; this.tag = tag; }

	@Override public void onClick(View v) { family.reload(tag); }
}
