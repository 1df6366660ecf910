/*
 * Exercises the tag, tag-range, item and message pickers by opening each with the Intent a caller
 * would send, driving its inputs and dialogs, and then reading the result code and SEL_TEXT extra
 * that it sets. The tap, selText and open helpers are also used by other test classes. Several
 * tests reopen a picker to check that it restores the last accepted value, so the order of steps
 * inside a test matters. YY is fixed once, at class load, from the current date and is compared
 * against the default year fields.
 */
package com.DaltaRo.BahrainPigeons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PickersTest extends AppTestBase {

  /**
   * This is the two-digit current year, e.g. "24", and the ENGLISH locale keeps the digits ASCII
   * whatever the device locale is.
   */
  static final String YY = new SimpleDateFormat("yy", Locale.ENGLISH).format(new Date());

  /** A tap, after the 300 ms in which the screens ignore a second tap. */
  static void tap(View v) {
    // Advancing the looper clock by 400 ms moves past the 300 ms window, so back-to-back taps in
    // one test are not dropped.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    v.performClick();
  }

  static String selText(Activity a) {
    return shadowOf(a).getResultIntent().getStringExtra("SEL_TEXT");
  }

  static <T extends Activity> T open(Class<T> screen, Intent intent) {
    // setClass points a caller's Intent at this screen, so an Intent taken from another activity's
    // shadow can be reused, and setup runs create, start and resume.
    return Robolectric.buildActivity(screen, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
  }

  @Test
  public void tagFromMainAddsNewBirdAndIsRemembered() {
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    // Mode 100 is what Main sends for a new bird, and in that mode the Delete button stays hidden.
    main.pickTag(100);
    Pick_Tag pick = open(Pick_Tag.class, shadowOf(main).getNextStartedActivity());
    // A fresh picker shows number 0000, country BHN, type J and the current year.
    assertEquals("0000 BHN J" + YY, pick.finalTagView.getText().toString());
    assertEquals(View.GONE, pick.findViewById(R.id.Delete_btn).getVisibility());

    pick.tagNumInput.setText("12");
    tap(pick.countryButton);
    // Country item 2 and type item 1 give the UAE and B in the preview below.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
    tap(pick.pigeonTypeButton);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    pick.tagYearInput.setText("23");
    // The preview pads the number to four digits, so 12 becomes 0012, and spaces the parts apart.
    assertEquals("0012 UAE B23", pick.finalTagView.getText().toString());
    tap(pick.findViewById(R.id.OK_btn));
    assertTrue(pick.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
    // The returned tag drops the spaces: 4 digits, 3 letters, 1 letter and 2 digits make 10
    // characters.
    assertEquals("0012UAEB23", selText(pick));

    // The next pick starts from the last tag
    Pick_Tag again = open(Pick_Tag.class, new Intent().putExtra("TAG-MODE", 109).putExtra("TAG", ""));
    assertEquals("0012 UAE B23", again.finalTagView.getText().toString());
  }

  @Test
  public void tagNumberYearAndLengthChecksKeepTheScreenOpen() {
    Pick_Tag pick = open(Pick_Tag.class, new Intent().putExtra("TAG-MODE", 110).putExtra("TAG", "0005BHNJ20"));
    View ok = pick.findViewById(R.id.OK_btn);
    // Number 0 is refused: the screen stays open and only the number field is cleared.
    pick.tagNumInput.setText("0");
    tap(ok);
    assertFalse(pick.isFinishing());
    assertEquals("", pick.tagNumInput.getText().toString());

    pick.tagNumInput.setText("5");
    // Year 00 is refused in the same way, and this time only the year is cleared.
    pick.tagYearInput.setText("00");
    tap(ok);
    assertFalse(pick.isFinishing());
    assertEquals("", pick.tagYearInput.getText().toString());

    // A number with a space makes a 9-character tag
    pick.tagNumInput.setText(" 12");
    pick.tagYearInput.setText("20");
    tap(ok);
    assertFalse(pick.isFinishing());
    // A failed length check clears both fields, unlike the single-field checks above.
    assertEquals("", pick.tagNumInput.getText().toString());
    assertEquals("", pick.tagYearInput.getText().toString());
  }

  @Test
  public void tagDeleteReturnsEmptyTag() {
    // Mode 101 shows Delete, and deleting returns OK with an empty SEL_TEXT, which the caller can
    // take as a cleared tag.
    Pick_Tag pick = open(Pick_Tag.class, new Intent().putExtra("TAG-MODE", 101).putExtra("TAG", "0005BHNJ20"));
    tap(pick.findViewById(R.id.Delete_btn));
    assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
    assertEquals("", selText(pick));
  }

  @Test
  public void tagsRangeRulesAndGoKey() {
    // An empty Intent gives the defaults: country BHN and the current two-digit year.
    Pick_Tags_List pick = open(Pick_Tags_List.class, new Intent());
    assertEquals("BHN", pick.countryButton.getText().toString());
    assertEquals(YY, pick.yearInput.getText().toString());
    pick.fromInput.setText("");
    pick.toInput.setText("20");
    tap(pick.okButton);
    // An empty From field takes the focus back instead of finishing.
    assertTrue(pick.fromInput.hasFocus());
    pick.fromInput.setText("0");
    tap(pick.okButton);
    // From 0 is refused and cleared.
    assertEquals("", pick.fromInput.getText().toString());
    pick.fromInput.setText("30");
    tap(pick.okButton);
    // From 30 above To 20 clears both bounds and keeps the screen open.
    assertEquals("", pick.fromInput.getText().toString());
    assertEquals("", pick.toInput.getText().toString());
    assertFalse(pick.isFinishing());

    pick.fromInput.setText("7");
    pick.toInput.setText("7");
    pick.yearInput.setText("5");
    tap(pick.pigeonTypeButton);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    // The 300 ms guard must lapse, or the Go key below would be ignored.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    // The Go key on the year field submits just as the OK button does.
    pick.yearInput.onEditorAction(EditorInfo.IME_ACTION_GO);
    assertTrue(pick.isFinishing());
    // Both bounds are padded to four digits, then three spaces, then country, type and year joined
    // by hyphens with 5 padded to 05: 4+4+4+3+8 makes 23 characters.
    assertEquals("0007 .. 0007   BHN-A-05", selText(pick));
    assertEquals(23, selText(pick).length());

    // The last range comes back next time
    Pick_Tags_List again = open(Pick_Tags_List.class, new Intent());
    // From comes back as it was typed, 7, not padded.
    assertEquals("7", again.fromInput.getText().toString());
    assertEquals("A", again.pigeonTypeButton.getText().toString());
  }

  @Test
  public void itemListSortedFilteredAndPicked() {
    String[] colors = AppUtils.colorNames(false);
    // THEME 113 gives the Color title.
    Pick_Item pick = open(Pick_Item.class, new Intent().putExtra("ARRAY", colors).putExtra("THEME", 113));
    assertEquals(pick.getString(R.string.Color), pick.titleLabel.getText().toString());
    assertEquals("Ash Red", pick.itemsList.getItemAtPosition(0));
    assertEquals("Yellow", pick.itemsList.getItemAtPosition(colors.length - 1));

    pick.typedLetterField.setText("re");
    // The adapter filter applies its result later, so the test waits for the count to drop before
    // asserting.
    await(() -> pick.adapter.getCount() < colors.length);
    assertEquals(3, pick.adapter.getCount()); // Ash Red, Red Bar, Red Check
    assertEquals("Red Check", pick.adapter.getItem(2));
    // Position 2 counts in the filtered list, not in the full array.
    shadowOf(pick.itemsList).performItemClick(2);
    assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
    assertEquals("Red Check", selText(pick));
    // SEL_INDEX is the index in the full items array, so it differs from the filtered position 2.
    assertEquals(java.util.Arrays.asList(pick.items).indexOf("Red Check"),
      Integer.parseInt(shadowOf(pick).getResultIntent().getStringExtra("SEL_INDEX")));
  }

  @Test
  public void itemWithoutArrayCancels() {
    // Only create runs: with no ARRAY extra the screen finishes in onCreate, cancels and toasts
    // Error_InList.
    Pick_Item pick = Robolectric.buildActivity(Pick_Item.class).create().get();
    assertTrue(pick.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());
    assertEquals(pick.getString(R.string.Error_InList), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void messageNewFromMainThenEdited() {
    storeAccount("admin001", "admin123");
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    await(() -> main.dataLoaded);
    main.onOptionsItemSelected(new RoboMenuItem(R.id.NewMsg));
    Pick_Msg msg = open(Pick_Msg.class, shadowOf(main).getNextStartedActivity());
    assertEquals(msg.getString(R.string.AdminMessages), msg.titleView.getText().toString());
    // An empty message leaves 500 characters.
    assertEquals("500", msg.remainingCharView.getText().toString());

    // Sending an empty message only toasts NothingToSend and keeps the screen open.
    tap(msg.okButton);
    assertEquals(msg.getString(R.string.NothingToSend), ShadowToast.getTextOfLatestToast());
    assertFalse(msg.isFinishing());

    msg.messageInput.setText("Race on Friday");
    // The count drops by the text length: 500 - 14 = 486.
    assertEquals("486", msg.remainingCharView.getText().toString());
    msg.messageInput.setText(new String(new char[600]).replace('\0', 'x'));
    // A 600-character text shows 0 rather than a negative count.
    assertEquals("0", msg.remainingCharView.getText().toString());
    msg.messageInput.setText("Race on Friday");
    tap(msg.okButton);
    // Sending runs asynchronously, so the test waits for the finish before reading the result.
    await(msg::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(msg).getResultCode());
    // SEL_TEXT carries the new message's record id, which must then appear in the category 1 list.
    String id = selText(msg);
    String list = act("getMsgList", "category", "1").toString();
    assertTrue(list, list.contains("Race on Friday") && list.contains("\"recId\":\"" + id + "\""));

    // Passing MSG-ID opens the screen in edit mode, with an Edit title and an Update button.
    Pick_Msg edit = open(Pick_Msg.class, new Intent().putExtra("MSG-ID", id).putExtra("USER-TO", "")
      .putExtra("MSG-TEXT", "Race on Friday").putExtra("MSG-CAT", 1));
    assertEquals(msg.getString(R.string.Edit), edit.titleView.getText().toString());
    assertEquals(msg.getString(R.string.Update), edit.okButton.getText().toString());
    edit.messageInput.setText("Race on Saturday");
    tap(edit.okButton);
    await(edit::isFinishing);
    // The stored record now holds the edited text.
    assertTrue(act("getMsgInfo", "rec_id", id).toString().contains("Race on Saturday"));
  }
}
