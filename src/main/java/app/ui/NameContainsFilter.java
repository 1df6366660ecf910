/*
 * Accepts files whose name contains the given text anywhere, matched case-sensitively; an empty
 * filter accepts every file.
 */
package app.ui;

import java.io.File;
import java.io.FilenameFilter;

public final class NameContainsFilter implements FilenameFilter {
	public final String nameFilter;
	public NameContainsFilter(String nameFilter) { this.nameFilter = nameFilter; }

	@Override public boolean accept(File dir, String name) {
		return name.contains(nameFilter);
	}
}
