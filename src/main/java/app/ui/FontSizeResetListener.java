/*
 * Resets text under the given table by calling FontSizeHelper with action 0, which removes the
 * stored step and subtracts its pixels.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TableLayout;

public final class FontSizeResetListener implements View.OnClickListener {
	public final Context context;
	public final View layout;
	public final String prefKey;
	public FontSizeResetListener(Context context, TableLayout layout) {
		this.context = context; this.layout = layout; this.prefKey = "";
	}

	@Override public void onClick(View v) { FontSizeHelper.adjustFontSize(context, layout, prefKey, 0); }
}
