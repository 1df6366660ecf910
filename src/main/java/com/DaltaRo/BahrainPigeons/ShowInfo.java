/*
 * Shows one record in detail: a breeder, bird, birds summary, championship, egg incubation or
 * message, or server, database, table or color-code data, chosen by the INFO_MODE extra. onCreate
 * checks that the mode's key extra is present and shows that mode's layout. fetchData then sends
 * the mode's request through apiClient; it is also called by each connectivity broadcast while
 * resumed. loadInfo reads apiClient.response, sets the three control levels and isOwner, and
 * rebuilds the table rows with addTwoColumnRow, which makes a row clickable when its level is
 * above zero. Row clicks open edit dialogs, popups, pickers or date pickers that send update
 * requests, and a later response with a positive row count clears requestInFlight and fetches the
 * record again.
 */
package com.DaltaRo.BahrainPigeons;

import app.ui.DatePickedListener;
import app.ui.DismissDialogClickListener;
import app.ui.ItemLongClickListener;
import app.ui.NewPasswordDialogListener;
import app.ui.NoOpDismissListener;
import app.ui.RequestHelper;
import app.ui.ShowInfoImageClickListener;
import app.ui.ShowInfoImageTapListener;
import app.ui.ShowInfoLayoutListener;
import app.ui.ShowInfoMenuListener;
import app.ui.ShowInfoPositionClickListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowInfo extends Activity {

    /**
     * infoMode picks the record kind (200 breeder through 213 color codes). The three control
     * levels are reloaded from every valid response (adm, chAdm, chMem) and are mostly summed: a
     * sum above zero unlocks admin rows and menu items. isOwner is 1 when the record's user,
     * sender or owner equals the logged-in user, otherwise 0, so it can be passed directly as a
     * row's edit level.
     */
    public int infoMode, userControlLevel = 0, champControlLevel = 0, championshipLevel = 0, isOwner = 0;
    /**
     * The codes and ids come from the intent extras in onCreate; recId and msgId both come from
     * the same "REC-ID" extra. champName and champDate are set only by showChampionship and feed
     * the delete prompt and the saved file name. birdInfoText stays empty until a bird is loaded,
     * which keeps ShareBasicInfo inactive.
     */
    public String breederCode, birdTag, champCode, champName, champDate, recId, msgId, birdInfoText = "";
    /**
     * champActive is true only when the championship's chOpen is 1; it gates championship detail
     * edits and the Delete item. hasChick1 and hasChick2 are set from the egg record and hide the
     * AddToBirds choice for a chick that was already added.
     */
    public boolean champActive, hasChick1, hasChick2;
    /**
     * Filled by the bird branch of loadInfo in the order tag, breed, genre, color, breeder name.
     * drawLabelsOnBitmap calls length() on all five entries, so they must be filled before any
     * image is shown with labels.
     */
    public final String[] shareFields = new String[5]; // tag, breed, genre, color, breeder

    /**
     * Created in onCreate after the content view is set. loadInfo and fetchData both read its busy
     * flag, and loadInfo reads its response, so all requests of this screen go through this one
     * client.
     */
    public PigeonServerClient apiClient;
    /**
     * Stored by onCreateOptionsMenu; until then it is null and updateMenuVisibility returns
     * without doing anything.
     */
    public Menu optionsMenu;
    public ImageView msgUserImage, breederImage, birdImage1, birdImage2, birdImage3;
    /**
     * Both are created in onCreate, registered in onResume and unregistered in onPause, so the
     * receiver runs only while the screen is in the foreground; each connectivity broadcast calls
     * fetchData.
     */
    public IntentFilter connectivityFilter;
    public BroadcastReceiver connectivityReceiver;
    /**
     * When this view is visible, the back key hides it instead of closing the screen.
     */
    public WebView webView;
    public LinearLayout birdImagesLayout;
    public TextView msgText;
    /**
     * Time of the last accepted row tap on the elapsedRealtime clock, used to drop taps that
     * follow within 300 ms.
     */
    public long lastClickTime = 0;
    /**
     * paused blocks fetchData between onPause and onResume. requestInFlight is set as soon as
     * loadInfo handles a record response and blocks further fetches, including those from
     * connectivity broadcasts, until Refresh or a successful update clears it.
     */
    public boolean paused = false, requestInFlight = false;

    /**
     * Shows the bitmap in a square, untitled dialog that closes on a touch outside or on it. Labels are
     * drawn into the bitmap itself, so it must be mutable, and showing the same bitmap twice draws
     * them twice. The size is 96% of the shorter screen side; for 1080x1920 that is 1036 px.
     */
    public static void showBirdImage(ShowInfo info, Bitmap bitmap) {
        Dialog dialog = new Dialog(info);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_frame);
        dialog.setCanceledOnTouchOutside(true);
        // The labels must be drawn before the bitmap is handed to the view, so the dialog shows
        // the labelled image.
        info.drawLabelsOnBitmap(bitmap);
        ImageView view = new ImageView(info);
        view.setImageBitmap(bitmap);
        view.setPadding(8, 8, 8, 8);
        // A tap on the image closes the dialog, in addition to the touch-outside cancel set above.
        view.setOnClickListener(new DismissDialogClickListener(dialog));
        Display display = ((WindowManager) info.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int size = (int) (Math.min(display.getWidth(), display.getHeight()) * 0.96F);
        // Square layout parameters of the computed size fix both the width and the height of the
        // content.
        dialog.addContentView(view, new RelativeLayout.LayoutParams(size, size));
        dialog.show();
    }

    /**
     * Builds one label/value row plus a 1 px divider and returns nothing. id chooses two things:
     * how a stored code is turned into display text, and what a click does. level above zero makes
     * the row editable. extraColor colors the label, highlightValue turns the value orange, and
     * rowColor fills the row background (callers other than addSettingRow pass 0). Several rows
     * may share an id, such as every reserved tag range with 15.
     */
    public final void addTwoColumnRow(TableLayout tl, int id, String label, final String value, int level, int extraColor, boolean highlightValue, int rowColor) {

        // The row is inflated with the table as parent for its layout parameters but not attached,
        // then added explicitly so the divider can follow it.
        View vi = ( (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE) ).inflate(R.layout.inflate_show_info_row_2col, tl, false);
        vi.setBackgroundColor(rowColor);
        tl.addView(vi);

        // Every row gets its own thin divider; addDivider draws the thicker 5 px bands between
        // sections.
        View divider = new View(this);
        divider.setBackgroundColor(0x44FFFFFF);
        ViewGroup.LayoutParams divider_lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        tl.addView(divider, divider_lp);

        TextView labelView = vi.findViewById(R.id.label_tv);
        labelView.setTextColor(extraColor);
        labelView.setText(label);

        TextView valueView = vi.findViewById(R.id.value_tv);

        // White marks an editable row and light gray a read-only one; the highlight below can
        // override either.
        valueView.setTextColor(level > 0 ? Color.WHITE : Color.LTGRAY);

        // Starts empty, so a code that no case matches shows nothing. For id 9 with value "5",
        // none of 0, 1 or 2 matches and the value column stays blank.
        String valueText = "";

        // Converts stored numeric codes into localized words. For example, id 10 with "1" shows
        // Public, and id 403 with "0" shows Opened_F. Ids without a case fall to default and show
        // the value as given.
        switch (id) {
            case 9:
                switch (AppUtils.toInt(value)) {
                    case 0:
                       valueText = getString(R.string.Active);
                        break;
                    case 1:
                       valueText = getString(R.string.Inactive);
                        break;
                    case 2:
                       valueText = getString(R.string.New);
                        break;
                }
                break;
            case 10:
                switch (AppUtils.toInt(value)) {
                    case 0:
                       valueText = getString(R.string.Private);
                        break;
                    case 1:
                       valueText = getString(R.string.Public);
                        break;
                }
                break;
            case 11:
                switch (AppUtils.toInt(value)) {
                    case 0:
                       valueText = getString(R.string.Normal);
                        break;
                    case 1:
                       valueText = getString(R.string.Administrator);
                        break;
                }
                break;
            case 12:
                switch (AppUtils.toInt(value)) {
                    case 0:
                       valueText = getString(R.string.Normal);
                        break;
                    case 1:
                       valueText = getString(R.string.Administrator);
                        break;
                }
                break;
            case 13:
                switch (AppUtils.toInt(value)) {
                    case 0:
                       valueText = getString(R.string.NotMember);
                        break;
                    case 1:
                       valueText = getString(R.string.Member);
                        break;
                }
                break;
            // List 0 holds breed names and list 1 color names, the same indexes the bird branch
            // passes to listItemName for its share text.
            case 103:
               valueText = AppUtils.listItemName(0, value);
                break;
            case 104:
               valueText = AppUtils.listItemName(1, value);
                break;
            // The bird branch passes the raw genre and color codes with ids 102 and 104, so the
            // names are resolved here. The breed row uses id 101 with an already-resolved name, so
            // it goes through default unchanged.
            case 102:
               valueText = AppUtils.genreName(this, value);
                break;
            case 108:
            case 110:
               valueText = AppUtils.visibilityName(this, value);
                break;
            case 109:
                switch (AppUtils.toInt(value)) {
                    case 0:
                       valueText = getString(R.string.NormalList);
                        break;
                    case 1:
                       valueText = getString(R.string.OldList);
                        break;
                }
                break;
            case 111:
                switch (AppUtils.toInt(value)) {
                    // Award ranks 1 to 3 become localized rank names; 0 means no award and, like
                    // any other value, shows blank.
                    case 0:
                       valueText = getString(R.string.No);
                        break;
                    case 1:
                       valueText = getString(R.string.Yes);
                        break;
                }
                break;
            case 202:
                switch (AppUtils.toInt(value)) {
                    case 0:
                       valueText = getString(R.string.AwaitingAcceptance);
                        break;
                    case 1:
                       valueText = getString(R.string.Member);
                        break;
                    case 2:
                       valueText = getString(R.string.NotMember);
                        break;
                }
                break;
            case 205:
                switch (AppUtils.toInt(value)) {
                    case 1:
                        valueText = getString(R.string.BestMale1);
                        break;
                    case 2:
                        valueText = getString(R.string.BestMale2);
                        break;
                    case 3:
                        valueText = getString(R.string.BestMale3);
                        break;
                }
                break;
            case 206:
                switch (AppUtils.toInt(value)) {
                    case 1:
                        valueText = getString(R.string.BestFemale1);
                        break;
                    case 2:
                        valueText = getString(R.string.BestFemale2);
                        break;
                    case 3:
                        valueText = getString(R.string.BestFemale3);
                        break;
                }
                break;
            case 207:
            case 208:
                switch (AppUtils.toInt(value)) {
                    case 1:
                        valueText = getString(R.string.BestBird1);
                        break;
                    case 2:
                        valueText = getString(R.string.BestBird2);
                        break;
                    case 3:
                        valueText = getString(R.string.BestBird3);
                        break;
                }
                break;
            case 209:
                switch (AppUtils.toInt(value)) {
                    case 1:
                        valueText = getString(R.string.BestHen);
                        break;
                }
                break;
            // The three championship switches share one status name lookup; their click actions
            // differ below.
            case 302:
            case 303:
            case 304:
                valueText = AppUtils.champStatusName(this, value);
                break;
            case 402:
                valueText = AppUtils.msgCategoryName(this, value);
                break;
            case 403:
                switch (AppUtils.toInt(value)) {
                    case 0:
                       valueText = getString(R.string.Opened_F);
                        break;
                    case 1:
                       valueText = getString(R.string.Closed_F);
                        break;
                }
                break;
            case 510:
                switch (AppUtils.toInt(value)) {
                    case 0:
                       valueText = getString(R.string.Opened_M);
                        break;
                    case 1:
                       valueText = getString(R.string.Closed_M);
                        break;
                }
                break;
            // Plain values such as names, dates, counts and the read-only ids 101, 201, 301, 401,
            // 601, 701 and 901 are shown as received.
            default:
               valueText = value;
                break;
        }

        valueView.setText(valueText);

        // Applied after the level-based color so highlighted values are orange whether the row is
        // editable or not.
        if (highlightValue) {
            valueView.setTextColor(0xFFFFAA00);
        }

        // Only editable rows get the edit icon, the row id and a click handler; read-only rows
        // ignore taps.
        if (level > 0) {

            AppUtils.setTitleIcon(valueView, R.drawable.ic_edit, 1.5f, ! AppUtils.isRtl() ? 2 : 0);

            // The row id is read back from the view inside the handler, so one shared listener
            // class serves every row kind.
            vi.setId(id);
            vi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The row's current value is stored on the view at each tap and read back
                    // below as str and as the numeric val.
                    view.setTag(value);

                    // Taps within 300 ms of the last accepted tap are dropped. With accepted taps
                    // at 1000 and 1200 ms, the second one is ignored; a tap at 1350 ms is accepted
                    // because 350 ≥ 300. lastClickTime moves only on accepted taps.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 300){
                        return;
                    }

                    lastClickTime = SystemClock.elapsedRealtime();

                    AppUtils.clickFeedback(view);

                    // A popup is built on every accepted tap, but it is shown only if one of the
                    // cases below adds items to it.
                    PopupMenu popup = new PopupMenu(ShowInfo.this, view);
                    AppUtils.showMenuIcons(popup);
                    String str = view.getTag().toString();
                    int val = AppUtils.toInt(str);
                    int rowId = view.getId();
                    MenuItem item;

                    // Rows either act at once (an edit dialog, the password prompt, a date picker,
                    // a tag or list picker) or add popup items. A popup item carries its own
                    // action id, such as 104 or 201, and its order value. ShowInfoMenuListener
                    // later receives that item together with the row id and the row value.
                    switch (rowId) {
                        case 2 ->
                            showEditDialog(rowId, getString(R.string.Name), str, false, 25);
                        case 3 ->
                            showEditDialog(rowId, getString(R.string.Email), str, false, 25);
                        case 4 ->
                            showEditDialog(rowId, getString(R.string.NewEmail), str, false, 25);
                        case 5 ->
                            showEditDialog(rowId, getString(R.string.PhoneNo), str, true, 25);
                        // Breeder, bird, championship and egg remarks share one dialog with a
                        // 50-character limit; showEditDialog picks the request from the row id.
                        case 6, 112, 308, 506 ->
                            showEditDialog(rowId, getString(R.string.Remarks), str, false, 50);
                        // Asks before changing another breeder's password; Yes hands over to
                        // NewPasswordDialogListener, and the message shows the breeder code in
                        // parentheses.
                        case 7 -> {
                            AlertDialog.Builder dlg = new AlertDialog.Builder(ShowInfo.this);
                            dlg.setTitle(getString(R.string.ChangePassword) + " ? ");
                            dlg.setCancelable(true);
                            dlg.setMessage("( " + breederCode + " )");
                            dlg.setPositiveButton(getString(R.string.Yes), new NewPasswordDialogListener(ShowInfo.this));
                            dlg.setNegativeButton(getString(R.string.No), new NoOpDismissListener());
                            Dialog dialog = dlg.create();
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                        }
                        case 8 ->
                            showEditDialog(rowId, getString(R.string.PassHint), str, false, 25);
                        // Each toggle row offers the opposite of the current value. Active (0)
                        // offers Suspend; Inactive (1) and New (2) offer Activate. Any other value
                        // adds nothing, so no popup appears.
                        case 9 -> {
                            switch (val) {
                                case 0 -> {
                                    item = popup.getMenu().add(0, 104, 1, getString(R.string.SuspendBreeder));
                                    item.setIcon(R.drawable.ic_person_red);
                                }
                                case 1, 2 -> {
                                    item = popup.getMenu().add(0, 104, 0, getString(R.string.ActivateBreeder));
                                    item.setIcon(R.drawable.ic_person_green);
                                }
                            }
                        }
                        // Private (0) offers Public and Public (1) offers Private, under action id
                        // 105.
                        case 10 -> {
                            switch (val) {
                                case 0 -> {
                                    item = popup.getMenu().add(0, 105, 1, getString(R.string.Public));
                                    item.setIcon(R.drawable.lock_open);
                                }
                                case 1 -> {
                                    item = popup.getMenu().add(0, 105, 0, getString(R.string.Private));
                                    item.setIcon(R.drawable.lock_closed);
                                }
                            }
                        }
                        // User-admin and championship-admin rights toggle the same way, with
                        // action ids 101 and 102.
                        case 11 -> {
                            switch (val) {
                                case 0 -> {
                                    item = popup.getMenu().add(0, 101, 1, getString(R.string.ProvideAdm));
                                    item.setIcon(R.drawable.ic_person_admin);
                                }
                                case 1 -> {
                                    item = popup.getMenu().add(0, 101, 0, getString(R.string.RemoveAdm));
                                    item.setIcon(R.drawable.ic_person_admin);
                                }
                            }
                        }
                        case 12 -> {
                            switch (val) {
                                case 0 -> {
                                    item = popup.getMenu().add(0, 102, 1, getString(R.string.ProvieChampAdm));
                                    item.setIcon(R.drawable.ic_champ_admin);
                                }
                                case 1 -> {
                                    item = popup.getMenu().add(0, 102, 0, getString(R.string.RemoveChampAdm));
                                    item.setIcon(R.drawable.ic_champ_admin);
                                }
                            }
                        }
                        case 13 -> {
                            switch (val) {
                                case 0 -> {
                                    item = popup.getMenu().add(0, 103, 1, getString(R.string.ProvideChampMem));
                                    item.setIcon(R.drawable.ic_champ_member);
                                }
                                case 1 -> {
                                    item = popup.getMenu().add(0, 103, 0, getString(R.string.RemoveChampMem));
                                    item.setIcon(R.drawable.ic_champ_member);
                                }
                            }
                        }
                        // The reserved-tags total row offers Add under action id 106; each range
                        // row (id 15) offers Delete under action id 107.
                        case 14 -> {
                            item = popup.getMenu().add(0, 106, 0, getString(R.string.Add));
                            item.setIcon(R.drawable.ic_ring);
                        }
                        case 15 -> {
                            item = popup.getMenu().add(0, 107, 0, getString(R.string.Delete));
                            item.setIcon(R.drawable.ic_ring);
                        }
                        // Genre 0 offers Female and genre 1 offers Male, so the choice always
                        // switches to the other genre.
                        case 102 -> {
                            switch (val) {
                                case 0 -> {
                                    item = popup.getMenu().add(0, 206, 1, getString(R.string.Female));
                                    item.setIcon(R.drawable.female);
                                }
                                case 1 -> {
                                    item = popup.getMenu().add(0, 206, 0, getString(R.string.Male));
                                    item.setIcon(R.drawable.male);
                                }
                            }
                        }
                        // Opens a list of color names; this row shows no popup because it adds no
                        // items.
                        case 104 ->
                            AppUtils.pickFromList(ShowInfo.this, AppUtils.colorNames(false));
                        case 105, 504 ->
                            showEditDialog(rowId, getString(R.string.Cage), str, false, 10);
                        // Tag pickers use their mode as the request code, so 101 and 102 come back
                        // to onActivityResult as the sire and dam updates.
                        case 106 ->
                            openTagPicker(101, str);
                        case 107 ->
                            openTagPicker(102, str);
                        case 108 -> {
                            switch (val) {
                                case 0 -> {
                                    item = popup.getMenu().add(0, 202, 1, getString(R.string.Public));
                                    item.setIcon(R.drawable.lock_open);
                                }
                                case 1 -> {
                                    item = popup.getMenu().add(0, 202, 0, getString(R.string.Private));
                                    item.setIcon(R.drawable.lock_closed);
                                }
                            }
                        }
                        case 109 -> {
                            switch (val) {
                                case 0 -> {
                                    item = popup.getMenu().add(0, 203, 1, getString(R.string.OldList));
                                    item.setIcon(R.drawable.ic_pigeon_list_yellow);
                                }
                                case 1 -> {
                                    item = popup.getMenu().add(0, 203, 0, getString(R.string.NormalList));
                                    item.setIcon(R.drawable.ic_pigeon_list_green);
                                }
                            }
                        }
                        case 110 -> {
                            switch (val) {
                                case 0 -> {
                                    item = popup.getMenu().add(0, 204, 1, getString(R.string.Public));
                                    item.setIcon(R.drawable.lock_open);
                                }
                                case 1 -> {
                                    item = popup.getMenu().add(0, 204, 0, getString(R.string.Private));
                                    item.setIcon(R.drawable.lock_closed);
                                }
                            }
                        }
                        // Not for sale (0) offers ForSale and for sale (1) offers NotForSale.
                        case 111 -> {
                            switch (val) {
                                case 0 -> {
                                    item = popup.getMenu().add(0, 205, 1, getString(R.string.ForSale));
                                    item.setIcon(R.drawable.dollar);
                                }
                                case 1 -> {
                                    item = popup.getMenu().add(0, 205, 0, getString(R.string.NotForSale));
                                    item.setIcon(R.drawable.dollar);
                                }
                            }
                        }
                        // An owner with no control level can only request registration (status 2)
                        // or cancel a pending one (status 0). Anyone with a control level, owner
                        // or not, can also accept a pending entry or remove a member (status 1).
                        // All items share action id 201 and differ by order and title.
                        case 202 -> {
                            int sumControlLevel = userControlLevel + champControlLevel + championshipLevel;
                            if (isOwner > 0 && sumControlLevel == 0) {
                                switch (val) {
                                    case 0 -> {
                                        item = popup.getMenu().add(0, 201, 2, getString(R.string.CancelChampionshipReg));
                                        item.setIcon(R.drawable.ic_champ_requested);
                                    }
                                    case 2 -> {
                                        item = popup.getMenu().add(0, 201, 0, getString(R.string.RequestChampionshipReq));
                                        item.setIcon(R.drawable.ic_champ_requested);
                                    }
                                }
                            } else if (sumControlLevel > 0) {
                                switch (val) {
                                    case 0 -> {
                                        item = popup.getMenu().add(0, 201, 1, getString(R.string.AcceptMembership));
                                        item.setIcon(R.drawable.ic_champ_accepted);

                                        item = popup.getMenu().add(0, 201, 2, getString(R.string.CancelChampionshipReg));
                                        item.setIcon(R.drawable.ic_champ_requested);
                                    }
                                    case 1 -> {
                                        item = popup.getMenu().add(0, 201, 2, getString(R.string.RemoveMembership));
                                        item.setIcon(R.drawable.ic_pigeon);
                                    }
                                    case 2 -> {
                                        item = popup.getMenu().add(0, 201, 0, getString(R.string.RequestChampionshipReq));
                                        item.setIcon(R.drawable.ic_champ_requested);
                                    }
                                }
                            }
                        }
                        case 204 ->
                            showEditDialog(rowId, getString(R.string.ChampCage), str, false, 10);
                        // Award rows offer None plus ranks: rows 205 to 207 offer three ranks, row
                        // 208 only First, and row 209 only BestHen. All items use action id 207,
                        // and the order value 0 to 3 carries the chosen rank.
                        case 205, 206, 207 -> {
                            popup.getMenu().add(0, 207, 0, getString(R.string.None)).setIcon(R.drawable.ic_cup_dark);
                            popup.getMenu().add(0, 207, 1, getString(R.string.First)).setIcon(R.drawable.cup_rank_1);
                            popup.getMenu().add(0, 207, 2, getString(R.string.Second)).setIcon(R.drawable.cup_rank_2);
                            item = popup.getMenu().add(0, 207, 3, getString(R.string.Third));
                            item.setIcon(R.drawable.cup_rank_3);
                        }
                        case 208 -> {
                            popup.getMenu().add(0, 207, 0, getString(R.string.None)).setIcon(R.drawable.ic_cup_dark);
                            item = popup.getMenu().add(0, 207, 1, getString(R.string.First));
                            item.setIcon(R.drawable.cup_rank_1);
                        }
                        case 209 -> {
                            popup.getMenu().add(0, 207, 0, getString(R.string.None)).setIcon(R.drawable.ic_cup_dark);
                            item = popup.getMenu().add(0, 207, 1, getString(R.string.BestHen));
                            item.setIcon(R.drawable.cup_rank_1);
                        }
                        case 302 -> {
                            switch (val) {
                                case 0 -> {
                                    item = popup.getMenu().add(0, 301, 1, getString(R.string.Open));
                                    item.setIcon(R.drawable.ic_binder_open);
                                }
                                case 1 -> {
                                    item = popup.getMenu().add(0, 301, 0, getString(R.string.Close));
                                    item.setIcon(R.drawable.ic_binder_closed);
                                }
                            }
                        }
                        case 303 -> {
                            switch (val) {
                                case 0 -> {
                                    item = popup.getMenu().add(0, 302, 1, getString(R.string.Open));
                                    item.setIcon(R.drawable.ic_champ_requested);
                                }
                                case 1 -> {
                                    item = popup.getMenu().add(0, 302, 0, getString(R.string.Close));
                                    item.setIcon(R.drawable.ic_champ_requested);
                                }
                            }
                        }
                        case 304 -> {
                            switch (val) {
                                case 0 -> {
                                    item = popup.getMenu().add(0, 303, 1, getString(R.string.Open));
                                    item.setIcon(R.drawable.ic_edit);
                                }
                                case 1 -> {
                                    item = popup.getMenu().add(0, 303, 0, getString(R.string.Close));
                                    item.setIcon(R.drawable.ic_edit);
                                }
                            }
                        }
                        case 305 ->
                            showEditDialog(rowId, getString(R.string.Name), str, false, 50);
                        case 306 ->
                            showEditDialog(rowId, getString(R.string.Location), str, false, 50);
                        // The date picker opens on today's date. DatePickedListener receives the
                        // row id so it can tell a championship date, an egg-laying date and the
                        // server expiry date apart.
                        case 307, 505, 702 -> {
                            Calendar calendar = Calendar.getInstance();
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH);
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            new DatePickerDialog(ShowInfo.this, new DatePickedListener(ShowInfo.this, rowId), year, month, day).show();
                        }
                        // The reserved-cages row offers to arrange championship cages under action
                        // id 304.
                        case 309 -> {
                            item = popup.getMenu().add(0, 304, 0, getString(R.string.ArrangeChCages));
                            item.setIcon(R.drawable.ic_champ_cage);
                        }
                        // Opened (0) offers Close and Closed (1) offers Open, under action id 401.
                        case 403 -> {
                            switch (val) {
                                case 0 -> {
                                    item = popup.getMenu().add(0, 401, 1, getString(R.string.Close));
                                    item.setIcon(R.drawable.ic_binder_closed);
                                }
                                case 1 -> {
                                    item = popup.getMenu().add(0, 401, 0, getString(R.string.Open));
                                    item.setIcon(R.drawable.ic_binder_open);
                                }
                            }
                        }
                        case 502 ->
                            openTagPicker(103, str);
                        case 503 ->
                            openTagPicker(104, str);
                        case 507 ->
                            showEditDialog(rowId, getString(R.string.IncubCage), str, false, 10);
                        // A chick slot with no tag goes straight to the tag picker (mode 105,
                        // which onActivityResult sends as slot value "0"), and the break leaves
                        // the popup empty. A tagged chick offers ChangeTag, plus AddToBirds unless
                        // hasChick1 says it was already added.
                        case 508 -> {
                            if (str.length() == 0) {
                                openTagPicker(105, str);
                                break;
                            }
                            item = popup.getMenu().add(0, 501, 0, getString(R.string.ChangeTag));
                            item.setIcon(R.drawable.ic_ring);
                            if (! hasChick1) {
                                item = popup.getMenu().add(0, 503, 1, getString(R.string.AddToBirds));
                                item.setIcon(R.drawable.ic_pigeon_add);
                            }
                        }
                        // Same as the first chick, with picker mode 106 (slot value "1") and the
                        // hasChick2 flag.
                        case 509 -> {
                            if (str.length() == 0) {
                                openTagPicker(106, str);
                                break;
                            }
                            item = popup.getMenu().add(0, 502, 0, getString(R.string.ChangeTag));
                            item.setIcon(R.drawable.ic_ring);
                            if (! hasChick2) {
                                item = popup.getMenu().add(0, 504, 1, getString(R.string.AddToBirds));
                                item.setIcon(R.drawable.ic_pigeon_add);
                            }
                        }
                        // The egg record toggles the same way as the message state, using the
                        // masculine labels and action id 505.
                        case 510 -> {
                            switch (val) {
                                case 0 -> {
                                    item = popup.getMenu().add(0, 505, 1, getString(R.string.Close));
                                    item.setIcon(R.drawable.ic_binder_closed);
                                }
                                case 1 -> {
                                    item = popup.getMenu().add(0, 505, 0, getString(R.string.Open));
                                    item.setIcon(R.drawable.ic_binder_open);
                                }
                            }
                        }
                        // The dialog title includes the installed version code so the admin can
                        // compare; the OK handler refuses a value above it.
                        case 710 ->
                            showEditDialog(rowId, getString(R.string.minAppVerCode) + " (" + AppUtils.appVersionCode(ShowInfo.this) + ")", str, true, 10);
                        // Row ids without an action leave the tap without a popup.
                        default -> {
                            return;
                        }
                    }

                    // Rows handled by a dialog or a picker add no items, so no empty popup is
                    // shown for them.
                    if (popup.getMenu().hasVisibleItems()) {
                        popup.show();
                        popup.setOnMenuItemClickListener(new ShowInfoMenuListener(ShowInfo.this, view, str, rowId));
                    }
                }
            });
        }
    }

    /**
     * Turns the latest response held by apiClient into screen content. It dispatches on recType to
     * build each record's tables, and for any other type treats a positive row count as a
     * successful update. Every record branch sets requestInFlight, and a missing record shows a
     * message and closes the screen. The options menu is updated at the end, except on the
     * early-return paths.
     */
    public final void loadInfo() {

        // While a request is still running, the previous response is left untouched and the screen
        // is not changed.
        if (apiClient.busy) return;
        
        AppUtils.ApiResponse response = apiClient.response;
        TableLayout tl;
        String imgData;

        if (!response.valid) return;
        
        // Control levels are taken from every valid response before any branching, so all row
        // levels and menu items below use the rights the server just reported.
        userControlLevel = AppUtils.toInt(response.adm);
        champControlLevel = AppUtils.toInt(response.chAdm);
        championshipLevel = AppUtils.toInt(response.chMem);
        
        // After a forced logout the menu is refreshed with the new levels and nothing is built.
        if (response.forceLogout) {
            AppUtils.forceLogout(this);
            updateMenuVisibility(optionsMenu);
            return;
        }
        
        if (response.recType.equals("breeder")) {
            
            // Set before parsing, so a connectivity broadcast cannot start a second fetch even
            // when the record turns out to be missing and the screen closes.
            requestInFlight = true;
            
            // Only the first element of the data array is used. A JSONException leaves breederInfo
            // as the default new BreederInfo().
            if (AppUtils.toInt(response.rows) == 1) {

                AppUtils.BreederInfo breederInfo = new AppUtils.BreederInfo();

                JSONArray ja;
                try {
                    ja = new JSONArray(response.records);
                    breederInfo = AppUtils.parseBreeder(ja.getString(0));
                } catch (JSONException ignored) {
                }

                // Ownership compares the record's user code with the logged-in user; it decides
                // which rows the owner may edit.
                isOwner = breederInfo.user.equals(AppUtils.getUser(this)) ? 1 : 0;

                tl = findViewById(R.id.Breeder_tl);
                // Tables are cleared first so a reload rebuilds the rows instead of appending a
                // second copy.
                tl.removeAllViews();

                addDivider(tl, 0x44AAAAAA);
                addSectionHeader(tl, getString(R.string.BreederInformation));
                addDivider(tl, 0x44AAAAAA);
                addPlainRow(tl, 1, R.string.UserCode, breederInfo.user, 0, false);
                // Passing isOwner as the level makes the row editable by the owner alone. The user
                // code row gets level 0 and is never editable.
                addPlainRow(tl, 2, R.string.Name, breederInfo.name, isOwner, false);

                // The owner edits the email through row id 3, which sends setEmail. An admin edits
                // another breeder's email through id 4, which sends setEmailByAdm with the breeder
                // code. Anyone else gets level 0 and a read-only row.
                if (isOwner > 0) {
                    addPlainRow(tl, 3, R.string.Email, breederInfo.email, isOwner, false);
                } else {
                    addPlainRow(tl, 4, R.string.Email, breederInfo.email, userControlLevel + champControlLevel, false);
                }

                addPlainRow(tl, 5, R.string.PhoneNo, breederInfo.phone, isOwner, false);
                addPlainRow(tl, 6, R.string.Remarks, breederInfo.rem, isOwner, false);

                // The owner sees and edits the password hint (id 8). An admin instead gets an
                // empty Change password row (id 7) that opens the confirmation prompt.
                if (isOwner > 0) {
                    addDivider(tl, 0x44AAAAAA);
                    addPlainRow(tl, 8, R.string.PassHint, breederInfo.passHint, isOwner, false);
                } else if (userControlLevel + champControlLevel > 0) {
                    addDivider(tl, 0x44AAAAAA);
                    addPlainRow(tl, 7, R.string.ChangePassword, "", userControlLevel + champControlLevel, false);
                }

                RequestHelper.addHeader(this, tl, 0x44AAAAAA, R.string.UserControl, tl);
                addDivider(tl, 0x44AAAAAA);
                // Edit rights differ per row. State needs a user or championship admin, Account
                // needs the owner, UserControl needs a user admin, ChampControl either admin, and
                // Championship membership any of the three levels.
                addPlainRow(tl, 9, R.string.State, breederInfo.state, userControlLevel + champControlLevel, false);
                addPlainRow(tl, 10, R.string.Account, breederInfo.pubUser, isOwner, false);
                addDivider(tl, 0x44AAAAAA);
                addPlainRow(tl, 11, R.string.UserControl, breederInfo.adm, userControlLevel, false);
                addPlainRow(tl, 12, R.string.ChampControl, breederInfo.chAdm, userControlLevel + champControlLevel, false);
                addPlainRow(tl, 13, R.string.Championship, breederInfo.chMem, userControlLevel + champControlLevel + championshipLevel, false);
                addDivider(tl, 0x44AAAAAA);
                // Id 1 has neither a display mapping nor a click action, and level 0 keeps the
                // dates read-only.
                addPlainRow(tl, 1, R.string.EntryDate, breederInfo.dateCr, 0, false);
                addPlainRow(tl, 1, R.string.ModificationDate, breederInfo.dateMod, 0, false);

                if (isOwner > 0) {
                    RequestHelper.addHeader(this, tl, 0x44AAAAAA, R.string.DataUsage, tl);
                    addDivider(tl, 0x44AAAAAA);
                    // Sent and received byte counts are kept in the default shared preferences
                    // under "dataUsageTx" and "dataUsageRx"; they default to 0 when absent and are
                    // shown only to the owner.
                    long dataUsageTx = PreferenceManager.getDefaultSharedPreferences(this).getLong("dataUsageTx", 0);
                    addPlainRow(tl, 1, R.string.Send, AppUtils.formatSize(this, Long.toString(dataUsageTx)), 0, false);
                    long dataUsageRx = PreferenceManager.getDefaultSharedPreferences(this).getLong("dataUsageRx", 0);
                    addPlainRow(tl, 1, R.string.Receive, AppUtils.formatSize(this, Long.toString(dataUsageRx)), 0, false);
                }

                // loadImage reports whether an image was shown, and the result is kept as the
                // view's tag; only the owner gets a click handler on the picture.
                boolean gotImage = AppUtils.loadImage(breederImage.getId(), this, breederInfo.img, breederInfo.imgFile, false);
                breederImage.setTag(gotImage);
                if (isOwner != 0) {
                    breederImage.setOnClickListener(new ShowInfoClickListener(this));
                }
                breederInfo.img = "";

                // Reserved tag ranges come from retInfo and recMore and are shown only to user or
                // championship-control admins. Each range gets its own row with id 15, which
                // offers Delete.
                if (userControlLevel + champControlLevel > 0) {
                    tl = findViewById(R.id.moreInfo1_tl);
                    tl.setBackgroundColor(0x55005555);
                    tl.removeAllViews();
                    addDivider(tl, 0x44AAAAAA);
                    addSectionHeader(tl, getString(R.string.ReservedTags));
                    addDivider(tl, 0x44AAAAAA);
                    addPlainRow(tl, 14, R.string.Total, response.retInfo, userControlLevel + champControlLevel, false);

                    // recMore holds the reserved tag ranges, one row per range, each formatted
                    // from its prefix, year, start, end and suffix.
                    ArrayList<AppUtils.TagRange> tagRanges = AppUtils.parseTagRanges(response.recMore);

                    for (AppUtils.TagRange range : tagRanges) {
                        String item = AppUtils.formatTagRange(range.prefix, range.year, range.start, range.end, range.suffix);
                        addPlainRow(tl, 15, R.string.Tags, item, userControlLevel + champControlLevel, false);
                    }
                }

            } else {
                // Any row count other than 1 counts as not found, so the message is shown and the
                // screen closes.
                AppUtils.showMessage(this, getString(R.string.UserNotFound), true);
                finish();
            }
            
        } else if (response.recType.equals("bird")) {
            
            requestInFlight = true;
            
            if (AppUtils.toInt(response.rows) == 1) {

                AppUtils.BirdInfo birdInfo = new AppUtils.BirdInfo();

                JSONArray ja;
                try {
                    ja = new JSONArray(response.records);
                    birdInfo = AppUtils.parseBird(ja.getString(0));
                } catch (JSONException ignored) {
                }

                isOwner = (birdInfo.user.equals(AppUtils.getUser(this))) ? 1 : 0;

                // recMore lists the championship entries of this bird; an empty list means the
                // bird was never entered.
                ArrayList<AppUtils.BirdChampEntry> ownedChampList = AppUtils.parseChampEntries(response.recMore);

                // Once a bird has any championship entry, even the owner may no longer change its
                // genre or color. An owner with two entries gets level 0 here, while an owner with
                // none gets 1.
                int ctrlLevel = ownedChampList.size() > 0 ? 0 : isOwner;

                tl = findViewById(R.id.Bird_tl);
                tl.removeAllViews();

                // The names are resolved once and shared by the share text and the shareFields
                // used for image labels.
                String breed = AppUtils.listItemName(0, birdInfo.breed);
                String genre = AppUtils.genreName(this, birdInfo.genre);
                String color = AppUtils.listItemName(1, birdInfo.color);
                // The share text is a title line, a blank line, then one "label: value" line each
                // for tag, breed, genre, color and breeder.
                birdInfoText = getString(R.string.Bird) + "\n\n"
                        + getString(R.string.Tag) + ": " + birdInfo.tag + "\n"
                        + getString(R.string.Breed) + ": " + breed + "\n"
                        + getString(R.string.Genre) + ": " + genre + "\n"
                        + getString(R.string.Color) + ": " + color + "\n"
                        + getString(R.string.Breeder) + ": " + birdInfo.name + "\n";

                shareFields[0] = birdInfo.tag;
                shareFields[1] = breed;
                shareFields[2] = genre;
                shareFields[3] = color;
                shareFields[4] = birdInfo.name;

                boolean editable = isOwner != 0;
                boolean hasImage1, hasImage2, hasImage3;

                // recExtra is a JSON array of bird images. Each image's number "1", "2" or "3"
                // selects its slot, other numbers are ignored, a later entry with the same number
                // replaces an earlier one, and a JSON error keeps the images parsed so far.
                imgData = response.recExtra;
                ArrayList<AppUtils.BirdImage> result = new ArrayList<>();
                JSONArray json;
                try {
                    json = new JSONArray(imgData);
                    for (int i = 0; i < json.length(); i++) {
                        result.add(AppUtils.parseBirdImage(json.getString(i)));
                    }
                } catch (JSONException ignored) {
                }

                String imgData1 = "";
                String imgData2 = "";
                String imgData3 = "";

                for (AppUtils.BirdImage data : result) {
                    if (data.number.equals("1")) {
                        imgData1 = data.data;
                    } else if (data.number.equals("2")) {
                        imgData2 = data.data;
                    } else if (data.number.equals("3")) {
                        imgData3 = data.data;
                    }
                }

                // Request codes 115 to 117 come back to onActivityResult, which uploads the chosen
                // picture into slots 1 to 3.
                hasImage1 = setupImageView(birdImage1, 1, imgData1, editable, 115);
                hasImage2 = setupImageView(birdImage2, 2, imgData2, editable, 116);
                hasImage3 = setupImageView(birdImage3, 3, imgData3, editable, 117);

                // The image strip is shown when the owner can add pictures or at least one picture
                // exists; otherwise it takes no space.
                if (editable || hasImage1 || hasImage2 || hasImage3) {
                    birdImagesLayout.setVisibility(View.VISIBLE);
                } else {
                    birdImagesLayout.setVisibility(View.GONE);
                }

                RequestHelper.addHeader(this, tl, 0x6600AAAA, R.string.Bird, tl);
                addDivider(tl, 0x6600AAAA);
                addPlainRow(tl, 101, R.string.Breeder, birdInfo.name, 0, false);
                if (birdInfo.origBreederName.length() > 0) {
                    addPlainRow(tl, 101, R.string.OrigBreeder, birdInfo.origBreederName, 0, false);
                }
                addDivider(tl, 0x6600AAAA);
                addPlainRow(tl, 101, R.string.Tag, birdInfo.tag, 0, false);
                // The breed, genre and color rows appear only if at least one of the three codes
                // is non-empty; a bird with all three empty shows none of them.
                if (birdInfo.breed.length() + birdInfo.genre.length() + birdInfo.color.length() > 0) {
                    addPlainRow(tl, 101, R.string.Breed, AppUtils.listItemName(0, birdInfo.breed), 0, false);
                    addPlainRow(tl, 102, R.string.Genre, birdInfo.genre, ctrlLevel, false);
                    addPlainRow(tl, 104, R.string.Color, birdInfo.color, ctrlLevel, false);
                }
                // The owner sees every field, most of them editable. Others see the sire and dam
                // read-only, and only when the parents are public (pubParent 1).
                if (isOwner > 0) {
                    addPlainRow(tl, 105, R.string.Cage, birdInfo.cage, isOwner, false);
                    addDivider(tl, 0x6600AAAA);
                    addPlainRow(tl, 106, R.string.Sire, birdInfo.sireTag, isOwner, false);
                    addPlainRow(tl, 107, R.string.Dam, birdInfo.damTag, isOwner, false);
                    addPlainRow(tl, 101, R.string.PaternalGrandparents, birdInfo.sSire + " - " + birdInfo.sDam, 0, false);
                    addPlainRow(tl, 101, R.string.MaternalGrandparents, birdInfo.dSire + " - " + birdInfo.dDam, 0, false);
                    addDivider(tl, 0x6600AAAA);
                    // Public and for-sale flags equal to 1 are highlighted so the owner sees at a
                    // glance what is exposed.
                    addPlainRow(tl, 108, R.string.State, birdInfo.pubBird, isOwner, AppUtils.toInt(birdInfo.pubBird) == 1);
                    addPlainRow(tl, 109, R.string.List, birdInfo.oldBird, isOwner, false);
                    addPlainRow(tl, 110, R.string.Parents, birdInfo.pubParent, isOwner, AppUtils.toInt(birdInfo.pubParent) == 1);
                    addPlainRow(tl, 111, R.string.ForSale, birdInfo.sale, isOwner, AppUtils.toInt(birdInfo.sale) == 1);
                    addPlainRow(tl, 112, R.string.Remarks, birdInfo.rem, isOwner, false);
                    addDivider(tl, 0x6600AAAA);
                    addPlainRow(tl, 101, R.string.EntryDate, birdInfo.dateCr, 0, false);
                    addPlainRow(tl, 101, R.string.ModificationDate, birdInfo.dateMod, 0, false);
                } else if (AppUtils.toInt(birdInfo.pubParent) == 1) {
                    addPlainRow(tl, 106, R.string.Sire, birdInfo.sireTag, 0, false);
                    addPlainRow(tl, 107, R.string.Dam, birdInfo.damTag, 0, false);
                }

                boolean hasChampList = false;
                // The shared lower table is restyled per record kind; the bird view fills it with
                // championship data.
                tl = findViewById(R.id.moreInfo1_tl);
                tl.setBackgroundColor(0x55441144);
                tl.removeAllViews();
                String activeChampCode = "";

                // From here ctrlLevel means the summed control levels, no longer the genre and
                // color level.
                ctrlLevel = userControlLevel + champControlLevel + championshipLevel;
                // The first entry with chOpen above zero is taken as the active championship;
                // later open entries are not looked at.
                for (AppUtils.BirdChampEntry champ : ownedChampList) {
                    if ((AppUtils.toInt(champ.chOpen) > 0)) {
                        activeChampCode = champ.chCode;
                        break;
                    }
                }

                // The registration row appears only when no championship is active for this bird
                // and retInfo is non-empty. retInfo must split into at least three comma-separated
                // fields (status, name, date), or indexing throws. The status is always shown as
                // "2" (NotMember), so the popup offers RequestChampionshipReq.
                if (isOwner + ctrlLevel > 0 && activeChampCode.length() == 0 && response.retInfo.length() > 0) {
                    RequestHelper.addHeader(this, tl, 0x6600AAAA, R.string.Championships, tl);
                    addDivider(tl, 0x6600AAAA);
                    // The local champName and champDate hide the fields of the same name, so this
                    // registration row leaves the fields that showChampionship sets unchanged. For
                    // retInfo "a,Show A,d" the name is "Show A", and the trimmed third field goes
                    // to formatDate.
                    String[] row = response.retInfo.split(",");
                    String champName = row[1];
                    String champDate = AppUtils.formatDate(row[2].trim(), false);
                    addColoredRow(tl, 202, R.string.ChampStatus, "2", ctrlLevel + isOwner, 0xFFAAAAAA, false);
                    addColoredRow(tl, 201, R.string.ChampName, champName, 0, 0xFFAAAAAA, false);
                    addColoredRow(tl, 203, R.string.ChampDate, champDate, 0, 0xFFAAAAAA, false);
                    hasChampList = true;
                }

                if (ownedChampList.size() > 0) {
                    if (!hasChampList) {
                        RequestHelper.addHeader(this, tl, 0x6600AAAA, R.string.Championships, tl);
                        addDivider(tl, 0x6600AAAA);
                    }
                    // Each entry gets its own block. Pending entries (chOpen above zero) are
                    // tinted green and may be edited, while closed ones are grey and read-only,
                    // because both levels drop to 0 for them.
                    for (AppUtils.BirdChampEntry champ : ownedChampList) {
                        addDivider(tl, 0x6600AAAA);
                        boolean isPending = AppUtils.toInt(champ.chOpen) > 0;
                        int statusLevel = isPending ? isOwner + ctrlLevel : 0;
                        int editLevel = isPending ? ctrlLevel : 0;
                        int wColor = isPending ? 0xFFAADDAA : 0xFFAAAAAA;
                        if (isPending) {
                            addColoredRow(tl, 202, R.string.ChampStatus, champ.chAccepted, statusLevel, wColor, false);
                        }
                        addColoredRow(tl, 201, R.string.ChampName, champ.chName, 0, wColor, false);
                        addColoredRow(tl, 201, R.string.ChampDate, champ.chDate, 0, wColor, false);
                        // Cage, awards and points are shown only for accepted entries (chAccepted
                        // 1); pending or refused entries show just the status, name and date.
                        if (AppUtils.toInt(champ.chAccepted) == 1) {
                            addColoredRow(tl, 204, R.string.ChampCage, champ.chCage, editLevel, wColor, false);
                            // Subtracting 0x88000000 lowers only the alpha byte, dimming the
                            // label: 0xFFAADDAA becomes 0x77AADDAA and 0xFFAAAAAA becomes
                            // 0x77AAAAAA.
                            int defColor = wColor - 0x88000000;
                            // Genre 0 birds get editable BestMale and BestBird rows (row 207,
                            // three ranks) while the female awards are dimmed and read-only. Other
                            // genres get editable BestFemale, BestHen and BestBird rows (row 208,
                            // First only) with BestMale dimmed.
                            if (AppUtils.toInt(birdInfo.genre) == 0) {
                                addColoredRow(tl, 205, R.string.BestMale, champ.bestMale, editLevel, wColor, false);
                                addColoredRow(tl, 206, R.string.BestFemale, champ.bestFemale, 0, defColor, false);
                                addColoredRow(tl, 207, R.string.BestBird, champ.bestBird, editLevel, wColor, false);
                                addColoredRow(tl, 209, R.string.BestHen, champ.bestHen, 0, defColor, false);
                            } else {
                                addColoredRow(tl, 205, R.string.BestMale, champ.bestMale, 0, defColor, false);
                                addColoredRow(tl, 206, R.string.BestFemale, champ.bestFemale, editLevel, wColor, false);
                                addColoredRow(tl, 208, R.string.BestBird, champ.bestBird, editLevel, wColor, false);
                                addColoredRow(tl, 209, R.string.BestHen, champ.bestHen, editLevel, wColor, false);
                            }
                            addColoredRow(tl, 201, R.string.Points, champ.sumPoints, 0, wColor, false);
                            // Entry and modification dates are shown only for pending entries.
                            if (isPending) {
                                addColoredRow(tl, 101, R.string.EntryDate, champ.dateCr, 0, wColor, false);
                                addColoredRow(tl, 101, R.string.ModificationDate, champ.dateMod, 0, wColor, false);
                            }
                        }
                    }
                }
            } else {
                AppUtils.showMessage(this, getString(R.string.NoRecordsFound), true);
                finish();
            }

        } else if (response.recType.equals("message")) {

            requestInFlight = true;

            if (AppUtils.toInt(response.rows) == 1) {

                AppUtils.MessageInfo msgInfo = new AppUtils.MessageInfo();

                JSONArray ja;
                try {
                    ja = new JSONArray(response.records);
                    msgInfo = AppUtils.parseMessage(ja.getString(0));
                } catch (JSONException e1) {
                }

                // Here ownership means the current user sent the message.
                isOwner = (msgInfo.fromCode.equals(AppUtils.getUser(this)) ? 1 : 0);
                int ctrlLevel;

                tl = findViewById(R.id.Msg_tl);
                tl.removeAllViews();

                // The sender's picture is loaded into the header image; whether it was found does
                // not matter here.
                AppUtils.loadImage(msgUserImage.getId(), this, msgInfo.img, msgInfo.imgFile, false);

                addDivider(tl, 0x55AAAAAA);
                addSectionHeader(tl, getString(R.string.From));
                addDivider(tl, 0x55AAAAAA);
                addPlainRow(tl, 401, R.string.UserCode, msgInfo.fromCode, 0, false);
                addPlainRow(tl, 401, R.string.Name, msgInfo.fromName, 0, false);
                // The recipient block appears only when the message has a recipient code.
                if (msgInfo.toCode.length() > 0) {
                    RequestHelper.addHeader(this, tl, 0x55AAAAAA, R.string.To, tl);
                    addDivider(tl, 0x55AAAAAA);
                    addPlainRow(tl, 401, R.string.UserCode, msgInfo.toCode, 0, false);
                    addPlainRow(tl, 401, R.string.Name, msgInfo.toName, 0, false);
                }
                RequestHelper.addHeader(this, tl, 0x55AAAAAA, R.string.State, tl);
                addDivider(tl, 0x55AAAAAA);
                addPlainRow(tl, 401, R.string.EntryDate, msgInfo.crDate, 0, false);
                addPlainRow(tl, 402, R.string.Category, msgInfo.category, 0, false);
                ctrlLevel = userControlLevel + champControlLevel + championshipLevel;
                // Only control levels allow changing the state, so a sender without admin rights
                // sees it read-only.
                addPlainRow(tl, 403, R.string.State, msgInfo.state, ctrlLevel, false);

                // State 1 names who closed the message and state 0 who opened it; any other value
                // adds neither row.
                int state = AppUtils.toInt(msgInfo.state);
                if (state == 1) {
                    addPlainRow(tl, 401, R.string.ClosedBy, msgInfo.stateBy, 0, false);
                } else if (state == 0) {
                    addPlainRow(tl, 401, R.string.OpenedBy, msgInfo.stateBy, 0, false);
                }
                if (msgInfo.modified.length() > 0) {
                    RequestHelper.addHeader(this, tl, 0x55AAAAAA, R.string.Modified, tl);
                    addDivider(tl, 0x55AAAAAA);
                    addPlainRow(tl, 401, R.string.ModificationDate, msgInfo.modDate, 0, false);
                    addPlainRow(tl, 401, R.string.ModifiedBy, msgInfo.modifiedByName, 0, false);
                }

                RequestHelper.addHeader(this, tl, 0x55AAAAAA, R.string.Text, tl);
                addDivider(tl, 0x55AAAAAA);
                msgText.setText(msgInfo.text);

                // The tag stores the category, which the Edit menu reads as MSG-CAT. This is the
                // same condition under which updateMenuVisibility shows Edit in message modes, so
                // the tag is set whenever Edit can be chosen.
                if (userControlLevel + champControlLevel + championshipLevel + isOwner > 0) {
                    msgText.setTextColor(Color.WHITE);
                    msgText.setTag(msgInfo.category);
                    msgText.setId(401);
                } else {
                    msgText.setTextColor(Color.LTGRAY);
                }

            } else {
                // The not-found message is shown only for a message lookup; for other actions the
                // screen just closes.
                if (response.retAction.equals("getMsgInfo")) {
                    AppUtils.showMessage(this, getString(R.string.NoRecordsFound), true);
                }
                finish();
            }

        } else if (response.recType.equals("egg")) {

            requestInFlight = true;

            if (AppUtils.toInt(response.rows) == 1) {

                AppUtils.EggInfo eggInfo = new AppUtils.EggInfo();

                JSONArray ja;
                try {
                    ja = new JSONArray(response.records);
                    eggInfo = AppUtils.parseEgg(ja.getString(0));
                } catch (JSONException e1) {
                }

                isOwner = eggInfo.user.equals(AppUtils.getUser(this)) ? 1 : 0;

                tl = findViewById(R.id.Common_tl);
                tl.removeAllViews();
                tl.setBackgroundColor(0x66005555);

                // Only the owner may edit, and only while the record value is 0. An owner whose
                // record is 1 gets allowChange 0 and sees everything read-only.
                int allowChange = AppUtils.toInt(eggInfo.record) == 0 ? isOwner : 0;
                // Chick rows are also locked until both the sire and dam tags are filled, even for
                // an owner with an open record.
                int allowChickChange = ((eggInfo.sireTag.length()) != 0 && (eggInfo.damTag.length()) != 0) ? allowChange : 0;

                // These flags are read later by the chick row popups to decide whether AddToBirds
                // is offered.
                hasChick1 = AppUtils.toInt(eggInfo.chick1Added) > 0;
                hasChick2 = AppUtils.toInt(eggInfo.chick2Added) > 0;

                RequestHelper.addHeader(this, tl, 0x33FFFFFF, R.string.ParentsCage, tl);
                addDivider(tl, 0x33FFFFFF);

                addPlainRow(tl, 504, R.string.ParentsCage, eggInfo.cage, allowChange, false);
                addPlainRow(tl, 502, R.string.Sire, eggInfo.sireTag, allowChange, false);
                addPlainRow(tl, 503, R.string.Dam, eggInfo.damTag, allowChange, false);
                addPlainRow(tl, 505, R.string.EggsLayingDate, eggInfo.eggsDate, allowChange, false);
                addPlainRow(tl, 506, R.string.Remarks, eggInfo.rem, allowChange, false);

                RequestHelper.addHeader(this, tl, 0x33FFFFFF, R.string.IncubCage, tl);
                addDivider(tl, 0x33FFFFFF);

                addColoredRow(tl, 507, R.string.IncubCage, eggInfo.incubCage, allowChange, 0xFFDDFFDD, false);
                // Hatch days below 2, such as "1" or "0", are highlighted; the row itself is never
                // editable.
                addColoredRow(tl, 501, R.string.Hatch, eggInfo.hatchDays, 0, 0xFFDDFFDD, AppUtils.toInt(eggInfo.hatchDays) < 2);

                RequestHelper.addHeader(this, tl, 0x33FFFFFF, R.string.Chicks, tl);
                addDivider(tl, 0x33FFFFFF);

                addColoredRow(tl, 508, R.string.Chick1, eggInfo.chick1, allowChickChange, 0xFFDDFFDD, hasChick1);
                addColoredRow(tl, 509, R.string.Chick2, eggInfo.chick2, allowChickChange, 0xFFDDFFDD, hasChick2);

                RequestHelper.addHeader(this, tl, 0x33FFFFFF, R.string.Record, tl);
                addDivider(tl, 0x33FFFFFF);

                // The record row stays editable by the owner whatever its value, so a closed
                // record can be opened again.
                addColoredRow(tl, 510, R.string.Record, eggInfo.record, isOwner, 0xFFFFDDDD, AppUtils.toInt(eggInfo.record) > 0);
                addDivider(tl, 0x33FFFFFF);
                addColoredRow(tl, 501, R.string.EntryDate, eggInfo.dateCr, 0, 0xFFFFDDDD, false);
                addColoredRow(tl, 501, R.string.ModificationDate, eggInfo.dateMod, 0, 0xFFFFDDDD, false);

                tl = findViewById(R.id.moreInfo1_tl);
                tl.setBackgroundColor(0x66552222);
                tl.removeAllViews();

                // recMore lists the ring numbers of birds in the parents' cage; the section
                // appears only when there is at least one.
                ArrayList<String> ringNoList = AppUtils.parseRingNumbers(response.recMore);

                if (ringNoList.size() > 0) {
                    tl = findViewById(R.id.moreInfo1_tl);
                    tl.setBackgroundColor(0x66552222);
                    tl.removeAllViews();

                    addDivider(tl, 0x33FFFFFF);
                    addSectionHeader(tl, getString(R.string.BirdsInSameCage) + "  ( " + eggInfo.cage + " )");
                    addDivider(tl, 0x33FFFFFF);

                    for (String item : ringNoList) {
                        // Id 0 and level 0 make these highlighted rows purely informative.
                        addColoredRow(tl, 0, R.string.Tag, item, 0, 0xFFFFDDDD, true);
                    }
                }

                // recExtra lists the birds in the incubation cage; its section follows the
                // same-cage list in the same table, or stands alone.
                ArrayList<String> ringNoIncubList = AppUtils.parseRingNumbers(response.recExtra);

                if (ringNoIncubList.size() > 0) {
                    addDivider(tl, 0x33FFFFFF);
                    addSectionHeader(tl, getString(R.string.BirdsInSameIncubCage) + "  ( " + eggInfo.incubCage + " )");
                    addDivider(tl, 0x33FFFFFF);
                    for (String item : ringNoIncubList) {
                        addColoredRow(tl, 0, R.string.Tag, item, 0, 0xFFFFDDDD, true);
                    }
                }
            } else {
                AppUtils.showMessage(this, getString(R.string.NoRecordsFound), true);
                finish();
            }

        } else if (response.recType.equals("champ")) {

            requestInFlight = true;

            if (AppUtils.toInt(response.rows) == 1) {
                showChampionship(response);
            } else {
                AppUtils.showMessage(this, getString(R.string.NoRecordsFound), true);
                finish();
            }

        } else if (response.recType.equals("database")) {

            requestInFlight = true;

            if (AppUtils.toInt(response.rows) == 1) {
                showServerInfo(response);
            } else {
                AppUtils.showMessage(this, getString(R.string.NoRecordsFound), true);
                finish();
            }

        } else if (response.recType.equals("serverConfig")) {

            requestInFlight = true;

            if (AppUtils.toInt(response.rows) == 1) {

                String documentRoot = "";
                String serverName = "";
                String serverAddr = "";
                String remoteAddr = "";
                // a failed field leaves the fields after it empty
                try {
                    // Unlike the other record types, serverConfig records are one JSON object, not
                    // an array.
                    JSONObject ja = new JSONObject(response.records);
                    documentRoot = ja.isNull("DOCUMENT_ROOT") ? "" : ja.getString("DOCUMENT_ROOT");
                    serverName = ja.isNull("SERVER_NAME") ? "" : ja.getString("SERVER_NAME");
                    try {
                        serverAddr = ja.isNull("SERVER_ADDR") ? "" : ja.getString("SERVER_ADDR");
                        try {
                            if (!ja.isNull("REMOTE_ADDR")) {
                                remoteAddr = ja.getString("REMOTE_ADDR");
                            }
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                }

                tl = findViewById(R.id.Common_tl);
                tl.removeAllViews();

                addPlainRow(tl, 801, R.string.DOCUMENT_ROOT, documentRoot, 0, false);
                addPlainRow(tl, 801, R.string.SERVER_NAME, serverName, 0, false);
                addPlainRow(tl, 801, R.string.SERVER_ADDR, serverAddr, 0, false);
                addPlainRow(tl, 801, R.string.REMOTE_ADDR, remoteAddr, 0, false);

            } else {
                AppUtils.showMessage(this, getString(R.string.NoRecordsFound), true);
                finish();
            }

        } else if (response.recType.equals("tablesInfo")) {

            requestInFlight = true;

            if (AppUtils.toInt(response.rows) == 1) {
                showTablesInfo(response);
            } else {
                AppUtils.showMessage(this, getString(R.string.NoRecordsFound), true);
                finish();
            }

        } else if (response.recType.equals("summary")) {

            requestInFlight = true;

            // A summary needs at least one row, whereas the other record types need exactly one.
            if (AppUtils.toInt(response.rows) > 0) {
                showBirdsSummary(response);
            } else {
                AppUtils.showMessage(this, getString(R.string.NoRecordsFound), true);
                finish();
            }

        } else if (AppUtils.toInt(response.rows) > 0) {

            // RESULT_OK tells the calling screen that data changed, so it can reload its own list.
            setResult(Activity.RESULT_OK, new Intent());

            // Deletes and the admin password change close the screen after a success message
            // instead of reloading it.
            boolean bClose = Arrays.asList("changePassByAdm", "delBreeder", "delBird", "delChamp", "delMsg", "delEggs").indexOf(response.retAction) > -1;
            if (bClose) {
                AppUtils.showMessage(this, getString(R.string.Successful), false);
                finish();
                return;
            }

            // Adding a chick to the birds switches this screen to bird mode for the new tag
            // returned in retInfo; the fetch below then loads that bird.
            if (response.retAction.equals("addEggsChickToBirds")) {
                AppUtils.showMessage(this, getString(R.string.Successful), false);
                birdTag = response.retInfo;
                infoMode = 201;
                showLayoutForMode();
            }

            // Clearing requestInFlight lets fetchData reload the changed record; if another
            // request is running, nothing is reloaded here.
            if (!apiClient.busy) {
                requestInFlight = false;
                fetchData();
            }

        } else if (AppUtils.toInt(response.rows) == 0 && response.message.length() == 0) {
            AppUtils.showMessage(this, getString(R.string.RequestFailed) + "\n\n" + getString(R.string.TryAgain), true);
        }
        
        // The menu is refreshed after each record load or update so item visibility matches the
        // new levels and ownership.
        updateMenuVisibility(optionsMenu);
    }
    
    public final void fetchData() {
        
        // Nothing is sent while paused, after data has been shown (requestInFlight), when offline,
        // or while a request is running. Color codes (213) need no network.
        if (paused || requestInFlight || (infoMode != 213 && !AppUtils.isNetworkAvailable(this))) return;
        
        if (apiClient.busy) return;
        
        ArrayList params;

        // Each mode sends one action with its key: breeder code, bird tag, championship code or
        // record id. Summary, database, server configuration and table queries need only the base
        // parameters.
        switch (infoMode) {
            case 200 -> {
                params = RequestHelper.newParamList(apiClient);
                params.add(new BasicNameValuePair("breeder", breederCode));
                apiClient.new ServerRequestTask(params, "getBreederInfo").execute();
            }
            case 201 -> {
                params = RequestHelper.newParamList(apiClient);
                params.add(new BasicNameValuePair("tag", birdTag));
                apiClient.new ServerRequestTask(params, "getBirdInfo").execute();
            }
            case 203 -> {
                params = RequestHelper.newParamList(apiClient);
                apiClient.new ServerRequestTask(params, "getSummary").execute();
            }
            case 204 -> {
                params = RequestHelper.newParamList(apiClient);
                params.add(new BasicNameValuePair("chCode", champCode));
                apiClient.new ServerRequestTask(params, "getChampInfo").execute();
            }
            case 205 -> {
                params = RequestHelper.newParamList(apiClient);
                params.add(new BasicNameValuePair("rec_id", recId));
                apiClient.new ServerRequestTask(params, "getEggsInfo").execute();
            }
            // All four message modes fetch by msgId with an extra "value" of 1, built through
            // createRequestTask rather than a direct task.
            case 206, 207, 208, 209 -> {
                params = RequestHelper.newParamList(apiClient);
                params.add(new BasicNameValuePair("rec_id", msgId));
                RequestHelper.createRequestTask(params, new BasicNameValuePair("value", String.valueOf(1)), apiClient, params, "getMsgInfo").execute();
            }
            case 210 -> {
                params = RequestHelper.newParamList(apiClient);
                apiClient.new ServerRequestTask(params, "getDatabaseInfo").execute();
            }
            case 211 -> {
                params = RequestHelper.newParamList(apiClient);
                apiClient.new ServerRequestTask(params, "getServerConfig").execute();
            }
            case 212 -> {
                params = RequestHelper.newParamList(apiClient);
                apiClient.new ServerRequestTask(params, "getTablesInfo").execute();
            }
            // Color codes are built locally with no request; requestInFlight is never set here, so
            // each call rebuilds the list. Removed codes get a " ( Removed )" suffix and an orange
            // value.
            case 213 -> {
                TableLayout tl = findViewById(R.id.Common_tl);
                tl.removeAllViews();
                String colorDetail;
                for (AppUtils.ColorCode colorCode : AppUtils.colorCodes(true)) {
                    colorDetail = "  " + colorCode.name;
                    addTwoColumnRow(tl, 0, colorDetail, colorCode.code + (colorCode.active ? "" : " ( Removed )"), 0, Color.WHITE, ! colorCode.active, 0);
                }
            }
        }
    }

    /**
     * Turns results from pickers, image choosers and the message editor into update requests, with
     * the request code choosing the action. Cancelled or failed results are ignored, and each
     * request's reply later reaches loadInfo.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != RESULT_OK) return;
        
        // The picked text, such as a tag or list item name, is read from the result intent.
        String tag = AppUtils.getResultTag(data);
        ArrayList params;
        
        switch (requestCode) {
            
            case 101 -> {
                params = RequestHelper.newParamList(apiClient);
                params.add(new BasicNameValuePair("tag", birdTag));
                params.add(new BasicNameValuePair("sireTag", tag));
                apiClient.new ServerRequestTask(params, "setBirdSireTag").execute();
            }
            case 102 -> {
                params = RequestHelper.newParamList(apiClient);
                params.add(new BasicNameValuePair("tag", birdTag));
                params.add(new BasicNameValuePair("damTag", tag));
                apiClient.new ServerRequestTask(params, "setBirdDamTag").execute();
            }
            // Egg parent tags are set by record id, and the task gets the extra argument 2 used by
            // all egg and championship updates here.
            case 103 -> {
                params = RequestHelper.newParamList(apiClient);
                params.add(new BasicNameValuePair("rec_id", recId));
                params.add(new BasicNameValuePair("sireTag", tag));
                apiClient.new ServerRequestTask(params, "setEggsSireTag", 2).execute();
            }
            case 104 -> {
                params = RequestHelper.newParamList(apiClient);
                params.add(new BasicNameValuePair("rec_id", recId));
                params.add(new BasicNameValuePair("damTag", tag));
                apiClient.new ServerRequestTask(params, "setEggsDamTag", 2).execute();
            }
            
            // The two chick slots share one action; request 105 sends value "0" for the first
            // chick and 106 sends "1" for the second.
            case 105, 106 -> {
                params = RequestHelper.newParamList(apiClient);
                params.add(new BasicNameValuePair("value", requestCode == 105 ? "0" : "1"));
                params.add(new BasicNameValuePair("rec_id", recId));
                params.add(new BasicNameValuePair("tag", tag));
                apiClient.new ServerRequestTask(params, "setEggsIncubChick", 2).execute();
            }
          
            // The picker returns a name, which listItemIndex turns back into its index in list 0
            // (breeds) or, below, list 1 (colors) before sending.
            case 112 -> {
                int v = AppUtils.listItemIndex(0, tag);
                params = RequestHelper.newParamList(apiClient);
                params.add(new BasicNameValuePair("tag", birdTag));
                RequestHelper.createRequestTask(params, new BasicNameValuePair("breed", String.valueOf(v)), apiClient, params, "setBirdBreed").execute();
            }
                
            case 113 -> {
                int v = AppUtils.listItemIndex(1, tag);
                params = RequestHelper.newParamList(apiClient);
                params.add(new BasicNameValuePair("tag", birdTag));
                RequestHelper.createRequestTask(params, new BasicNameValuePair("color", String.valueOf(v)), apiClient, params, "setBirdColor").execute();
            }
              
            // The user picture is encoded with the argument 300, whereas bird pictures use 600 in
            // uploadImageFromIntent; nothing is sent when no bitmap could be read.
            case 114 -> {
                Bitmap bmp = AppUtils.bitmapFromResult(this, data);
                if (bmp != null) {
                    String imgData = AppUtils.encodeBitmap(bmp, 300);
                    params = RequestHelper.newParamList(apiClient);
                    params.add(new BasicNameValuePair("img", imgData));
                    apiClient.new ServerRequestTask(params, "addUserImage").execute();
                }
            }
            
            // Codes 115 to 117 are the three bird image slots set up by setupImageView.
            case 115 -> {
                uploadImageFromIntent(data, 1);
            }

            case 116 -> {
                uploadImageFromIntent(data, 2);
            }

            case 117 -> {
                uploadImageFromIntent(data, 3);
            }

            // 118 is the message editor opened by the Edit menu. Its text is handed back to this
            // screen's caller as SEL_TEXT, and the screen closes.
            case 118 -> {
                Intent si = new Intent();
                setResult(RESULT_OK, si);
                si.putExtra("SEL_TEXT", tag);
                finish();
            }
            
            // Adds the picked tags to this breeder's reserved tags.
            case 119 -> {
                apiClient.fetchBreederTags(breederCode, tag, "addTagsList");
            }

        }
    }

    /**
     * Sets up the window and views, reads and checks the intent extras, and closes with a message
     * when the mode's key is missing. It then shows the mode's layout and creates the connectivity
     * receiver that onResume registers.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before the content view is set, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        AppUtils.initActivity(this, null, 0, false);
        this.setContentView(R.layout.show_info);

        apiClient = new PigeonServerClient(this);
        AppUtils.initLayout(this);
        birdImagesLayout = findViewById(R.id.Bird_images_ll);
        breederImage = findViewById(R.id.BreederImage_iv);
        webView = findViewById(R.id.webView_wv);
        birdImage1 = findViewById(R.id.BirdImage1_iv);
        birdImage2 = findViewById(R.id.BirdImage2_iv);
        birdImage3 = findViewById(R.id.BirdImage3_iv);
        msgUserImage = findViewById(R.id.MsgUserImage_iv);
        msgText = findViewById(R.id.msgText_tv);

        Bundle extras;
        boolean valid = false;

        // Any missing extras bundle or read failure is caught and leaves valid false, which closes
        // the screen below.
        try {
            extras = getIntent().getExtras();
            infoMode = extras.getInt("INFO_MODE");
            breederCode = extras.getString("BREEDER_CODE");
            birdTag = extras.getString("BIRD_TAG");
            champCode = extras.getString("CHAMP-CODE");
            recId = extras.getString("REC-ID");
            msgId = extras.getString("REC-ID");

            // Each mode needs a non-blank key: breeder modes the breeder code, bird modes the tag,
            // and so on. Summary, server and color modes need none. An unknown mode leaves valid
            // false.
            switch (infoMode) {
                case 200 ->
                    valid = isNotBlank(breederCode);
                case 201 ->
                    valid = isNotBlank(birdTag);
                case 203, 210, 211, 212, 213 ->
                    valid = true;
                case 204 ->
                    valid = isNotBlank(champCode);
                case 205 ->
                    valid = isNotBlank(recId);
                case 206, 207, 208, 209 ->
                    valid = isNotBlank(msgId);
            }
        } catch (Exception ignored) {
        }

        if (!valid) {
            AppUtils.showMessage(this, getString(R.string.MissingInfo), true);
            finish();
            return;
        }

        ScrollView sv = this.findViewById(R.id.mainScroll_sv);
        // The layout listener watches the scroll view's layout passes; it is added only for a
        // valid mode.
        sv.getViewTreeObserver().addOnGlobalLayoutListener(new ShowInfoLayoutListener(this, sv));

        showLayoutForMode();

        connectivityFilter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        // Every connectivity change asks for data. fetchData ignores the call while paused, while
        // a request runs, after a record was shown, or when offline.
        connectivityReceiver = new BroadcastReceiver() { @Override public void onReceive(Context context, Intent intent) { fetchData(); } };
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so loadInfo can update item visibility after each response; levels that
        // are still 0 hide most items.
        AppUtils.inflateMenu(this, menu, R.menu.action_bar_show_info);
        optionsMenu = menu;
        updateMenuVisibility(menu);
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first hides a visible web view and consumes the key. Otherwise the screen is
        // finished and the key still goes to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.getVisibility() == View.VISIBLE) {
                webView.setVisibility(View.GONE);
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Click handler named by the layout; only the clear-log button has an action, which clears the
     * client's debug output.
     */
    public void onClickHandler(View view) {
        if (view.getId() == R.id.ClearLog_btn) {
            apiClient.clearDebugOutput();
        }
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        String sTitle;
        
        // Each menu item acts on the current mode. Items that fall out of their switch end at the
        // final return true.
        switch (item.getItemId()) {
            case R.id.SendMessage -> {
                // Sending a message to this breeder needs a control level; the editor's reply
                // comes back with request code 328.
                if (userControlLevel + champControlLevel + championshipLevel > 0) {
                    Intent intent = new Intent(getBaseContext(), Pick_Msg.class);
                    intent.putExtra("MSG-TEXT", "");
                    intent.putExtra("USER-TO", breederCode);
                    intent.putExtra("MSG-CAT", 2);
                    intent.putExtra("MSG-ID", "");
                    startActivityForResult(intent, 328);
                }
            }
            // When the client is not busy, Refresh clears requestInFlight so the record is fetched
            // again; when it is busy, the tap is consumed without a fetch.
            case R.id.Refresh -> {
                if (!apiClient.busy) {
                    requestInFlight = false;
                    fetchData();
                    return true;
                }
            }
            case R.id.Edit -> {
                switch (infoMode) {
                    case 206, 207, 208, 209 -> {
                        String text = msgText.getText().toString();
                        // Strips every U+200E left-to-right mark from the shown text before
                        // handing it to the editor.
                        text = text.replaceAll(String.valueOf((char) (0x200e)), "");
                        Intent intent = new Intent(getBaseContext(), Pick_Msg.class);
                        intent.putExtra("MSG-TEXT", text);
                        intent.putExtra("MSG-CAT", AppUtils.toInt(msgText.getTag().toString()));
                        intent.putExtra("MSG-ID", msgId);
                        startActivityForResult(intent, 118);
                    }
                }
                return true;
            }
            // Breeders, birds and championships are named in the prompt; egg and message deletes
            // pass an empty title, which leaves the prompt without a message.
            case R.id.Delete -> {
                switch (infoMode) {
                    case 200 ->
                        confirmDelete(breederCode);
                    case 201 ->
                        confirmDelete(birdTag);
                    case 204 ->
                        confirmDelete(champName);
                    case 205, 206, 207, 208, 209 ->
                        confirmDelete("");
                }
                return true;
            }
            case R.id.ShareBasicInfo -> {
                // Shares only after a bird has been loaded, since only the bird branch fills
                // birdInfoText.
                if (birdInfoText.length() > 0) {
                    sTitle = getString(R.string.app_name);
                    try {
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sTitle + "\n\n");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, birdInfoText);
                        startActivity(Intent.createChooser(sharingIntent, getString(R.string.Share)));
                    } catch (Exception e) {
                        AppUtils.showMessage(this, getString(R.string.Error_WhileSending), true);
                    }
                }
                return true;
            }
            case R.id.SaveToFile -> {
                String fileName = "";
                String folderName = "";
                ImageView[] images = null;
                // File names are built per mode from the record key. Breeder and bird saves also
                // pass their image views and use the key as folder name, and a championship save
                // uses its name and date from showChampionship.
                switch (infoMode) {
                    case 200 -> {
                        fileName = "Breeder_" + breederCode;
                        folderName = breederCode;
                        images = new ImageView[]{breederImage};
                    }
                    case 201 -> {
                        fileName = "Bird_" + birdTag;
                        folderName = birdTag;
                        images = new ImageView[]{birdImage1, birdImage2, birdImage3};                    }
                    case 203 ->
                        fileName = "Summary";
                    case 204 -> {
                        fileName = "Champ_" + champDate;
                        folderName = champName;
                    }
                    case 205 ->
                        fileName = "Eggs_Incub_" + recId;
                    case 206 ->
                        fileName = "Messages_Admin_to_all_" + msgId;
                    case 207 ->
                        fileName = "Messages_Admin_to_user_" + msgId;
                    case 208 ->
                        fileName = "Request_" + msgId;
                    case 209 ->
                        fileName = "News_" + msgId;
                    case 210 ->
                        fileName = "Database";
                    case 211 ->
                        fileName = "Server_Config";
                    case 212 ->
                        fileName = "Tables_Info";
                    case 213 ->
                        fileName = "Color_Codes";
                    default ->
                        { return true; }
                }
                AppUtils.saveToFile(this, fileName, folderName, false, images);
                return true;
            }
            default ->
                { return false; }
        }
        return true;
    }
    
    /**
     * Unregisters the client's error receiver and the connectivity receiver that onResume
     * registered, and sets paused so fetchData sends nothing until the screen resumes.
     */
    @Override
    public final void onPause() {
        super.onPause();
        BroadcastReceiver errorReceiver = apiClient.errorBanner.connectivityReceiver;
        apiClient.context.unregisterReceiver(errorReceiver);
        unregisterReceiver(connectivityReceiver);
        paused = true;
    }

    /**
     * Registers both receivers again and clears paused, so connectivity broadcasts can trigger
     * fetches while the screen is visible.
     */
    @Override
    public final void onResume() {
        super.onResume();
        apiClient.registerErrorReceiver();
        registerReceiver(connectivityReceiver, connectivityFilter);
        paused = false;
    }

    /**
     * Decodes the Base64 image data, shows it, and sets up the taps for one bird image slot;
     * returns whether an image is shown. Bad or empty data leaves bm null, so the slot counts as
     * empty. reqCode is the code used to pick a new picture for this slot.
     */
    public final boolean setupImageView(ImageView iv, int imgNo, String imgData, boolean editable, int reqCode) {
        boolean hasImage;
        Bitmap bm = null;

        try {
            byte[] byteArray = Base64.decode(imgData, Base64.DEFAULT);
            bm = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        } catch (Exception ignored) {
        }

        hasImage = AppUtils.showBitmap(bm, iv, false);
        // Empty slots are drawn at 60% opacity, and the tag records whether a real image is
        // present for the tap listeners.
        iv.setAlpha(hasImage ? 1f : 0.6f);
        iv.setTag(hasImage);

        // The long-click handler is cleared first, because a reload may turn a slot with an image
        // into an empty or read-only one.
        iv.setOnLongClickListener(null);

        // Read-only slots without an image are hidden, and a tap on the others opens the picture.
        // Editable slots with an image open it on tap and offer changes on long press, and empty
        // editable slots show an add icon whose tap picks a picture with reqCode.
        if (!editable) {
            iv.setOnClickListener(new ShowInfoImageTapListener(this));
            iv.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        } else {
            if (hasImage) {
                iv.setOnLongClickListener(new ItemLongClickListener(this, reqCode, imgNo));
                iv.setOnClickListener(new ShowInfoImageClickListener(this));
            } else {
                iv.setImageResource(R.drawable.ic_image_add);
                iv.setOnClickListener(new ShowInfoPositionClickListener(this, reqCode));
            }
        }
        return hasImage;
    }

    /**
     * Fills the three shared tables with one championship record and its color counts from
     * recMore, and sets champActive, champName and champDate for the menu, delete prompt and file
     * name. A JSON error leaves a default ChampInfo.
     */
    public final void showChampionship(AppUtils.ApiResponse response) {
        AppUtils.ChampInfo champInfo = new AppUtils.ChampInfo();

        JSONArray ja;
        try {
            ja = new JSONArray(response.records);
            champInfo = AppUtils.parseChamp(ja.getString(0));
        } catch (JSONException e) {
        }

        champActive = AppUtils.toInt(champInfo.chOpen) == 1;
        champName = champInfo.user;
        champDate = champInfo.chDate;

        AppUtils.setSubtitle(this, champName);

        int ctrlLevel = userControlLevel + champControlLevel + championshipLevel;
        boolean canManage = ctrlLevel > 0;
        // Status and request rows are editable only by someone with a control level while
        // chEditOpen is 1. The name, location, date and remarks rows also need the championship
        // open: an admin with chEditOpen 1 and chOpen 0 can toggle the status but not edit the
        // details.
        int editLevel = canManage && AppUtils.toInt(champInfo.chEditOpen) == 1 ? 1 : 0;
        int champEditLevel = editLevel > 0 && champActive ? 1 : 0;

        TableLayout tl = findViewById(R.id.Common_tl);
        tl.removeAllViews();

        addDivider(tl, 0x33FFFFFF);
        addSectionHeader(tl, getString(R.string.Championship));
        addDivider(tl, 0x33FFFFFF);
        addPlainRow(tl, 302, R.string.ChampStatus, champInfo.chOpen, editLevel, false);
        addPlainRow(tl, 303, R.string.ChampionshipRequests, champInfo.chReqOpen, editLevel, false);

        if (canManage) {
            // The editing switch itself is open to user and championship admins whatever
            // chEditOpen is; membership level alone does not allow it.
            addPlainRow(tl, 304, R.string.Editing, champInfo.chEditOpen, userControlLevel + champControlLevel, false);
        }

        addDivider(tl, 0x33FFFFFF);
        addPlainRow(tl, 305, R.string.Name, champInfo.user, champEditLevel, false);
        addPlainRow(tl, 306, R.string.Location, champInfo.chLoc, champEditLevel, false);
        addPlainRow(tl, 307, R.string.Date, champInfo.chDate, champEditLevel, false);
        addPlainRow(tl, 308, R.string.Remarks, champInfo.text, champEditLevel, false);
        addDivider(tl, 0x33FFFFFF);
        addPlainRow(tl, 301, R.string.EntryDate, champInfo.dateCr, 0, false);
        addPlainRow(tl, 301, R.string.ModificationDate, champInfo.dateMod, 0, false);
        addDivider(tl, 0x33FFFFFF);
        addPlainRow(tl, 301, R.string.Members, champInfo.totMembers, 0, false);

        tl = findViewById(R.id.moreInfo1_tl);
        tl.setBackgroundColor(0x33444444);
        tl.removeAllViews();

        addDivider(tl, 0x33FFFFFF);
        addSectionHeader(tl, getString(R.string.Birds));
        addDivider(tl, 0x33FFFFFF);
        addPlainRow(tl, 301, R.string.Total, champInfo.totBirds, 0, false);
        addPlainRow(tl, 301, R.string.PendingBirds, champInfo.totPending, 0, AppUtils.toInt(champInfo.totPending) > 0);
        addPlainRow(tl, 301, R.string.AcceptedBirds, champInfo.totAccepted, 0, false);
        addPlainRow(tl, 301, R.string.WinnerBirds, champInfo.totWinnerBirds, 0, false);
        addDivider(tl, 0x33FFFFFF);

        // Reserved cages are highlighted when their count text differs from the accepted-birds
        // count text; the comparison is on strings, so "5" and "05" also differ.
        addPlainRow(tl, 309, R.string.ReservedCages, champInfo.totResCages, editLevel, !champInfo.totResCages.equals(champInfo.totAccepted));
        addDivider(tl, 0x33FFFFFF);
        addPlainRow(tl, 301, R.string.BestMale, champInfo.totBestMale, 0, false);
        addPlainRow(tl, 301, R.string.BestFemale, champInfo.totBestFemale, 0, false);
        addPlainRow(tl, 301, R.string.BestBird, champInfo.totBestBird, 0, false);
        addPlainRow(tl, 301, R.string.BestHen, champInfo.totBestHen, 0, false);
        addDivider(tl, 0x33FFFFFF);

        tl = findViewById(R.id.moreInfo2_tl);
        tl.setBackgroundColor(0x66002200);
        tl.removeAllViews();

        // Color statistics are shown only to users with a control level; others see the third
        // table empty.
        if (canManage) {
            int totalMaleByColor = 0, totalFemaleByColor = 0;
            int maleNo, femaleNo, totalMaleNo = 0, totalFemaleNo = 0;

            addSectionHeader(tl, getString(R.string.Colors));
            addDivider(tl, 0x33FFFFFF);

            ArrayList<AppUtils.ColorCount> result = AppUtils.parseColorCounts(response.recMore);

            addThreeColumnRow(tl, getString(R.string.Color), getString(R.string.Male), getString(R.string.Female), false, false, true);

            for (AppUtils.ColorCount data : result) {
                maleNo = AppUtils.toInt(data.male);
                femaleNo = AppUtils.toInt(data.female);
                // OtherColors adds up only counts from 1 to 5 per color. For male counts 3, 7 and
                // 5 the total is 15 but OtherColors is 8, because 7 is left out.
                if ((maleNo > 0) && (maleNo < 6)) {
                    totalMaleByColor += maleNo;
                }
                if ((femaleNo > 0) && (femaleNo < 6)) {
                    totalFemaleByColor += femaleNo;
                }
                String label = data.color.length() >= 0 ? AppUtils.colorNames(true)[AppUtils.toInt(data.color)] : getString(R.string.Unknown);
                // Counts above zero for color code "0" are highlighted in orange.
                addThreeColumnRow(tl, label, data.male, data.female, (maleNo > 0) && (data.color.equals("0")), (femaleNo > 0) && (data.color.equals("0")), false);
                totalMaleNo += maleNo;
                totalFemaleNo += femaleNo;
            }

            addThreeColumnRow(tl, getString(R.string.Total), "" + totalMaleNo, "" + totalFemaleNo, false, false, true);
            addDivider(tl, 0x33FFFFFF);
            addThreeColumnRow(tl, getString(R.string.OtherColors), "" + totalMaleByColor, "" + totalFemaleByColor, false, false, false);
        }
    }

    /**
     * Shows the server and database statistics in the common table. Settings are shown only to
     * user admins, and the expiry date is editable by user or championship admins through the date
     * picker (row 702).
     */
    public final void showServerInfo(AppUtils.ApiResponse response) {
        AppUtils.DatabaseInfo serverInfo = new AppUtils.DatabaseInfo();

        JSONArray ja;
        try {
            ja = new JSONArray(response.records);
            serverInfo = AppUtils.parseDatabaseInfo(ja.getString(0));
        } catch (JSONException e) {
        }

        TableLayout tl = findViewById(R.id.Common_tl);
        tl.removeAllViews();

        String label;

        if (userControlLevel > 0) {
            RequestHelper.addHeader(this, tl, 0x88AAAAAA, R.string.Settings, tl);
            addDivider(tl, 0x88AAAAAA);

            // allowedName turns each permission flag into display text, and a flag above zero is
            // highlighted.
            addPlainRow(tl, 703, R.string.ServerState, AppUtils.allowedName(this, serverInfo.serverState), 0, AppUtils.toInt(serverInfo.serverState) > 0);
            label = "";
            switch (AppUtils.toInt(serverInfo.autoActivate)) {
                case 0:
                    label = getString(R.string.No);
                    break;
                case 1:
                    label = getString(R.string.Yes);
                    break;
            }
            // Codes 0 and 1 become No and Yes; any other value shows an empty cell.
            addPlainRow(tl, 711, R.string.AutoActivateNewBreeder, label, 0, false);
            addPlainRow(tl, 710, R.string.minAppVerCode, serverInfo.minAppVerCode, userControlLevel, false);
            addDivider(tl, 0x88AAAAAA);
            addPlainRow(tl, 704, R.string.AddBreeders, AppUtils.allowedName(this, serverInfo.addBreeders), 0, AppUtils.toInt(serverInfo.addBreeders) > 0);
            addPlainRow(tl, 705, R.string.AddBirds, AppUtils.allowedName(this, serverInfo.addBirds), 0, AppUtils.toInt(serverInfo.addBirds) > 0);
            addPlainRow(tl, 709, R.string.AddBreederToChamp, AppUtils.allowedName(this, serverInfo.addBreederToChamp), 0, AppUtils.toInt(serverInfo.addBreederToChamp) > 0);
            addPlainRow(tl, 706, R.string.AddUserImage, AppUtils.allowedName(this, serverInfo.addUserImage), 0, AppUtils.toInt(serverInfo.addUserImage) > 0);
            addPlainRow(tl, 707, R.string.AddBirdImage, AppUtils.allowedName(this, serverInfo.addBirdImage), 0, AppUtils.toInt(serverInfo.addBirdImage) > 0);
            addPlainRow(tl, 708, R.string.AddMessage, AppUtils.allowedName(this, serverInfo.addMessage), 0, AppUtils.toInt(serverInfo.addMessage) > 0);
            addDivider(tl, 0x88AAAAAA);
            addPlainRow(tl, 701, R.string.Modified, serverInfo.modified, 0, false);
            addPlainRow(tl, 701, R.string.Created, serverInfo.created, 0, false);
        }

        RequestHelper.addHeader(this, tl, 0x88AAAAAA, R.string.Server, tl);
        addDivider(tl, 0x88AAAAAA);

        // Fewer than 14 remaining days highlights both expiry rows; 13 is highlighted, 14 is not.
        boolean expiresSoon = AppUtils.toInt(serverInfo.remainDays) < 14;
        addPlainRow(tl, 702, R.string.serverExpiryDate, serverInfo.expiryDate, userControlLevel + champControlLevel, expiresSoon);
        addPlainRow(tl, 701, R.string.RemainDays, serverInfo.remainDays, 0, expiresSoon);

        RequestHelper.addHeader(this, tl, 0x88AAAAAA, R.string.Database, tl);
        addDivider(tl, 0x88AAAAAA);

        addPlainRow(tl, 701, R.string.DatabaseSize, AppUtils.formatSize(this, serverInfo.size), 0, false);
        addPlainRow(tl, 701, R.string.DatabaseFreeSize, AppUtils.formatSize(this, serverInfo.freeSize), 0, false);

        RequestHelper.addHeader(this, tl, 0x88AAAAAA, R.string.Records, tl);
        addDivider(tl, 0x88AAAAAA);

        addPlainRow(tl, 701, R.string.Breeders, serverInfo.breeders, 0, false);
        addPlainRow(tl, 701, R.string.Birds, serverInfo.birds, 0, false);
        addPlainRow(tl, 701, R.string.Championships, serverInfo.champs, 0, false);
        addPlainRow(tl, 701, R.string.ChampionshipBirds, serverInfo.champBirds, 0, false);
        addPlainRow(tl, 701, R.string.Messages, serverInfo.messages, 0, false);
        addPlainRow(tl, 701, R.string.EggsIncubation, serverInfo.eggs, 0, false);
        addPlainRow(tl, 701, R.string.UserImg, serverInfo.userImages, 0, false);
        addPlainRow(tl, 701, R.string.BirdImg, serverInfo.birdImages, 0, false);
        addPlainRow(tl, 701, R.string.Tags, serverInfo.tags, 0, false);
        addPlainRow(tl, 701, R.string.Settings, serverInfo.settings, 0, false);
        addPlainRow(tl, 701, R.string.Colors, serverInfo.colors, 0, false);
        addPlainRow(tl, 701, R.string.ActivityLog, serverInfo.activityLog, 0, false);

        RequestHelper.addHeader(this, tl, 0x88AAAAAA, R.string.Messages, tl);
        addDivider(tl, 0x88AAAAAA);

        addPlainRow(tl, 701, R.string.AdminMessages, serverInfo.adminMessages, 0, false);
        addPlainRow(tl, 701, R.string.MessagesToBreeders, serverInfo.messagesToBreeders, 0, false);
        addPlainRow(tl, 701, R.string.Requests, serverInfo.requests, 0, false);
        addPlainRow(tl, 701, R.string.News, serverInfo.news, 0, false);
        addDivider(tl, 0x88AAAAAA);
        addPlainRow(tl, 701, R.string.ModifiedMessages, serverInfo.modifiedMessages, 0, false);

        RequestHelper.addHeader(this, tl, 0x88AAAAAA, R.string.Birds, tl);
        addDivider(tl, 0x88AAAAAA);

        addPlainRow(tl, 701, R.string.OldList, serverInfo.oldList, 0, false);
        addPlainRow(tl, 701, R.string.Colors, serverInfo.birdColors, 0, false);
        addPlainRow(tl, 701, R.string.Male, serverInfo.males, 0, false);
        addPlainRow(tl, 701, R.string.Female, serverInfo.females, 0, false);
        addPlainRow(tl, 701, R.string.Sire, serverInfo.sires, 0, false);
        addPlainRow(tl, 701, R.string.Dam, serverInfo.dams, 0, false);

        RequestHelper.addHeader(this, tl, 0x88AAAAAA, R.string.Information, tl);
        addDivider(tl, 0x88AAAAAA);

        addPlainRow(tl, 701, R.string.ChampBirdsNotInBirds, serverInfo.champBirdsNotInBirds, 0, AppUtils.toInt(serverInfo.champBirdsNotInBirds) > 0);
        addPlainRow(tl, 701, R.string.BirdsOwnerNotBreeder, serverInfo.ownerNotBreeder, 0, false);
        addPlainRow(tl, 701, R.string.ChampBirdNoWins, serverInfo.champBirdNoWins, 0, false);
        addPlainRow(tl, 701, R.string.OpenChampBirdNoWins, serverInfo.openChampBirdNoWins, 0, false);

        RequestHelper.addHeader(this, tl, 0x88AAAAAA, R.string.IncompleteRecords, tl);
        addDivider(tl, 0x88AAAAAA);
        // When a count is above zero, the matching list of records is appended on a new line under
        // the number, and the row is highlighted.
        boolean hlLeft = AppUtils.toInt(serverInfo.usersNoPhone) > 0;
        boolean hlRight = AppUtils.toInt(serverInfo.birdsNoColor) > 0;
        addPlainRow(tl, 701, R.string.UsersWithNoPhone, serverInfo.usersNoPhone + (hlLeft ? "\n" + serverInfo.usersNoPhoneList : ""), 0, hlLeft);
        addPlainRow(tl, 701, R.string.BirdsWithNoColor, serverInfo.birdsNoColor + (hlRight ? "\n" + serverInfo.birdsNoColorList : ""), 0, hlRight);
    }

    /**
     * Fills the bird table with the first summary record and the shared table with per-color male
     * and female counts and their totals. Rows use id 601 and level 0, so nothing is editable.
     */
    public final void showBirdsSummary(AppUtils.ApiResponse response) {
        TableLayout tl;

        tl = findViewById(R.id.Bird_tl);
        tl.setBackgroundColor(0x55666622);
        tl.removeAllViews();

        ArrayList<AppUtils.Summary> result = new ArrayList<>();
        JSONArray json;
        try {
            json = new JSONArray(response.records);
            for (int i = 0; i < json.length(); i++) {
                result.add(AppUtils.parseSummary(json.getString(i)));
            }
        } catch (JSONException ignored) {
        }

        AppUtils.Summary summary;

        // Only the first parsed summary is shown; with none, the bird table stays empty while the
        // color table is still built.
        if (result.size() > 0) {

            summary = result.get(0);

            RequestHelper.addHeader(this, tl, 0x44AAAAAA, R.string.Birds, tl);
            addDivider(tl, 0x44AAAAAA);
            addPlainRow(tl, 601, R.string.TotalBirds, summary.total, 0, false);
            addPlainRow(tl, 601, R.string.NormalList, summary.normalList, 0, false);
            addPlainRow(tl, 601, R.string.OldList, summary.oldList, 0, false);
            addDivider(tl, 0x44AAAAAA);
            addPlainRow(tl, 601, R.string.PublicBirds, summary.publicBirds, 0, false);
            addPlainRow(tl, 601, R.string.PublicParents, summary.publicParents, 0, false);
            addPlainRow(tl, 601, R.string.ForSale, summary.forSale, 0, false);
            addDivider(tl, 0x44AAAAAA);
            addPlainRow(tl, 601, R.string.Sire, summary.sires, 0, false);
            addPlainRow(tl, 601, R.string.Dam, summary.dams, 0, false);
            addDivider(tl, 0x44AAAAAA);
        }

        tl = findViewById(R.id.moreInfo1_tl);
        tl.setBackgroundColor(0x55662222);
        tl.removeAllViews();
        addDivider(tl, 0x44AAAAAA);

        addSectionHeader(tl, getString(R.string.Colors));
        addDivider(tl, 0x44AAAAAA);

        ArrayList<AppUtils.ColorCount> colorCounts = AppUtils.parseColorCounts(response.recMore);
        int sumMale = 0, sumFemale = 0;

        addThreeColumnRow(tl, getString(R.string.Color), getString(R.string.Male), getString(R.string.Female), false, false, true);

        for (AppUtils.ColorCount data : colorCounts) {
            String label = data.color.length() >= 0 ? AppUtils.colorNames(true)[AppUtils.toInt(data.color)] : getString(R.string.Unknown);
            addThreeColumnRow(tl, label, data.male, data.female, false, false, false);
            sumMale += AppUtils.toInt(data.male);
            sumFemale += AppUtils.toInt(data.female);
        }
        addDivider(tl, 0x44AAAAAA);
        addThreeColumnRow(tl, getString(R.string.Total), "" + sumMale, "" + sumFemale, false, false, true);
        addDivider(tl, 0x44AAAAAA);
    }

    /**
     * Shows each database table's properties as a block of setting rows, one block per parsed
     * entry. A JSON error keeps the entries parsed before it.
     */
    public final void showTablesInfo(AppUtils.ApiResponse response) {

        ArrayList<AppUtils.TableInfo> result = new ArrayList<>();
        JSONArray json;
        try {
            json = new JSONArray(response.records);
            for (int i = 0; i < json.length(); i++) {
                result.add(AppUtils.parseTableInfo(json.getString(i)));
            }
        } catch (JSONException ignored) {
        }

        TableLayout tl = findViewById(R.id.Common_tl);
        tl.removeAllViews();

        boolean toggle = false;

        for (AppUtils.TableInfo data : result) {

            // Fills alternate between two tints so neighbouring tables are easy to tell apart.
            int rowFill = toggle ? 0x55004400 : 0x55000044;
            toggle = !toggle;

            addDivider(tl, 0x88AAAA00);
            addSectionHeader(tl, data.name);
            addDivider(tl, 0x88AAAA00);
            addSettingRow(tl, "Engine", data.engine, rowFill);
            addSettingRow(tl, "Version", data.version, rowFill);
            addSettingRow(tl, "Row_format", data.rowFormat, rowFill);
            addSettingRow(tl, "Rows", data.rows, rowFill);
            addSettingRow(tl, "Avg_row_length", data.avgRowLength, rowFill);
            addSettingRow(tl, "Data_length", data.dataLength, rowFill);
            addSettingRow(tl, "Max_data_length", data.maxDataLength, rowFill);
            addSettingRow(tl, "Index_length", data.indexLength, rowFill);
            addSettingRow(tl, "Data_free", data.dataFree, rowFill);
            addSettingRow(tl, "Auto_increment", data.autoIncrement, rowFill);
            addSettingRow(tl, "Create_time", data.createTime, rowFill);
            addSettingRow(tl, "Update_time", data.updateTime, rowFill);
            addSettingRow(tl, "Check_time", data.checkTime, rowFill);
            addSettingRow(tl, "Collation", data.collation, rowFill);
            addSettingRow(tl, "Checksum", data.checksum, rowFill);
            addSettingRow(tl, "Create_options", data.createOptions, rowFill);
            addSettingRow(tl, "Comment", data.comment, rowFill);
        }
    }

    /**
     * True only for a non-null string with a non-space character: "  " and null are blank, while "
     * a " is not.
     */
    public static boolean isNotBlank(String sText) {
        return (sText != null && sText.trim().length() > 0);
    }

    /**
     * Hides all four layouts and then shows only the one for the current mode, with its icon,
     * title and subtitle. The summary reuses the bird layout, and an unknown mode leaves every
     * layout hidden.
     */
    public final void showLayoutForMode() {
        LinearLayout breederLayout = findViewById(R.id.Breeder_ll);
        LinearLayout birdLayout = findViewById(R.id.Bird_ll);
        LinearLayout msgLayout = findViewById(R.id.Msg_ll);
        LinearLayout commonLayout = findViewById(R.id.Common_ll);
        String sTitle;
        int iIcon;

        breederLayout.setVisibility(View.GONE);
        birdLayout.setVisibility(View.GONE);
        msgLayout.setVisibility(View.GONE);
        commonLayout.setVisibility(View.GONE);

        switch (infoMode) {
            case 200 -> {
                sTitle = getString(R.string.Breeder);
                iIcon = R.drawable.ic_person_green;
                showSection(breederLayout, iIcon, sTitle, breederCode);
            }
            case 201 -> {
                sTitle = getString(R.string.Bird);
                iIcon = R.drawable.ic_pigeon;
                showSection(birdLayout, iIcon, sTitle, birdTag);
            }
            case 206 -> {
                sTitle = getString(R.string.AdminMessages);
                iIcon = R.drawable.ic_bell;
                showSection(msgLayout, iIcon, sTitle, null);
            }
            case 207 -> {
                sTitle = getString(R.string.Messages);
                iIcon = R.drawable.ic_message;
                showSection(msgLayout, iIcon, sTitle, null);
            }
            case 208 -> {
                sTitle = getString(R.string.Requests);
                iIcon = R.drawable.ic_request;
                showSection(msgLayout, iIcon, sTitle, null);
            }
            case 209 -> {
                sTitle = getString(R.string.News);
                iIcon = R.drawable.ic_news;
                showSection(msgLayout, iIcon, sTitle, null);
            }
            case 203 -> {
                sTitle = getString(R.string.Summary);
                iIcon = R.drawable.ic_pigeon_info;
                showSection(birdLayout, iIcon, sTitle, null);
            }
            case 204 -> {
                sTitle = getString(R.string.Championship);
                iIcon = R.drawable.ic_champ_award;
                showSection(commonLayout, iIcon, sTitle, null);
            }
            case 210 -> {
                sTitle = getString(R.string.Database);
                iIcon = R.drawable.ic_database;
                showSection(commonLayout, iIcon, sTitle, null);
            }
            case 211 -> {
                sTitle = getString(R.string.Test_ServerConfig);
                iIcon = R.drawable.ic_database;
                showSection(commonLayout, iIcon, sTitle, null);
            }
            case 212 -> {
                sTitle = getString(R.string.Test_TablesInfo);
                iIcon = R.drawable.ic_list;
                showSection(commonLayout, iIcon, sTitle, null);
            }
            case 213 -> {
                sTitle = getString(R.string.Test_ColorCodes);
                iIcon = R.drawable.colors;
                showSection(commonLayout, iIcon, sTitle, null);
            }
            case 205 -> {
                sTitle = getString(R.string.IncubCage);
                iIcon = R.drawable.ic_pigeon_nest;
                showSection(commonLayout, iIcon, sTitle, null);
            }
        }
    }

    /**
     * Shows the layout and sets the action bar icon, title and subtitle; message and common modes
     * pass a null subtitle.
     */
    public final void showSection(LinearLayout layout, int icon, String title, String banner) {
        layout.setVisibility(View.VISIBLE);
        AppUtils.setIcon(this, icon);
        AppUtils.setActionTitle(this, title);
        AppUtils.setSubtitle(this, banner);
    }

    /**
     * Hides the five items and turns on those allowed for the current mode, levels and ownership.
     * Save is shown in every known mode; an unknown mode hides all of them.
     */
    public final void updateMenuVisibility(Menu menu) {
        if (optionsMenu == null) {
            return;
        }

        int sumControlLevel = userControlLevel + champControlLevel + championshipLevel;

        MenuItem shareItem = menu.findItem(R.id.ShareBasicInfo);
        MenuItem saveItem = menu.findItem(R.id.SaveToFile);
        MenuItem sendItem = menu.findItem(R.id.SendMessage);
        MenuItem editItem = menu.findItem(R.id.Edit);
        MenuItem deleteItem = menu.findItem(R.id.Delete);

        shareItem.setVisible(false);
        saveItem.setVisible(false);
        sendItem.setVisible(false);
        editItem.setVisible(false);
        deleteItem.setVisible(false);

        switch (infoMode) {

            case 200 -> {
                saveItem.setVisible(true);
                // For breeders, any control level allows sending a message, but only user or
                // championship admins may delete.
                if (sumControlLevel > 0) {
                    sendItem.setVisible(true);
                }
                if (userControlLevel + champControlLevel > 0) {
                    deleteItem.setVisible(true);
                }
            }

            case 201 -> {
                saveItem.setVisible(true);
                if (isOwner > 0) {
                    shareItem.setVisible(true);
                    deleteItem.setVisible(true);
                }
            }

            case 203 -> {
                saveItem.setVisible(true);
                if (isOwner > 0) {
                    shareItem.setVisible(true);
                    deleteItem.setVisible(true);
                }
            }

            case 204 -> {
                saveItem.setVisible(true);
                // A championship can be deleted only while it is active and by someone with a
                // control level.
                if (sumControlLevel > 0 && champActive) {
                    deleteItem.setVisible(true);
                }
            }

            case 205 -> {
                saveItem.setVisible(true);
                if (isOwner > 0) {
                    deleteItem.setVisible(true);
                }
            }

            case 206, 207, 208, 209 -> {
                saveItem.setVisible(true);
                // A message can be edited and deleted by its sender or by anyone with a control
                // level.
                if (sumControlLevel + isOwner > 0) {
                    editItem.setVisible(true);
                    deleteItem.setVisible(true);
                }
            }

            case 210, 211, 212, 213 -> {
              saveItem.setVisible(true);
            }

        }
    }

    /**
     * Shows a text dialog prefilled with the current value and limited to maxLen characters. On
     * OK, menuId picks the update request. Some fields go through validateField and are sent only
     * when it returns text, while the rest are sent as typed, trimmed, and possibly empty. Cancel
     * sends nothing.
     */
    public final void showEditDialog(int menuId, String sTitle, final String cText, boolean multiline, int maxLen) {

        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setCancelable(true);
        dlg.setTitle(sTitle);

        final EditText input = new EditText(this);
        AppUtils.setupEditText(input, cText, cText, maxLen, multiline, false);
        dlg.setView(input);

        dlg.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The keyboard is hidden before the dialog is dismissed, on both buttons.
                AppUtils.hideKeyboard(input);
                dialog.dismiss();

                final String sResult = input.getText().toString().trim();
                Context ctx = getBaseContext();
                ArrayList params;

                switch (menuId) {
                    
                    // The name, the email (own or by an admin), the phone and the password hint
                    // are each checked by validateField with a different rule number; a field that
                    // fails is not sent.
                    case 2 -> {
                        if (AppUtils.validateField(ctx, sResult, null, 4).length() > 0) {
                            params = RequestHelper.newParamList(apiClient);
                            params.add(new BasicNameValuePair("name", sResult));
                            apiClient.new ServerRequestTask(params, "setUserName").execute();
                        }
                    }
                    case 3 -> {
                        if (AppUtils.validateField(ctx, sResult, null, 6).length() > 0) {
                            params = RequestHelper.newParamList(apiClient);
                            params.add(new BasicNameValuePair("email", sResult));
                            apiClient.new ServerRequestTask(params, "setEmail").execute();
                        }
                    }
                    case 4 -> {
                        if (AppUtils.validateField(ctx, sResult, null, 6).length() > 0) {
                            params = RequestHelper.newParamList(apiClient);
                            params.add(new BasicNameValuePair("breeder", breederCode));
                            params.add(new BasicNameValuePair("email", sResult));
                            apiClient.new ServerRequestTask(params, "setEmailByAdm").execute();
                        }
                    }
                    case 5 -> {
                        if (AppUtils.validateField(ctx, sResult, null, 5).length() > 0) {
                            params = RequestHelper.newParamList(apiClient);
                            params.add(new BasicNameValuePair("phone", sResult));
                            apiClient.new ServerRequestTask(params, "setPhoneNumber").execute();
                        }
                    }
                    case 6 -> {
                        params = RequestHelper.newParamList(apiClient);
                        params.add(new BasicNameValuePair("rem", sResult));
                        apiClient.new ServerRequestTask(params, "setBreederRem").execute();
                    }
                    case 7 -> {
                        if (AppUtils.validateField(ctx, sResult, null, 1).length() > 0) {
                            params = RequestHelper.newParamList(apiClient);
                            params.add(new BasicNameValuePair("breeder", breederCode));
                            // The new password is lower-cased, as Login sends it, and encoded before
                            // sending. A success closes this screen (see the close list in loadInfo).
                            RequestHelper.createRequestTask(params, new BasicNameValuePair("newPass", AppUtils.encodeValue(sResult.toLowerCase())), apiClient, params, "changePassByAdm").execute();
                        }
                    }
                    case 8 -> {
                        if (AppUtils.validateField(ctx, sResult, null, 3).length() > 0) {
                            params = RequestHelper.newParamList(apiClient);
                            params.add(new BasicNameValuePair("passHint", sResult));
                            apiClient.new ServerRequestTask(params, "setPassHint").execute();
                        }
                    }

                    // Bird cage, bird remarks and championship cage are sent by bird tag;
                    // championship and egg fields are sent by their own code or record id, with
                    // the extra argument 2.
                    case 105 -> {
                        params = RequestHelper.newParamList(apiClient);
                        params.add(new BasicNameValuePair("tag", birdTag));
                        params.add(new BasicNameValuePair("cage", sResult));
                        apiClient.new ServerRequestTask(params, "setBirdCage").execute();
                    }
                    case 112 -> {
                        params = RequestHelper.newParamList(apiClient);
                        params.add(new BasicNameValuePair("tag", birdTag));
                        params.add(new BasicNameValuePair("rem", sResult));
                        apiClient.new ServerRequestTask(params, "setBirdRem").execute();
                    }
                    case 204 -> {
                        params = RequestHelper.newParamList(apiClient);
                        params.add(new BasicNameValuePair("tag", birdTag));
                        params.add(new BasicNameValuePair("chCage", sResult));
                        apiClient.new ServerRequestTask(params, "setChCage").execute();
                    }
                    case 308 -> {
                        params = RequestHelper.newParamList(apiClient);
                        params.add(new BasicNameValuePair("chCode", champCode));
                        params.add(new BasicNameValuePair("rem", sResult));
                        apiClient.new ServerRequestTask(params, "setChampRem", 2).execute();
                    }

                    case 504 -> {
                        params = RequestHelper.newParamList(apiClient);
                        params.add(new BasicNameValuePair("rec_id", recId));
                        params.add(new BasicNameValuePair("cage", sResult));
                        apiClient.new ServerRequestTask(params, "setEggsCage", 2).execute();
                    }
                    case 506 -> {
                        params = RequestHelper.newParamList(apiClient);
                        params.add(new BasicNameValuePair("rec_id", recId));
                        params.add(new BasicNameValuePair("rem", sResult));
                        apiClient.new ServerRequestTask(params, "setEggsRem", 2).execute();
                    }
                    case 507 -> {
                        params = RequestHelper.newParamList(apiClient);
                        params.add(new BasicNameValuePair("rec_id", recId));
                        params.add(new BasicNameValuePair("incubCage", sResult));
                        apiClient.new ServerRequestTask(params, "setEggsIncubCage", 2).execute();
                    }
                    case 305 -> {
                        if (AppUtils.validateField(ctx, sResult, null, 7).length() > 0) {
                            params = RequestHelper.newParamList(apiClient);
                            params.add(new BasicNameValuePair("chCode", champCode));
                            params.add(new BasicNameValuePair("chName", sResult));
                            apiClient.new ServerRequestTask(params, "setChampName", 2).execute();
                        }
                    }
                    case 306 -> {
                        params = RequestHelper.newParamList(apiClient);
                        params.add(new BasicNameValuePair("chCode", champCode));
                        params.add(new BasicNameValuePair("chLoc", sResult));
                        apiClient.new ServerRequestTask(params, "setChampLoc", 2).execute();
                    }
                    // The minimum version may not exceed the installed version code: with version
                    // 42 installed, entering 43 shows NotAllowed, while 42 or lower is formatted
                    // and sent.
                    case 710 -> {
                        if (AppUtils.toInt(sResult) <= AppUtils.appVersionCode(ShowInfo.this)) {
                            params = RequestHelper.newParamList(apiClient);
                            RequestHelper.createRequestTask(params, new BasicNameValuePair("minAppVerCode", AppUtils.formatVersionCode(sResult)), apiClient, params, "setMinAppVerCode").execute();
                        } else {
                            AppUtils.showMessage(ShowInfo.this, getString(R.string.NotAllowed), true);
                        }
                    }

                }
            }
        });

        dlg.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.hideKeyboard(input);
                dialog.cancel();
            }
        });

        dlg.show();
    }

    /**
     * Adds a full-width, bold, centered title with a dark translucent background and a gray
     * shadow.
     */
    public final void addSectionHeader(TableLayout tl, String header) {
        TextView rowTitle = new TextView(this);
        rowTitle.setBackgroundColor(0x44111111);
        rowTitle.setTypeface(Typeface.DEFAULT_BOLD);
        rowTitle.setShadowLayer(1, 3, 3, Color.GRAY);
        rowTitle.setTextColor(Color.WHITE);
        tl.addView(rowTitle, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rowTitle.setPadding(5, 20, 5, 20);
        rowTitle.setGravity(Gravity.CENTER);
        rowTitle.setText(header);
    }

    /**
     * addColoredRow and addPlainRow take a string resource for the label; 0 gives an empty label.
     * addPlainRow always uses a white label.
     */
    public final void addColoredRow(TableLayout tl, int id, int labelRes, String value, int level, int extraColor, boolean highlightValue) {
        String labelText = labelRes == 0 ? "" : getString(labelRes);
        addTwoColumnRow(tl, id, labelText, value, level, extraColor, highlightValue, 0);
    }

    public final void addPlainRow(TableLayout tl, int id, int labelRes, String value, int level, boolean highlightValue) {
        String labelText = labelRes == 0 ? "" : getString(labelRes);
        addTwoColumnRow(tl, id, labelText, value, level, Color.WHITE, highlightValue, 0);
    }

    /**
     * Setting rows use id 901, which has no mapping and no action, so the value shows as is and
     * the row is read-only, on the given fill.
     */
    public final void addSettingRow(TableLayout tl, String sLabel, String sVal, int rowFill) {
        addTwoColumnRow(tl, 901, sLabel, sVal, 0, Color.WHITE, false, rowFill);
    }

    /**
     * header styles the row in bold. fill2 and fill3 turn the matching value orange. A 1
     * px divider follows each row.
     */
    public final void addThreeColumnRow(TableLayout tl, String val1, String val2, String val3, boolean fill2, boolean fill3, boolean header) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // As in addTwoColumnRow, the row is inflated unattached and then added, so its own divider
        // can follow it.
        View vi = inflater.inflate(R.layout.inflate_show_info_row_3col, tl, false);
        tl.addView(vi);

        TextView labelView = vi.findViewById(R.id.label_tv);
        TextView value1View = vi.findViewById(R.id.value1_tv);
        TextView value2View = vi.findViewById(R.id.value2_tv);

        if (header) {
            labelView.setBackgroundColor(0x44111111);
            value1View.setBackgroundColor(0x44111111);
            value2View.setBackgroundColor(0x44111111);
            labelView.setTypeface(Typeface.DEFAULT_BOLD);
            value1View.setTypeface(Typeface.DEFAULT_BOLD);
            value2View.setTypeface(Typeface.DEFAULT_BOLD);
            labelView.setShadowLayer(1, 3, 3, Color.GRAY);
            value1View.setShadowLayer(1, 3, 3, Color.GRAY);
            value2View.setShadowLayer(1, 3, 3, Color.GRAY);
        }

        labelView.setText(val1);
        value1View.setText(val2);
        value2View.setText(val3);

        if (fill2) {
            value1View.setTextColor(0xFFFFAA00);
        }

        if (fill3) {
            value2View.setTextColor(0xFFFFAA00);
        }

        View divider = new View(this);
        divider.setBackgroundColor(0x44FFFFFF);
        ViewGroup.LayoutParams divider_lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        tl.addView(divider, divider_lp);
    }

    /**
     * Draws a 5 px section band in the given color, thicker than the 1 px line after each row.
     */
    public final void addDivider(TableLayout tl, int color) {
        View divider = new View(this);
        divider.setBackgroundColor(color);
        ViewGroup.LayoutParams dividerParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 5);
        tl.addView(divider, dividerParams);
    }

    /**
     * Draws the five shareFields lines in a rounded, translucent box at the bottom-left of the
     * bitmap. The bitmap must be mutable, because drawing into an immutable one through a Canvas
     * throws; null is ignored.
     */
    public final void drawLabelsOnBitmap(Bitmap bitmap) {

        if (bitmap == null) {
            return;
        }

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true); // Enable anti-aliasing
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(20);
        paint.setTextAlign(Paint.Align.CENTER);

        int leftPos = 5, topPos, rightPos, bottomPos, maxTextWidth = 5, height = 6, textWidth;

        for (int i = 0; i < shareFields.length; i++) {
            Rect textBounds = new Rect();
            paint.getTextBounds(shareFields[i], 0, shareFields[i].length(), textBounds);
            textWidth = textBounds.width();
            maxTextWidth = Math.max(maxTextWidth, textWidth);
            height += textBounds.height() + 6;
        }

        // The box widens by 10 px of padding and ends 5 px above the bottom edge. With a widest
        // line of 100 px it runs from x 5 to 115, and a 400 px bitmap with height 111 puts it
        // between y 284 and 395.
        maxTextWidth += 10;
        rightPos = leftPos + maxTextWidth;
        topPos = bitmap.getHeight() - height - 5;
        bottomPos = bitmap.getHeight() - 5;

        // The box is filled with translucent black first, then outlined in translucent white with
        // the same rounded rectangle.
        paint.setColor(0x88000000);
        RectF rect = new RectF(leftPos, topPos, rightPos, bottomPos);

        canvas.drawRoundRect(rect, 10, 10, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(0xAAFFFFFF);

        canvas.drawRoundRect(rect, 10, 10, paint);

        int yPos = topPos + 6;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        for (int i = 0; i < shareFields.length; i++) {
            // Calculate the height of the text
            Rect bounds = new Rect();
            paint.getTextBounds(shareFields[i], 0, shareFields[i].length(), bounds);
            int textHeight = bounds.height();
            // Text is centered at maxTextWidth / 2 + 5, the middle of the box, 60 for a 110 px
            // box. Each baseline sits one text height below yPos, which then moves down by that
            // height plus 6.
            canvas.drawText(shareFields[i], maxTextWidth / 2 + 5, yPos + textHeight, paint);
            yPos += textHeight + 6;
        }
    }

    /**
     * Asks before deleting the current record; the title, when non-empty, is shown in parentheses.
     * Yes sends the delete action for the mode, and a successful reply closes the screen through
     * loadInfo.
     */
    public final void confirmDelete(final String title) {

        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(getString(R.string.Delete) + " ? ");
        dlg.setCancelable(true);
        if (title.length() > 0) {
            dlg.setMessage("( " + title + " )");
        }

        dlg.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList params;
                switch (infoMode) {
                    case 200 -> {
                        params = RequestHelper.newParamList(apiClient);
                        params.add(new BasicNameValuePair("breeder", breederCode));
                        apiClient.new ServerRequestTask(params, "delBreeder").execute();
                    }
                    case 201 -> {
                        params = RequestHelper.newParamList(apiClient);
                        params.add(new BasicNameValuePair("tag", birdTag));
                        apiClient.new ServerRequestTask(params, "delBird").execute();
                    }
                    case 204 -> {
                        params = RequestHelper.newParamList(apiClient);
                        params.add(new BasicNameValuePair("chCode", champCode));
                        apiClient.new ServerRequestTask(params, "delChamp").execute();
                    }
                    case 205 -> {
                        params = RequestHelper.newParamList(apiClient);
                        params.add(new BasicNameValuePair("rec_id", recId));
                        apiClient.new ServerRequestTask(params, "delEggs").execute();
                    }
                    case 206, 207, 208, 209 -> {
                        params = RequestHelper.newParamList(apiClient);
                        params.add(new BasicNameValuePair("rec_id", msgId));
                        apiClient.new ServerRequestTask(params, "delMsg").execute();
                    }
                }
            }
        });

        dlg.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        Dialog alert = dlg.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * The mode is sent both as TAG-MODE and as the request code, so onActivityResult sees the same
     * number (101 to 106) and knows which tag to set.
     */
    public final void openTagPicker(int mode, final String tag) {
        Intent mIntent = new Intent(getBaseContext(), Pick_Tag.class);
        mIntent.putExtra("TAG-MODE", mode);
        mIntent.putExtra("TAG", tag);
        startActivityForResult(mIntent, mode);
    }

    /**
     * Reads the picked picture and uploads it for the current bird into slot 1, 2 or 3 with
     * encoding argument 600; nothing is sent when no bitmap could be read.
     */
    public final void uploadImageFromIntent(Intent data, int position) {
        Bitmap bmp = AppUtils.bitmapFromResult(this, data);
        if (bmp != null) {
            String imgData = AppUtils.encodeBitmap(bmp, 600);
            apiClient.uploadBirdImage(position, birdTag, imgData);
        }
    }

}
