package com.DaltaRo.BahrainPigeons;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Exercises the List activity for birds, breeders, tag ranges, championships, egg records and
 * messages, signed in as the administrator unless a test stores another account. Data is created
 * with server actions, then open builds the activity for a list type and filter and waits until
 * the list has finished loading. Rows are read back by their view tags or by the concatenated text
 * of their TextViews, and menu items are driven through their dialogs, Pick_Tag or Pick_Msg
 * results, so the whole add, reload and open path runs as a user would meet it.
 */
public class ListTest extends AppTestBase {
  /**
   * A and B end in 24 and C in 23, which lets filter 24 pick out A and B; C's first four
   * characters, 0003, serve as another filter.
   */
  static final String A = "0001BHNA24", B = "0002BHNA24", C = "0003BHNA23";

  @Before
  public void signIn() {
    // Each test starts as admin001, so every act call and every opened list uses that account
    // until a test stores a different one.
    storeAccount("admin001", "admin123");
  }

  static List open(int type, String filter) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), List.class).putExtra("LIST_TYPE", type).putExtra("FILTER", filter);
    List list = Robolectric.buildActivity(List.class, intent).setup().get();
    // All three conditions must hold, since a list can report finished while a request is still
    // running or its reply is still being applied.
    await(() -> list.finished && !list.isBusy() && !list.requester.busy);
    return list;
  }

  /** The rows' tags: bird tags, breeder codes, championship codes or record ids. */
  static ArrayList<Object> rows(List list) {
    // Children with no tag are skipped, so only data rows enter the comparison and their order is
    // the on-screen order.
    ArrayList<Object> tags = new ArrayList<>();
    for (int i = 0; i < list.itemsTable.getChildCount(); i++) {
      Object tag = list.itemsTable.getChildAt(i).getTag();
      if (tag != null) tags.add(tag);
    }
    return tags;
  }

  static String texts(View v) {
    // Recursion is depth-first and each TextView's text is followed by "|", so a row reads like
    // "Chief|0001|0050|" and a match can pin down neighbouring cells; views that are neither
    // TextView nor ViewGroup add nothing.
    if (v instanceof TextView) return ((TextView) v).getText() + "|";
    StringBuilder s = new StringBuilder();
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
    return s.toString();
  }

  /** Clicks the row and returns the ShowInfo intent it started. */
  static Intent openRow(List list, int index) {
    list.itemsTable.getChildAt(index).performClick();
    Intent intent = shadowOf(list).getNextStartedActivity();
    assertEquals(ShowInfo.class.getName(), intent.getComponent().getClassName());
    return intent;
  }

  /** Picks the menu item and confirms its input dialog with text. */
  static void input(List list, int menuId, String text) {
    // Checking visibility first keeps the test from clicking an item the current account would not
    // see.
    assertTrue(list.optionsMenu.findItem(menuId).isVisible());
    shadowOf(list).clickMenuItem(menuId);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) shadowOf(dialog).getView()).setText(text);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling runs the work the positive button posted to the main looper before the caller
    // inspects the list.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Writes a message through the list's Add message and Pick_Msg, as a user does; the list shows it. */
  static void write(List list, String text) {
    assertTrue(list.optionsMenu.findItem(R.id.NewMsg).isVisible());
    shadowOf(list).clickMenuItem(R.id.NewMsg);
    Intent intent = shadowOf(list).getNextStartedActivity();
    // Message list types start above 326, so the category is listType minus 326: list 330 asks for
    // category 4 and list 329 for category 3.
    assertEquals(list.listType - 326, intent.getIntExtra("MSG-CAT", 0));
    Pick_Msg pick = Robolectric.buildActivity(Pick_Msg.class, intent).setup().get();
    pick.messageInput.setText(text);
    // The text change is followed by 400 ms of looper time so tasks posted with a delay run before
    // OK is tapped.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    pick.onClickHandler(pick.okButton);
    await(pick::isFinishing);
    // The picker's own result code and intent are handed back to the list, which then sends the
    // message and reloads.
    shadowOf(list).receiveResult(intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    await(() -> texts(list.itemsTable).contains(text));
  }

  /** Empty input neither sends a request nor has had one answered. */
  static void assertEmptyInputSendsNothing(List list, int menuId) {
    // Keeping the last response object and checking it is the same instance afterwards shows that
    // no reply arrived, while busy being false shows that nothing is in flight.
    AppUtils.ApiResponse before = list.requester.response;
    input(list, menuId, "  ");
    assertFalse(list.requester.busy);
    assertSame(before, list.requester.response);
  }

  @Test
  public void birdListsShowTheirBirds() {
    // B gets A as its sire, both A and B join the open championship, and only A is set as best
    // male, so each list below has a known answer.
    for (String tag : new String[] {A, B, C}) act("addNewBird", "tag", tag);
    act("setBirdSireTag", "tag", B, "sireTag", A);
    // addChamp returns the new championship's code in retInfo, which later calls and filters need.
    String champ = act("addChamp", "chName", "Spring Cup").optString("retInfo");
    act("setChampChOpen", "chCode", champ, "value", "1");
    act("setChBird", "tag", A, "value", "1");
    act("setChBird", "tag", B, "value", "1");
    act("setChBestMale", "tag", A, "value", "1");

    // Type 305 with filter 24 lists A and B but not C, whose tag ends in 23.
    List year = open(305, "24");
    assertEquals(asList(A, B), rows(year));
    Intent info = openRow(year, 1);
    assertEquals(201, info.getIntExtra("INFO_MODE", 0));
    assertEquals(B, info.getStringExtra("BIRD_TAG"));
    // Type 313 filtered by A yields only B, the bird whose sire is A; type 314 with 0003 yields C;
    // types 311 and 312 with the championship code yield its two birds and only the best male.
    assertEquals(asList(B), rows(open(313, A)));
    assertEquals(asList(C), rows(open(314, "0003")));
    assertEquals(asList(A, B), rows(open(311, champ)));
    List winners = open(312, champ);
    assertEquals(asList(A), rows(winners));
    assertTrue(winners.getActionBar().getTitle().toString().endsWith("Spring Cup"));
  }

  @Test
  public void breedersTagsAndMessagesShowTheirRows() {
    // Gives admin001 an image so the breeder row's first ImageView has one to describe.
    act("addUserImage", "img", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    // The range 0001 to 0050 holds 50 tags, the count the tag list is expected to show.
    act("addTagsList", "breeder", "admin001", "tagFrom", "0001", "tagTo", "0050", "tagCountry", "BHN", "tagBreed", "A", "tagYear", "24");
    // One note goes into each category 1 to 4; only category 2 is addressed to admin001, the
    // others have an empty recipient.
    for (int cat = 1; cat <= 4; cat++) act("addMsgText", "cat", "" + cat, "userTo", cat == 2 ? "admin001" : "", "text", "Note " + cat);

    List breeders = open(301, "");
    LinearLayout row = (LinearLayout) breeders.itemsTable.getChildAt(0);
    assertEquals("admin001", row.getTag());
    assertEquals("admin001.jpg", ((ImageView) row.getChildAt(0)).getContentDescription());
    Intent info = openRow(breeders, 0);
    assertEquals(200, info.getIntExtra("INFO_MODE", 0));
    assertEquals("admin001", info.getStringExtra("BREEDER_CODE"));
    act("setUserName", "name", "Chief");
    // A result coming back from ShowInfo makes the breeder list reload, so a name changed
    // meanwhile appears in the same row view.
    shadowOf(breeders).receiveResult(info, Activity.RESULT_OK, new Intent());
    TextView name = row.findViewById(R.id.userName_tv);
    await(() -> name.getText().toString().equals("Chief"));

    String tags = texts(open(307, "").itemsTable);
    // The row's cells run name, first tag, last tag, count, then the three other range fields, and
    // "= 50" shows the list's total.
    assertTrue(tags, tags.contains("Chief|0001|0050|50|BHN|A|24|") && tags.contains("= 50"));

    for (int cat = 1; cat <= 4; cat++) {
      // Category cat lives in list 326 + cat and opens ShowInfo in mode 205 + cat, so category 1
      // gives list 327 and mode 206, and category 4 gives list 330 and mode 209.
      List messages = open(326 + cat, "");
      String shown = texts(messages.itemsTable);
      // cat % 4 + 1 names the next category, wrapping 4 back to 1, so each list must exclude at
      // least one other category's note.
      assertTrue(shown, shown.contains("Note " + cat) && !shown.contains("Note " + (cat % 4 + 1)));
      info = openRow(messages, 0);
      assertEquals(206 + cat - 1, info.getIntExtra("INFO_MODE", 0));
      assertEquals(rows(messages).get(0), info.getStringExtra("REC-ID"));
    }
  }

  @Test
  public void addChampionshipCreatesItAndEmptyInputSendsNothing() {
    List list = open(310, "");
    assertEmptyInputSendsNothing(list, R.id.AddChamp);
    input(list, R.id.AddChamp, "Spring Cup");
    await(() -> rows(list).size() == 1);
    assertTrue(texts(list.itemsTable).contains("Spring Cup"));
    Intent info = openRow(list, 0);
    assertEquals(204, info.getIntExtra("INFO_MODE", 0));
    assertEquals(rows(list).get(0), info.getStringExtra("CHAMP-CODE"));
  }

  @Test
  public void addEggsRecordCreatesAndOpensIt() {
    List list = open(315, "");
    assertEmptyInputSendsNothing(list, R.id.AddEggs);
    input(list, R.id.AddEggs, "C7");
    await(() -> rows(list).size() == 1);
    // No row is clicked: after adding, the list opens ShowInfo for the new egg record by itself.
    Intent info = shadowOf(list).getNextStartedActivity();
    assertEquals(205, info.getIntExtra("INFO_MODE", 0));
    assertEquals(rows(list).get(0), info.getStringExtra("REC-ID"));
    assertTrue(texts(list.itemsTable).contains("|C7|"));
  }

  @Test
  public void addNewBirdFromTheBirdsListStoresAndOpensIt() {
    List list = open(305, "24");
    assertTrue(list.optionsMenu.findItem(R.id.AddNewBird).isVisible());
    shadowOf(list).clickMenuItem(R.id.AddNewBird);
    Intent pick = shadowOf(list).getNextStartedActivity();
    // Adding a bird goes through Pick_Tag in mode 100, and the returned tag is stored, listed and
    // opened in mode 201.
    assertEquals(100, pick.getIntExtra("TAG-MODE", 0));
    shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("SEL_TEXT", A));
    await(() -> rows(list).equals(asList(A)));
    assertEquals(list.getString(R.string.Successful), ShadowToast.getTextOfLatestToast());
    Intent info = shadowOf(list).getNextStartedActivity();
    assertEquals(201, info.getIntExtra("INFO_MODE", 0));
    assertEquals(A, info.getStringExtra("BIRD_TAG"));
  }

  @Test
  public void newsByAnAdministratorAndRequestsByABreederWrittenFromTheirLists() {
    List news = open(330, "");
    write(news, "Show on Friday");
    assertEquals(209, openRow(news, 0).getIntExtra("INFO_MODE", 0));
    // addBreeder leaves the administrator stored, so storeAccount switches to the new breeder
    // before the lists open.
    addBreeder("breeder01", "secret1", "Bob Breeder");
    storeAccount("breeder01", "secret1");
    // A breeder gets no Add message item in list 330, yet can write in list 329.
    assertFalse(open(330, "").optionsMenu.findItem(R.id.NewMsg).isVisible());
    write(open(329, ""), "Please add my tags");
  }

  @Test
  public void searchScrollsToTheTextAndSaysNotFoundOnAMiss() {
    act("addMsgText", "cat", "1", "text", "Target");
    // Sixty lines make the table tall enough to scroll, so a positive scroll offset proves the
    // search moved to its match.
    act("addMsgText", "cat", "1", "text", "long\n".repeat(60));
    List list = open(327, "");
    // The lower-case query finds "Target", so the search ignores case; only a miss shows the
    // not-found toast.
    input(list, R.id.Search, "target");
    assertTrue(list.scrollView.getScrollY() > 0);
    assertNotEquals(list.getString(R.string.NotFound), ShadowToast.getTextOfLatestToast());
    input(list, R.id.Search, "nowhere");
    assertEquals(list.getString(R.string.NotFound), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void fontSizeMenuChangesTheTextSize() {
    act("addNewBird", "tag", A);
    List list = open(305, "24");
    TextView cell = list.itemsTable.getChildAt(0).findViewById(R.id.tag_tv);
    float size = cell.getTextSize();
    shadowOf(list).clickMenuItem(R.id.FontIncrease);
    // Each increase or decrease step moves the size by 2 in the units getTextSize reports, and
    // reset returns the starting size.
    assertEquals(size + 2, cell.getTextSize(), 0.01);
    shadowOf(list).clickMenuItem(R.id.FontDecrease);
    shadowOf(list).clickMenuItem(R.id.FontDecrease);
    assertEquals(size - 2, cell.getTextSize(), 0.01);
    shadowOf(list).clickMenuItem(R.id.FontReset);
    assertEquals(size, cell.getTextSize(), 0.01);
  }

  @Test
  public void exportWritesTheFileAndOpensBrowser() throws Exception {
    act("addNewBird", "tag", A);
    File folder = new File(Environment.getExternalStorageDirectory(), "BahrainPigeons/Export");
    File earlier = new File(folder, "Birds_24_old.html");
    folder.mkdirs();
    // A file placed in the export folder beforehand must be gone once the export has run.
    assertTrue(earlier.createNewFile());
    List list = open(305, "24");
    shadowOf(list).clickMenuItem(R.id.Export);
    await(() -> shadowOf(list).peekNextStartedActivity() != null);
    Intent browser = shadowOf(list).getNextStartedActivity();
    assertEquals(Browser.class.getName(), browser.getComponent().getClassName());
    File file = new File(folder, browser.getStringExtra("FILE-NAME"));
    assertTrue(new String(Files.readAllBytes(file.toPath())).contains(A));
    assertFalse(earlier.exists());
  }

  @Test
  public void sortPicksTheFieldAndPickingItAgainReverses() {
    act("addNewBird", "tag", B);
    act("addNewBird", "tag", A);
    List list = open(305, "24");
    // Unsorted, the rows keep insertion order, B before A; choosing the first sort field once
    // sorts ascending and choosing it again reverses.
    assertEquals(asList(B, A), rows(list));
    shadowOf(list).clickMenuItem(R.id.Sort);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    await(() -> rows(list).equals(asList(A, B)));
    shadowOf(list).clickMenuItem(R.id.Sort);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    await(() -> rows(list).equals(asList(B, A)));
  }
}
