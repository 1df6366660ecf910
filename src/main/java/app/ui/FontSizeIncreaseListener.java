/*
 * Enlarges text under the given table by one step by calling FontSizeHelper with action 1. The
 * empty key makes the helper use its default step key.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TableLayout;

public final class FontSizeIncreaseListener implements View.OnClickListener {
	public final Context context;
	public final View layout;
	public final String prefKey;
	public FontSizeIncreaseListener(Context context, TableLayout layout) {
		this.context = context; this.layout = layout; this.prefKey = "";
	}

	@Override public void onClick(View v) { FontSizeHelper.adjustFontSize(context, layout, prefKey, 1); }
}
