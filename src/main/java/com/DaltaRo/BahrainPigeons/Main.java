/*
 * Runs the start screen: onResume calls fetchHome, which shows the signed-out panel when no
 * password is stored and otherwise requests getMainStat. setScreenMode switches the home panel,
 * the signed-out panel, the message text and the menu groups together. The many TextView fields
 * are bound once in onCreate so the reply handling can fill them. Menu items open List through
 * applyFilter with a list type and FILTER, open Pick_Tag through pickTag, or launch the info,
 * settings and message screens. onActivityResult sends each picked tag, by request code, to a
 * list, an info screen, a family view or an addNewBird request.
 */
package com.DaltaRo.BahrainPigeons;

import app.ui.InputSpaceFilter;
import app.ui.MainFilterDialogListener;
import app.ui.RequestHelper;
import app.ui.YearPickerListener;

import com.DaltaRo.BahrainPigeons.AppUtils.ChampInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.message.BasicNameValuePair;

/**
 * Start screen. screenMode 0 shows the home panel that the "mainStat" reply fills, 1 says that the
 * app must be updated, 2 (signed out) offers sign in and registration. The menu leads to every
 * other screen.
 */
public class Main extends Activity {

  public PigeonServerClient serverClient;
  /**
   * Starts empty; champCode needs at least one entry, and the championship menu group only shows
   * when there is one.
   */
  public ArrayList<ChampInfo> champList = new ArrayList<ChampInfo>();
  /**
   * screenMode 0 is home, 1 update required, 2 signed out; the role levels are added together in
   * onPrepareOptionsMenu.
   */
  public int sup, adm, chAdm, chMem, screenMode = 0;
  /**
   * serverMessage is shown in messageTv in every mode except 0.
   */
  public String currentUser = "", serverMessage = "";
  public boolean hasEmail, dataLoaded;
  public TextView userTitleTv, nestBadgeTv, ratingTotalTv, champCountTv, pendingOtherTv, pendingEggsTv,
    pendingBirdsTv, pendingChicksTv, pendingTotalTv, breederNameBadgeTv, suspendedBadgeTv, userNameTv,
    addressTv, phoneTv, emailTv, cityTv, nestCountTv, ratingCountTv, scoreBTv, firstNameTv, lastNameTv,
    codeTv, passwordTv, tagFromTv, tagToTv, totalTagsTv, suspendedCountTv, breederNameTv, expiryTv,
    yearTagText, messageTv;
  public LinearLayout expiryLayout, homeLayout, signedOutLayout;

  /**
   * Resets text, compound drawables and highlight, so a reused view keeps nothing from an earlier
   * reply.
   */
  public static void clearField(TextView view) {
    view.setText("");
    view.setCompoundDrawables(null, null, null, null);
    setHighlighted(view, false);
  }

  public static void setHighlighted(TextView view, boolean highlighted) {
    // Highlighted views get a fixed translucent background; all others become transparent.
    view.setBackgroundColor(highlighted ? 0x66FF8800 : Color.TRANSPARENT);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, as Android requires.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    AppUtils.initActivity(this, null, 0, false);
    setContentView(R.layout.main);
    serverClient = new PigeonServerClient(this);
    AppUtils.initLayout(this);

    userTitleTv = findViewById(R.id.userTitle_tv);
    nestBadgeTv = findViewById(R.id.nestBadge_tv);
    ratingTotalTv = findViewById(R.id.ratingTotal_tv);
    champCountTv = findViewById(R.id.champCount_tv);
    pendingOtherTv = findViewById(R.id.pendingOther_tv);
    pendingEggsTv = findViewById(R.id.pendingEggs_tv);
    pendingBirdsTv = findViewById(R.id.pendingBirds_tv);
    pendingChicksTv = findViewById(R.id.pendingChicks_tv);
    pendingTotalTv = findViewById(R.id.pendingTotal_tv);
    breederNameBadgeTv = findViewById(R.id.breederNameBadge_tv);
    suspendedBadgeTv = findViewById(R.id.suspendedBadge_tv);
    userNameTv = findViewById(R.id.userName_tv);
    addressTv = findViewById(R.id.address_tv);
    phoneTv = findViewById(R.id.phone_tv);
    emailTv = findViewById(R.id.email_tv);
    cityTv = findViewById(R.id.city_tv);
    nestCountTv = findViewById(R.id.nestCount_tv);
    ratingCountTv = findViewById(R.id.ratingCount_tv);
    scoreBTv = findViewById(R.id.scoreB_tv);
    firstNameTv = findViewById(R.id.firstName_tv);
    lastNameTv = findViewById(R.id.lastName_tv);
    codeTv = findViewById(R.id.code_tv);
    passwordTv = findViewById(R.id.password_tv);
    tagFromTv = findViewById(R.id.tagFrom_tv);
    tagToTv = findViewById(R.id.tagTo_tv);
    totalTagsTv = findViewById(R.id.totalTags_tv);
    suspendedCountTv = findViewById(R.id.suspendedCount_tv);
    breederNameTv = findViewById(R.id.breederName_tv);
    expiryLayout = findViewById(R.id.expiry_ll);
    expiryTv = findViewById(R.id.expiry_tv);
    yearTagText = findViewById(R.id.yearTag_tv);
    messageTv = findViewById(R.id.mainMessage_tv);
    homeLayout = findViewById(R.id.home_ll);
    signedOutLayout = findViewById(R.id.signedOut_ll);

    // Taken from the customTagYear preference, with defaultYear as the fallback; the Birds menu
    // item later takes two characters from this text.
    yearTagText.setText(AppUtils.getPref(this, "customTagYear", AppUtils.defaultYear()));
  }

