/*
 * An InputFilter that returns null for every edit, which Android treats as accepting the typed
 * text unchanged.
 */
package app.ui;

import android.text.InputFilter;
import android.text.Spanned;

public final class NoOpInputFilter implements InputFilter {

	public NoOpInputFilter() {}

	// do nothing.
	@Override
	public final CharSequence filter(final CharSequence src, final int srcStart, final int srcEnd, final Spanned dst, final int dstStart, final int dstEnd) {
		return null;
	}

}
