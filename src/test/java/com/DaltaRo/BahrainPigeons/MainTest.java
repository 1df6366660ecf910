/*
 * Drives the Main activity under Robolectric through the signed-out start, the home panel after
 * sign-in, the app-version gate, the name and year filters and the menu paths that open other
 * screens. signedInMain stores an account, builds Main and waits on its dataLoaded flag before any
 * test reads the home views. Each test reads the next started Intent from the activity shadow to
 * check the extras Main passes on. Tests that refresh clear dataLoaded first so that the wait
 * blocks until the reload ends.
 */
package com.DaltaRo.BahrainPigeons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTestBase {
  /**
   * The account is stored before the activity is built because Main reads it during setup, and
   * waiting on dataLoaded keeps later asserts from racing the first load.
   */
  static Main signedInMain() {
    storeAccount("admin001", "admin123");
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    await(() -> main.dataLoaded);
    return main;
  }

  @Test
  public void startsSignedOut() {
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    // With no stored account Main settles in screen mode 2 with the signed-out layout showing.
    assertEquals(2, main.screenMode);
    assertEquals(View.VISIBLE, main.signedOutLayout.getVisibility());
    main.findViewById(R.id.NewUser_btn).performClick();
    // The -1 default makes the assert fail if the START_PAGE extra is missing.
    assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("START_PAGE", -1));
  }

  @Test
  public void homePanelFilledAfterSignIn() {
    storeAccount("admin001", "admin123");
    // Adding tags 1 to 40 reports one row written, so the home panel should later show 40 as the
    // total.
    assertEquals("1", act("addTagsList", "breeder", "admin001", "tagFrom", "1", "tagTo", "40",
        "tagCountry", "BHR", "tagBreed", "0", "tagYear", "24").optString("rows"));
    Main main = signedInMain();
    assertEquals(0, main.screenMode);
    assertEquals("Administrator", main.userNameTv.getText().toString());
    assertEquals("40", main.totalTagsTv.getText().toString());
    assertEquals(View.VISIBLE, main.homeLayout.getVisibility());
  }

  @Test
  public void updateNeededWhenAppBelowMinimum() {
    storeAccount("admin001", "admin123");
    // Raising the minimum to 99 puts the running build below it, so Main turns to mode 1, shows
    // the update message and hides home.
    act("setMinAppVerCode", "minAppVerCode", "99");
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    await(() -> main.screenMode == 1);
    assertEquals(main.getString(R.string.Error_UpdateApp), main.messageTv.getText().toString());
    assertEquals(View.GONE, main.homeLayout.getVisibility());
  }

  @Test
  public void nameFilterWarnsBelowThreeLetters() {
    Main main = signedInMain();
    // On the first pass the two-letter name only raises a toast, and on the second the
    // three-letter name starts the list, so exactly one Intent is queued.
    for (String name : new String[]{"ab", "abc"}) {
      main.onOptionsItemSelected(new RoboMenuItem(R.id.FindName));
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      ((EditText) shadowOf(dialog).getView()).setText(name);
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      // Idling runs the dialog's posted click work before the next pass opens a new dialog.
      shadowOf(Looper.getMainLooper()).idle();
    }
    Intent list = shadowOf(main).getNextStartedActivity();
    assertEquals(main.getString(R.string.NameIsShort), ShadowToast.getTextOfLatestToast());
    assertEquals(314, list.getIntExtra("LIST_TYPE", 0));
    assertEquals("abc", list.getStringExtra("FILTER"));
    assertNull(shadowOf(main).getNextStartedActivity());
  }

  @Test
  public void yearPickerFiltersBirds() {
    Main main = signedInMain();
    main.yearTagText.performClick();
    // Item 1 must be last year, e.g. 2023 when the clock reads 2024, as the next line computes.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
    assertEquals(year, main.yearTagText.getText().toString());
    Intent list = shadowOf(main).getNextStartedActivity();
    assertEquals(305, list.getIntExtra("LIST_TYPE", 0));
    // The filter is the two-digit year: "2023".substring(2) gives "23".
    assertEquals(year.substring(2), list.getStringExtra("FILTER"));
  }

  @Test
  public void addNewBirdOpensItsInfo() {
    Main main = signedInMain();
    assertEquals("0", main.ratingCountTv.getText().toString());
    main.onOptionsItemSelected(new RoboMenuItem(R.id.AddNewBird));
    Intent pick = shadowOf(main).getNextStartedActivity();
    assertEquals(100, pick.getIntExtra("TAG-MODE", 0));
    // Returning SEL_TEXT as the picker's result makes Main add the bird and then open its info in
    // mode 201.
    shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("SEL_TEXT", "0001BHR024"));
    // peek leaves the Intent queued so that the next line can take it.
    await(() -> shadowOf(main).peekNextStartedActivity() != null);
    Intent info = shadowOf(main).getNextStartedActivity();
    assertEquals(201, info.getIntExtra("INFO_MODE", 0));
    assertEquals("0001BHR024", info.getStringExtra("BIRD_TAG"));
    // Clearing the flag makes the wait below block until Refresh has reloaded, when the rating
    // count reads 1.
    main.dataLoaded = false;
    main.onOptionsItemSelected(new RoboMenuItem(R.id.Refresh));
    await(() -> main.dataLoaded);
    assertEquals("1", main.ratingCountTv.getText().toString());
  }

  @Test
  public void birdNotFoundClosesItsScreenAndKeepsTheSignIn() {
    Main main = signedInMain();
    main.onOptionsItemSelected(new RoboMenuItem(R.id.FindBird));
    // This tag was never added, so the info screen should report it missing.
    shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SEL_TEXT", "0009BHR024"));
    // The sticky connectivity broadcast starts the info screen's first request, so it is sent
    // before that screen is built.
    RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    ShowInfo info = Robolectric.buildActivity(ShowInfo.class, shadowOf(main).getNextStartedActivity()).setup().get();
    await(info::isFinishing);
    assertEquals(main.getString(R.string.Error_BirdNotFound), ShadowToast.getTextOfLatestToast());
    main.dataLoaded = false;
    main.onOptionsItemSelected(new RoboMenuItem(R.id.Refresh));
    await(() -> main.dataLoaded);
    // Home still shows after the refresh, so the failed lookup left the user signed in.
    assertEquals(View.VISIBLE, main.homeLayout.getVisibility());
  }
}
