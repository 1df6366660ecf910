package app.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.DaltaRo.BahrainPigeons.R;

/** Handles the pull-to-refresh gesture on a ScrollView with an embedded header layout. */
public final class PullToRefreshHandler {
	public final ScrollView scrollView;
	public final LinearLayout headerLayout;
	public final ImageView handImage;
	public final TextView textView;

	/**
	 * Placeholder values; the constructor replaces both from the header height.
	 */
	public int minY = 0, maxY = 300;
	public boolean dragging = false;
	public boolean refreshReady = false;
	public int offset = 0;
	public float lastY = 0;

	public PullToRefreshHandler(Activity activity, ScrollView scrollView) {
		this.scrollView = scrollView;
		headerLayout = activity.findViewById(R.id.pullToRefresh_ll);
		handImage = activity.findViewById(R.id.hand_iv);
		textView = activity.findViewById(R.id.text_tv);
		headerLayout.bringToFront();
		// The header must already be laid out, since getHeight is 0 before layout and both bounds
		// would then be 0.
		maxY = headerLayout.getHeight();
		// The header pads from minus its height (hidden) to plus its height (fully pulled), e.g.
		// -120 to 120 for a 120 px header.
		minY = -maxY;
		updateHeaderPosition(minY, 0);
	}

	/**
	 * Handles a touch event. Returns true if the gesture completed a refresh
	 * (i.e. the user dragged past the trigger threshold).
	 */
	public final boolean handleTouch(MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			int y = (int) event.getY();
			boolean scrolling = true;
			// ACTION_DOWN is not handled, so the first MOVE of each gesture starts the drag and
			// records its position.
			if (!dragging) {
				dragging = true;
				lastY = y;
				updateHeaderPosition(minY, y);
			}

			// It's scrolling if we can scroll down (content is bigger than the
			// ScrollView) or the scroll offset is non zero
			View content = scrollView.getChildAt(0);
			if (content != null) {
				int contentHeight = content.getHeight();
				int scrollHeight = scrollView.getHeight();
				int visibleHeight =
					scrollHeight - scrollView.getPaddingBottom() - scrollView.getPaddingTop();
				// Content that fits in the visible area counts as not scrollable.
				scrolling = visibleHeight < contentHeight;
			} else
				scrolling = false;

			// Otherwise the padding is y - offset, so the header follows the finger from where it
			// last touched a bound.
			if (scrolling && scrollView.getScrollY() != 0)
				// Content is scrolled: the header only follows upward drags
				if (y < lastY)
					updateHeaderPosition(y - offset, y);
				else
					updateHeaderPosition(minY, y);
			else
				updateHeaderPosition(y - offset, y);
			lastY = y;
		}
			break;

		case MotionEvent.ACTION_UP: {
			dragging = false;
			// The flag is copied first because updateHeaderPosition(minY, ...) clears it.
			boolean refresh = refreshReady;
			if (refreshReady)
				refreshReady = false;
			// Hides the header on every release, whether or not a refresh follows.
			updateHeaderPosition(minY, 0);
			if (refresh)
				return true;
		}
			break;
		}
		return false;
	}

	public final void updateHeaderPosition(int y, int touchY) {

		if (y <= minY) {
			refreshReady = false;
			// The hint text shows only once the header is fully pulled.
			textView.setVisibility( View.INVISIBLE);
			handImage.setImageResource( R.drawable.hand_touch);
			headerLayout.setPadding(0, minY, 0, 0);
			// Re-anchors the finger to the bound, e.g. touchY 50 at padding -120 gives offset 170,
			// so a finger at 80 sets padding -90.
			offset = touchY - headerLayout.getPaddingTop();

		} else if (y >= maxY) {
			// Only a release while at this bound makes handleTouch report a refresh.
			refreshReady = true;
			textView.setVisibility( View.VISIBLE);
			handImage.setImageResource( R.drawable.hand_open);
			headerLayout.setPadding(0, maxY, 0, 0);
			offset = touchY - headerLayout.getPaddingTop();

		} else {
			// Between the bounds the offset is left unchanged so tracking stays continuous.
			refreshReady = false;
			textView.setVisibility( View.INVISIBLE);
			handImage.setImageResource( R.drawable.hand_touch);
			headerLayout.setPadding(0, y, 0, 0);
		}
	}
}
