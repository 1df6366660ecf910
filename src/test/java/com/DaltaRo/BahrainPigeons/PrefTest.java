/*
 * Checks the Pref screen opened from Main's Settings item: each choice row stores its preference
 * and shows it in its summary, the language switch changes layout direction, the MT options appear
 * only when a marker folder exists, and Reset restores the defaults. choose taps a row through
 * PickersTest.tap, so the 300 ms tap guard lapses first, and then picks a dialog entry by index.
 * The About screen's change log layout is checked as well.
 */
package com.DaltaRo.BahrainPigeons;

import static com.DaltaRo.BahrainPigeons.PickersTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class PrefTest extends AppTestBase {

  /**
   * The Settings item hands Pref the same Intent Main would start it with.
   */
  Pref openFromMain() {
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    main.onOptionsItemSelected(new RoboMenuItem(R.id.Settings));
    return PickersTest.open(Pref.class, shadowOf(main).getNextStartedActivity());
  }

  /** Taps a setting's row and picks an entry in its choice dialog. */
  static void choose(Pref pref, int rowId, int index) {
    tap(pref.findViewById(rowId));
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
  }

  @Test
  public void eachChoiceStoredAndShownInItsSummary() {
    Pref pref = openFromMain();
    // Pref is itself a Context, so its own preferences are read back directly.
    Context c = pref;
    assertEquals("Normal", pref.screenSizeText.getText().toString());
    // Entry 0 of the screen-size row turns FullScreen on.
    choose(pref, R.id.item_ScreenSize_ll, 0);
    choose(pref, R.id.item_FontType_ll, 2);
    choose(pref, R.id.item_DateFormat_ll, 1);
    choose(pref, R.id.item_TimeFormat_ll, 1);
    choose(pref, R.id.item_ConfirmExit_ll, 1);
    // The network options sit on a second tab, which must be shown before its rows can be tapped.
    tap(pref.networkTabButton);
    assertEquals(android.view.View.VISIBLE, pref.networkTabLayout.getVisibility());
    choose(pref, R.id.item_ShowNetState_ll, 1);
    choose(pref, R.id.item_ShowServerErrors_ll, 1);
    choose(pref, R.id.item_ConnectionTimeout_ll, 3);
    // Entry 10 maps to 15 seconds and entry 3 to 8 seconds, as the stored ints and summaries below
    // show: the stored value is the index, not the seconds.
    choose(pref, R.id.item_ResponseTimeout_ll, 10);

    assertTrue(AppUtils.getBooleanPref(c, "FullScreen", false));
    assertEquals(2, AppUtils.getIntPref(c, "FontType", 0));
    assertEquals(1, AppUtils.getIntPref(c, "DateFormat", 0));
    assertEquals(1, AppUtils.getIntPref(c, "TimeFormat", 0));
    assertTrue(AppUtils.getBooleanPref(c, "ConfirmExit", false));
    assertFalse(AppUtils.getBooleanPref(c, "ShowNetState", true));
    assertFalse(AppUtils.getBooleanPref(c, "ShowServerErrors", true));
    assertEquals(3, AppUtils.getIntPref(c, "ConnectionTimeout", 0));
    assertEquals(10, AppUtils.getIntPref(c, "ResponseTimeout", 0));
    // Each pair holds the expected summary and the text actually shown.
    String[][] shown = {{"Full screen", text(pref.screenSizeText)}, {"Monospace", text(pref.fontTypeText)},
      {"DD-MM-YYYY", text(pref.dateFormatText)}, {"12 hours (AM/PM)", text(pref.timeFormatText)},
      {pref.getString(R.string.Yes), text(pref.confirmExitText)}, {"Hide", text(pref.showNetStateText)},
      {"Hide", text(pref.showServerErrorsText)}, {"8 seconds", text(pref.connectionTimeoutText)},
      {"15 seconds", text(pref.responseTimeoutText)}};
    for (String[] s : shown) assertEquals(s[0], s[1]);

    // Back hands RESULT_OK to Main, which rebuilds itself with the new settings
    pref.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals(Activity.RESULT_OK, shadowOf(pref).getResultCode());
  }

  static String text(TextView v) { return v.getText().toString(); }

  @Test
  public void languageSwitch() {
    Pref pref = openFromMain();
    // An unset Language shows as System default.
    assertEquals("System default", text(pref.languageText));
    tap(pref.findViewById(R.id.item_Language_ll));
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    // Entry 1 stores the code ar, after which the layout direction is right to left.
    assertEquals("ar", AppUtils.getPref(pref, "Language", ""));
    assertEquals("Arabic", text(pref.languageText));
    assertTrue(AppUtils.isRtl());
    tap(pref.findViewById(R.id.item_Language_ll));
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    // Entry 0 shows English and restores left-to-right.
    assertEquals("English", text(pref.languageText));
    assertFalse(AppUtils.isRtl());
  }

  @Test
  public void mtOptionsOnlyInMtMode() {
    Pref pref = openFromMain();
    assertEquals(android.view.View.GONE, pref.mtOptionsLayout.getVisibility());

    // The folder is created in external storage so that a newly opened Pref shows the MT options.
    assertTrue(new File(Environment.getExternalStorageDirectory(), "AppData/BahrainPigeons-Sign").mkdirs());
    // The screen is reopened because the folder is checked when Pref is built.
    pref = openFromMain();
    assertEquals(android.view.View.VISIBLE, pref.mtOptionsLayout.getVisibility());
    pref.showLogCheckBox.performClick();
    pref.showRecTextCheckBox.performClick();
    pref.suppressTstCheckBox.performClick();
    pref.stayAfterLoginCheckBox.performClick();
    assertTrue(AppUtils.getBooleanPref(pref, "ShowLog", false));
    assertTrue(AppUtils.getBooleanPref(pref, "ShowRecText", false));
    assertTrue(AppUtils.getBooleanPref(pref, "SuppTst", false));
    assertTrue(AppUtils.getBooleanPref(pref, "StayAfterLogin", false));
    // Without the log its record options go too
    pref.showLogCheckBox.performClick();
    // Turning ShowLog off also unchecks and stores off ShowRecText.
    assertFalse(pref.showRecTextCheckBox.isChecked());
    assertFalse(AppUtils.getBooleanPref(pref, "ShowRecText", true));
    // A new Pref still shows SuppTst checked, so it was stored and not just toggled on screen.
    assertTrue(Robolectric.buildActivity(Pref.class).setup().get().suppressTstCheckBox.isChecked());
  }

  @Test
  public void resetSettings() {
    Pref pref = openFromMain();
    choose(pref, R.id.item_FontType_ll, 1);
    assertEquals("Serif", text(pref.fontTypeText));
    pref.onOptionsItemSelected(new RoboMenuItem(R.id.ResetSettings));
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    // The confirmation dialog must be accepted before anything is reset.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling runs the reset that the button posts.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertEquals(0, AppUtils.getIntPref(pref, "FontType", 0));
    assertEquals("Default", text(pref.fontTypeText));
  }

  @Test
  public void aboutShowsTheChangeLog() {
    About about = Robolectric.buildActivity(About.class).setup().get();
    LinearLayout log = about.findViewById(R.id.ChangeLog_ll);
    String[] entries = about.getResources().getStringArray(R.array.About_ChangeLog_List);
    // Entries are separated by one view each, so n entries give 2n - 1 children, with the texts at
    // even indexes.
    assertEquals(entries.length * 2 - 1, log.getChildCount());
    for (int i = 0; i < entries.length; i++) assertEquals(entries[i], text((TextView) log.getChildAt(i * 2)));
  }
}
