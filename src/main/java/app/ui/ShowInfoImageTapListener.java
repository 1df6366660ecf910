/*
 * Tapping a view in ShowInfo captures what the view currently draws as a bitmap and hands it to
 * ShowInfo.showBirdImage.
 */
package app.ui;

import android.view.View;

import com.DaltaRo.BahrainPigeons.AppUtils;
import com.DaltaRo.BahrainPigeons.ShowInfo;

public final class ShowInfoImageTapListener implements View.OnClickListener {

	// the owning activity.
	public final ShowInfo info;

	public ShowInfoImageTapListener(final ShowInfo info) {this.info = info;}

	@Override
	public final void onClick(final View v) {
		ShowInfo.showBirdImage(info,AppUtils.viewToBitmap(v));
	}

}
