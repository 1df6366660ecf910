/*
 * Keeps a signed font-size step in the default shared preferences and applies it to every TextView
 * under a view. adjustFontSize updates the stored step and falls back to the activity's content
 * view when no view is given. It then passes the action and step to scaleTextSizes, which walks
 * the view tree recursively and shifts each text size by 2 pixels per step. The listener classes
 * call it with -1, 1 and 0, while -1000 reapplies the saved step. The class also builds rounded
 * gradient backgrounds for buttons.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/** Manages font size scaling with step persistence via SharedPreferences. */
public final class FontSizeHelper {

	/**
	 * Action -1000 applies the saved step without changing it, 0 resets it,
	 * any other value is added to it.
	 */
	public static void adjustFontSize(Context context, View view, String prefKey, int action) {
		// A blank key falls back to the default key, so the three font-size listeners share one
		// stored step.
		if (prefKey.trim().length() == 0) {
			prefKey = "FontSizeStep";
		}

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// The step is read before the switch, so a reset still has the old step, which
		// scaleTextSizes then subtracts. For example, a stored 3 shrinks each text by 6 px.
		int fontSize = settings.getInt(prefKey, 0);

		switch (action) {
		case 0:
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.remove(prefKey);
			editor.commit();
			break;

		case -1000:
			break;
		default:
			// Any other action value is added to the stored step, so step 2 with action 1 becomes
			// 3. scaleTextSizes only has cases for -1000, 1, 0 and -1, so other values change the
			// stored step but leave the sizes as they are.
			fontSize += action;
			editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putInt(prefKey, fontSize);
			editor.commit();
			break;
		}

		if (view == null) {
			// scale all the fonts in the window's content
			Window window = ((Activity) context).getWindow();
			view = window.getDecorView().findViewById(android.R.id.content);
		}

		scaleTextSizes(view, action, fontSize);
	}

	public static void scaleTextSizes(View view, int action, int fontSize) {
		// Each recursive call catches its own exceptions, so a failure at one view is swallowed
		// there and the parent's loop goes on with its siblings.
		try {
			if (view instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					View child = ((ViewGroup) view).getChildAt(i);
					scaleTextSizes(child, action, fontSize);
				} else
				if (view instanceof TextView) {
					// getTextSize is in pixels, so the size is set back in pixels as well. With a
					// step of 3, action -1000 adds 6 px to the current size.
					float ft = ((TextView) view).getTextSize();
					switch (action) {
						case -1000:
							ft += fontSize * 2;
							break;
						case 1:
							ft += 2;
							break;
						case 0:
							ft -= fontSize * 2;
							break;
						case -1:
							ft -= 2;
							break;
					}
					((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, ft);
				} else
					if (view instanceof Button) {
						float ft = ((Button) view).getTextSize();
						switch (action) {
							case -1000:
								ft += fontSize * 2;
								break;
							case 1:
								ft += 2;
								break;
							case 0:
								ft -= fontSize * 2;
								break;
							case -1:
								ft -= 2;
								break;
						}
						((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, ft);
					}
		} catch (Exception e) {
			// ignore
		}
	}
	public static GradientDrawable createGradientDrawable(int startColor, int endColor) {
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { startColor, endColor });
		// The radius is in pixels and is the same for all three background states.
		gd.setCornerRadius(20);
		return gd;
	}

	/**
	 * States are matched in the order they are added, so the empty default state must come last or
	 * it would match every state.
	 */
	public static StateListDrawable createButtonBackground() {
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed }, createGradientDrawable(0xAAB8860B, 0xAAB8860B));
		sld.addState(new int[] { android.R.attr.state_focused }, createGradientDrawable(0x55FFFFFF, 0x00FE0820));
		sld.addState(new int[] {}, createGradientDrawable(0xAAAAAAAA, 0xDD111111));
		return sld;
	}
}
