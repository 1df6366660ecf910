/*
 * Long-pressing an image view in ShowInfo opens a three-entry popup: share what the view shows as
 * an image, pick a replacement through the image picker, or confirm removal. The request code and
 * image slot fixed at construction tie each entry to one image, so each image view needs its own
 * listener instance.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.DaltaRo.BahrainPigeons.AppUtils;
import com.DaltaRo.BahrainPigeons.R;
import com.DaltaRo.BahrainPigeons.ShowInfo;

/* 
 * Long click on a list item: shows a popup menu to share, change or remove it.
 */

public final class ItemLongClickListener implements View.OnLongClickListener {

	// the request code passed to the image picker.
	public final int requestCode;

	// the image slot passed to the remove confirmation.
	public final int imageNumber;

	// the owning activity.
	public final ShowInfo info;

	public ItemLongClickListener(final ShowInfo info,final int requestCode,final int imageNumber) {
		this.info = info;
		this.requestCode = requestCode;
		this.imageNumber = imageNumber;
	}

	/**
	 * Builds a new popup on every long click, bound to this image's request code and slot.
	 */
	@Override
	public boolean onLongClick(final View v) {
		final PopupMenu popupMenu = new PopupMenu(info,v);
		AppUtils.showMenuIcons(popupMenu);
		// Item ids 1 to 3 must match the switch cases below, and the order argument places Share,
		// Change and Remove top to bottom.
		popupMenu.getMenu().add(Menu.NONE, 1, 1,info.getString(R.string.Share)).setIcon(R.drawable.ic_share);
		popupMenu.getMenu().add(Menu.NONE, 2, 2,info.getString(R.string.Change)).setIcon(R.drawable.ic_edit);
		popupMenu.getMenu().add(Menu.NONE, 3, 3,info.getString(R.string.Remove)).setIcon(R.drawable.ic_false);
		popupMenu.show();

		popupMenu.setOnMenuItemClickListener(
			new PopupMenu.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(final MenuItem item) {

					switch (item.getItemId()) {

						case 1:
							// The view is captured as currently drawn and passed to
							// drawLabelsOnBitmap before it is stored in MediaStore.
							final Bitmap bitmap = AppUtils.viewToBitmap(v);
							info.drawLabelsOnBitmap(bitmap);
							final String title = info.getString(R.string.app_name)+" - "+AppUtils.getTitleSuffix(info);
							final String champTitle = info.shareFields[0];
							try {
								// insertImage returns null when it cannot store the image;
								// Uri.parse(null) then throws, and the catch below turns that into
								// the sending-error message.
								final Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(info.getContentResolver(),bitmap,title,champTitle));
								final Intent share = new Intent(Intent.ACTION_SEND);
								share.setType("image/*");
								share.putExtra(Intent.EXTRA_SUBJECT,title+"\n\n");
								share.putExtra(Intent.EXTRA_TEXT,title);
								share.putExtra(Intent.EXTRA_STREAM,bmpUri);
								// shareFields[0] serves as the stored image's description and,
								// after the Share label and " : ", as the chooser title.
								info.startActivity(Intent.createChooser(share,info.getString(R.string.Share)+" : "+champTitle));
							} 
							catch (Exception e) {AppUtils.showMessage(info,info.getString(R.string.Error_WhileSending),true);}
							break;

						case 2:
							AppUtils.launchPicker(info,requestCode);
							break;

						case 3:
							final AlertDialog.Builder builder = new AlertDialog.Builder(info);
							builder.setTitle(info.getString(R.string.Remove)+" ? ");
							builder.setCancelable(true);
							// Only Yes acts, handing this listener's image slot to
							// ShowInfoModeDialogListener; No and a tap outside just close the
							// dialog.
							builder.setPositiveButton(info.getString(R.string.Yes),new ShowInfoModeDialogListener(info,imageNumber));
							builder.setNegativeButton(info.getString(R.string.No),new NoOpCancelListener());
							final Dialog dialog = builder.create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
							break;

					}

					// Every item, including an id no case matches, is reported as handled.
					return true;

				}

			}

		);

		// The long press is reported as not consumed even though the popup is already on screen.
		return false;

	}

}
