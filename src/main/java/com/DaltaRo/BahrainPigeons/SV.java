/*
 * A ScrollView that runs its own touch handling on every event passed down through interception,
 * so it can still scroll while a child view is being touched. Its list scroll callbacks are empty.
 */
package com.DaltaRo.BahrainPigeons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ScrollView;

public class SV extends ScrollView implements AbsListView.OnScrollListener
{
	public SV(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SV(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent)
	{
		return super.onTouchEvent(motionEvent);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent)
	{
		// Let the ScrollView handle every touch event before deciding whether to intercept it
		onTouchEvent(motionEvent);
		return super.onInterceptTouchEvent(motionEvent);
	}

	/**
	 * An empty callback that satisfies AbsListView.OnScrollListener, so list scroll events are
	 * ignored.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}
}
