package app.ui;

import android.text.InputFilter;
import android.text.Spanned;

/** Drops repeated spaces while typing and collapses extra spaces and blank lines in pasted text. */
public final class InputSpaceFilter implements InputFilter {
	@Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// One typed whitespace character is dropped when whitespace precedes the cursor or a space
		// follows it. Longer input is trimmed, with double spaces and blank lines collapsed.
		if (source.length() == 1) {
			if ( Character.isSpace(source.charAt(0)) &&
					( (dstart > 0 && Character.isSpace(dest.charAt(dstart - 1))) ||
						(dstart < dest.length() && String.valueOf(dest.charAt(dstart)).equals(" "))
					)
				)
				source = "";
		} else
			source = source.toString().replaceAll(" {2,}", " ").trim()
				.replaceAll("\n{2,}", "\n")
				.replaceAll("\n ", "\n")
				.replaceAll(" \n", "\n");
		return source;
	}
}
