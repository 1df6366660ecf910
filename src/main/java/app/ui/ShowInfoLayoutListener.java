package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.DaltaRo.BahrainPigeons.ShowInfo;

/**
 * Installed as a one-shot {@code OnGlobalLayoutListener} on a ShowInfo
 * ScrollView. Creates the {@link PullToRefreshHandler} once the view has
 * been laid out and wires up the touch listener that drives pull-to-refresh.
 */
public final class ShowInfoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	public final ShowInfo info;
	public final ScrollView scrollView;

	public ShowInfoLayoutListener(ShowInfo info, ScrollView scrollView) { this.info = info; this.scrollView = scrollView; }

	@Override public void onGlobalLayout() {
		// Remove the listener so this only fires once.
		scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		// Built only now because the handler reads the header height, which is known only after
		// layout.
		final PullToRefreshHandler handler =
			new PullToRefreshHandler(info, scrollView);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				// Refreshes only when a release completes a pull and the client is not busy;
				// requestInFlight is cleared before fetchData.
				if (handler.handleTouch(event) && !info.apiClient.busy) {
					info.requestInFlight = false;
					info.fetchData();
				}
				// Returning false lets the ScrollView keep its normal scrolling.
				return false;
			}
		});
	}
}
