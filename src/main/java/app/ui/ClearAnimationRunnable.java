/*
 * Clears any animation on the layout given at construction each time it runs, so it can be posted
 * to run later.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

public final class ClearAnimationRunnable implements Runnable {
	public final View view;
	public ClearAnimationRunnable(LinearLayout layout) { view = layout; }

	@Override public void run() { view.clearAnimation(); }
}