  @Override
  public void onResume() {
    super.onResume();
    serverClient.registerErrorReceiver();
    // Runs on every resume, so returning from any child screen refreshes the home data.
    fetchHome();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Unregisters the receiver set up in onResume; keep the two calls paired.
    serverClient.context.unregisterReceiver(serverClient.errorBanner.connectivityReceiver);
  }

  /** Asks for the home record when an account is signed in; without one the screen is signed out. */
  public final void fetchHome() {
    // An empty stored password means no account: the screen switches to signed out and no request
    // is sent.
    if (AppUtils.getPassword(this).length() == 0) {
      setScreenMode(2);
      return;
    }
    // Only the signed-out mode is left here; mode 1 stays as it is when fetching again.
    if (screenMode == 2) setScreenMode(0);
    serverClient.new ServerRequestTask(RequestHelper.newParamList(serverClient), "getMainStat").execute();
  }

  public final void setScreenMode(int mode) {
    screenMode = mode;
    homeLayout.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
    signedOutLayout.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
    // The home mode clears the message, and other modes show the last serverMessage.
    messageTv.setText(mode == 0 ? "" : serverMessage);
    // Makes Android call onPrepareOptionsMenu again so the groups follow the new mode.
    invalidateOptionsMenu();
  }

  /** Opens List with listType and its FILTER; the request code is the list type. */
  public final void applyFilter(int listType, String value) {
    Intent intent = screen(List.class, "LIST_TYPE", listType);
    intent.putExtra("FILTER", value);
    // The request code is the list type.
    startActivityForResult(intent, listType);
  }

  public final Intent screen(Class<?> activity, String key, int value) {
    Intent intent = new Intent(this, activity);
    intent.putExtra(key, value);
    return intent;
  }

  /** Opens Pick_Tag in tagMode; the picked tag comes back to onActivityResult under the same code. */
  public final void pickTag(int tagMode) {
    Intent intent = screen(Pick_Tag.class, "TAG-MODE", tagMode);
    intent.putExtra("TAG", "");
    // The request code is the tag mode; for example FindParent passes 111, and its result opens
    // list 313 for that tag.
    startActivityForResult(intent, tagMode);
  }

  public final void showYearPicker() {
    int year = Calendar.getInstance().get(Calendar.YEAR);
    // Index 0 is the current year and index 19 is nineteen years earlier; the checked index comes
    // from LastTagFilterYear, with 0 as the default.
    String[] years = new String[20];
    for (int i = 0; i < years.length; i++) years[i] = String.valueOf(year - i);
    new AlertDialog.Builder(this).setTitle(R.string.Year)
      .setSingleChoiceItems(years, AppUtils.getIntPref(this, "LastTagFilterYear", 0), new YearPickerListener(this, years)).show();
  }

  public final void showNameFilter() {
    EditText input = new EditText(this);
    input.setSingleLine();
    input.setImeOptions(EditorInfo.IME_ACTION_DONE);
    input.setFilters(new InputFilter[]{new InputSpaceFilter()});
    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.Name).setView(input)
      .setPositiveButton(R.string.OK, new MainFilterDialogListener(this, input))
      .setNegativeButton(R.string.Cancel, new ClearTextDialogClickListener(input)).create();
    // The dialog is created but not yet shown so the Done-key listener can refer to it.
    input.setOnEditorActionListener(new EditorSubmitListener(dialog));
    dialog.show();
  }

  /** The championship that 311 and 312 list: the first open one, else the first. */
  public final String champCode() {
    // Returns the name of the first entry whose chOpen is above zero, and that name becomes the
    // list's FILTER.
    for (ChampInfo champ : champList) if (AppUtils.toInt(champ.chOpen) > 0) return champ.name;
    // get(0) throws on an empty list; the championship items that call this are only visible while
    // champList has entries.
    return champList.get(0).name;
  }

  public void onClickHandler(View view) {
    switch (view.getId()) {
      // START_PAGE 0 opens sign in and 1 registration; the menu also uses 2 for changing the
      // password.
      case R.id.SignIn_btn -> startActivity(screen(Login.class, "START_PAGE", 0));
      case R.id.NewUser_btn -> startActivity(screen(Login.class, "START_PAGE", 1));
      case R.id.yearTag_tv -> showYearPicker();
      case R.id.ClearLog_btn -> serverClient.clearDebugOutput();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode != RESULT_OK) return;
    // The tag is read before the switch, for every request code.
    String tag = AppUtils.getResultTag(data);
    switch (requestCode) {
      // Returning from settings recreates the screen so the new preferences take effect.
      case Pref.defaultRequestCode -> recreate();
      case 100 -> {
        ArrayList params = RequestHelper.newParamList(serverClient);
        params.add(new BasicNameValuePair("tag", tag));
        serverClient.new ServerRequestTask(params, "addNewBird", 2).execute();
      }
      // Code 107 opens the tags list filtered to the picked tag.
      case 107 -> applyFilter(307, tag);
      case 109 -> {
        Intent intent = screen(ShowInfo.class, "INFO_MODE", 201);
        intent.putExtra("BIRD_TAG", tag);
        // Opens the bird's info screen in mode 201 under the same request code.
        startActivityForResult(intent, 201);
      }
      case 110 -> startActivity(new Intent(this, ShowFamily.class).putExtra("BIRD_TAG", tag));
      case 111 -> applyFilter(313, tag);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is held only when ConfirmExit is set; returning true consumes the key until the dialog
    // is answered.
    if (keyCode == KeyEvent.KEYCODE_BACK && AppUtils.getBooleanPref(this, "ConfirmExit", false)) {
      new AlertDialog.Builder(this).setTitle(R.string.ConfirmExit)
        .setPositiveButton(R.string.Yes, (dialog, which) -> finish())
        .setNegativeButton(R.string.No, new MainNoOpListener()).show();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    AppUtils.inflateMenu(this, menu, R.menu.action_bar_main);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // In mode 1 none of these groups is visible.
    menu.setGroupVisible(R.id.SignedOut_grp, screenMode == 2);
    menu.setGroupVisible(R.id.Home_grp, screenMode == 0);
    menu.setGroupVisible(R.id.Champ_grp, screenMode == 0 && champList.size() > 0);
    // Admin items need sup or adm, while the sup group needs sup alone.
    menu.setGroupVisible(R.id.Admin_grp, screenMode == 0 && sup + adm > 0);
    menu.setGroupVisible(R.id.Sup_grp, screenMode == 0 && sup > 0);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.Refresh -> fetchHome();
      case R.id.SignIn -> startActivity(screen(Login.class, "START_PAGE", 0));
      case R.id.AddNewUser -> startActivity(screen(Login.class, "START_PAGE", 1));
      case R.id.ChangePass -> startActivity(screen(Login.class, "START_PAGE", 2));
      case R.id.Breeders -> applyFilter(301, "");
      // Characters 2 and 3 of the year, so "2023" gives the filter "23"; the text needs at least
      // four characters or substring throws.
      case R.id.Birds -> applyFilter(305, yearTagText.getText().toString().substring(2, 4));
      case R.id.Tags -> applyFilter(307, "");
      case R.id.Championships -> applyFilter(310, "");
      case R.id.ChampBirds -> applyFilter(311, champCode());
      case R.id.ChampResults -> applyFilter(312, champCode());
      case R.id.Eggs -> applyFilter(315, "");
      case R.id.AdmMsg -> applyFilter(327, "");
      case R.id.MyMsg -> applyFilter(328, "");
      case R.id.Requests -> applyFilter(329, "");
      case R.id.News -> applyFilter(330, "");
      case R.id.FindName -> showNameFilter();
      case R.id.FindBird -> pickTag(109);
      case R.id.FindTag -> pickTag(107);
      case R.id.FindParent -> pickTag(111);
      case R.id.Family -> pickTag(110);
      case R.id.AddNewBird -> pickTag(100);
      case R.id.NewMsg -> {
        // Administrators write to all breeders (category 1), the others send a request (3).
        int category = sup + adm > 0 ? 1 : 3;
        Intent intent = screen(Pick_Msg.class, "MSG-CAT", category);
        intent.putExtra("MSG-ID", "");
        intent.putExtra("USER-TO", "");
        intent.putExtra("MSG-TEXT", "");
        // 326 plus the category gives 327 or 329, the list types of those message categories.
        startActivityForResult(intent, 326 + category);
      }
      case R.id.Summary -> startActivity(screen(ShowInfo.class, "INFO_MODE", 203));
      case R.id.Database -> startActivity(screen(ShowInfo.class, "INFO_MODE", 210));
      case R.id.ServerConfig -> startActivity(screen(ShowInfo.class, "INFO_MODE", 211));
      case R.id.TablesInfo -> startActivity(screen(ShowInfo.class, "INFO_MODE", 212));
      case R.id.ColorCodes -> startActivity(screen(ShowInfo.class, "INFO_MODE", 213));
      case R.id.CheckServer -> startActivity(new Intent(this, CheckServer.class));
      case R.id.Settings -> startActivityForResult(new Intent(this, Pref.class), Pref.defaultRequestCode);
      case R.id.About -> startActivity(new Intent(this, About.class));
      // Unhandled items return false so the framework can process them.
      default -> { return false; }
    }
    return true;
  }
}
