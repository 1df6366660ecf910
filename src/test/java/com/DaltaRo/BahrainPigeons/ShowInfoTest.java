/*
 * Drives ShowInfo in its numbered INFO_MODEs, covering breeder and bird pages, championships, egg
 * records, messages and reports, with data set up through act. Before each test an administrator
 * account is stored and a sticky connectivity broadcast is sent, and open then builds the screen
 * and waits until a request is in flight or the screen is finishing. Tests edit rows by tapping
 * their numeric ids and answering the popup, text dialog, date picker or started screen that
 * follows, then poll the shown text with see until the change appears. The text helper flattens
 * the view tree into the string that see searches.
 */
package com.DaltaRo.BahrainPigeons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** ShowInfo's modes and edits against the server stand-in, signed in as the administrator unless told otherwise. */
public class ShowInfoTest extends AppTestBase {

  @Before
  public void signIn() {
    storeAccount("admin001", "admin123");
    // The system's sticky connectivity broadcast, which starts each screen's first request
    RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  // ---------------------------------------------------------------- helpers

  String retInfo(String action, String... kv) { return act(action, kv).optString("retInfo"); }

  ShowInfo open(int mode, String key, String value) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowInfo.class).putExtra("INFO_MODE", mode);
    if (key != null) intent.putExtra(key, value);
    ShowInfo si = Robolectric.buildActivity(ShowInfo.class, intent).setup().get();
    // Waiting here ensures the first request has started, or the screen has closed early, before
    // the test goes on.
    await(() -> si.requestInFlight || si.isFinishing());
    return si;
  }

  /** The shown texts, each row's value tagged with its row id, e.g. "Name | Bob[2] | ". */
  static String text(View v) {
    StringBuilder sb = new StringBuilder();
    // Recursion is depth-first, so the result follows layout order.
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
    else if (v instanceof TextView && v.isShown()) {
      // Only value_tv views are tagged, and with their parent row's id, so labels and text without
      // a row id get no tag.
      int id = v.getId() == R.id.value_tv ? ((View) v.getParent()).getId() : View.NO_ID;
      // isShown on the branch above leaves hidden texts out.
      sb.append(((TextView) v).getText()).append(id > 0 ? "[" + id + "]" : "").append(" | ");
    }
    return sb.toString();
  }

  /**
   * Polling lets asserts wait out the asynchronous replies instead of checking once.
   */
  static void see(Activity a, String shown) { await(() -> text(a.getWindow().getDecorView()).contains(shown)); }

  /** Taps a row (rows take one tap in 300 ms) by its id, which only editable rows carry. */
  static void tap(Activity a, int rowId) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    a.findViewById(rowId).performClick();
  }

  static void choose(String title) {
    // The item is found by its title and its listener is called directly, and the test fails if no
    // title matches.
    PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
    for (int i = 0; i < popup.getMenu().size(); i++) {
      if (popup.getMenu().getItem(i).getTitle().toString().equals(title)) {
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
        return;
      }
    }
    fail("no popup item " + title);
  }

  static void type(String text) {
    // The latest alert dialog's custom view is taken to be its EditText.
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) shadowOf(dialog).getView()).setText(text);
    yes();
  }

  static void yes() {
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling runs whatever the positive button posts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  static void date(int year, int month, int day) {
    DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // Months are zero-based, so (2025, 2, 9) shows as 2025-03-09.
    dialog.updateDate(year, month, day);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  }

  /** Answers the screen that the activity started for a result. */
  static Intent answer(Activity a, Intent result) {
    // Each call takes one queued request, and the request is returned so that tests can check
    // which screen was asked.
    Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
    shadowOf(a).receiveResult(started, Activity.RESULT_OK, result);
    return started;
  }

  static void menu(Activity a, int id) { a.onOptionsItemSelected(new RoboMenuItem(id)); }

  // ---------------------------------------------------------------- breeders (200)

  @Test
  public void ownerRenamesThroughTextDialog() {
    ShowInfo si = open(200, "BREEDER_CODE", "admin001");
    // Waiting on row 3 ensures the profile has loaded before row 2 is tapped.
    see(si, "admin@pigeon-server.example[3]");
    tap(si, 2);
    type("Admin Person");
    see(si, "Admin Person[2]");
  }

  @Test
  public void ownerMakesProfilePublic() {
    ShowInfo si = open(200, "BREEDER_CODE", "admin001");
    // Row 10 opens a popup offering Public.
    tap(si, 10);
    choose("Public");
    see(si, "Public[10]");
  }

  @Test
  public void adminSetsEmailLevelsAndPassword() {
    addBreeder("breeder01", "secret1", "Bob Breeder");
    ShowInfo si = open(200, "BREEDER_CODE", "breeder01");
    tap(si, 4);
    type("bob@mail.example");
    see(si, "bob@mail.example[4]");
    tap(si, 12);
    // Row 12 sets the championship-control level, shown as Administrator afterwards.
    choose(si.getString(R.string.ProvieChampAdm));
    see(si, "Championship control | Administrator[12]");
    tap(si, 7);
    // Row 7 asks for a confirmation before it asks for the new password, and the screen then
    // closes.
    yes();
    type("NewPass9");
    await(si::isFinishing);
    // Login lower-cases what is typed, so the breeder signs in with the lower-cased password
    storeAccount("breeder01", "newpass9");
    // rows 1 means the new password was accepted.
    assertEquals("1", act("signIn").optString("rows"));
  }

  @Test
  public void reservedTagsAddedThroughPickTagsListAndDeleted() {
    ShowInfo si = open(200, "BREEDER_CODE", "admin001");
    tap(si, 14);
    choose("Add");
    // buildTagRange produces the same text Pick_Tags_List would return, and it appears in row 15.
    Intent picker = answer(si, new Intent().putExtra("SEL_TEXT", AppUtils.buildTagRange("1", "50", "BHN", "A", "24")));
    assertEquals(Pick_Tags_List.class.getName(), picker.getComponent().getClassName());
    see(si, "0001 .. 0050   BHN-A-24[15]");
    tap(si, 15);
    choose("Delete");
    yes();
    // Deleting the only range brings row 14's total to 0.
    see(si, "Total | 0[14]");
  }

  @Test
  public void ownerPicksProfileImage() {
    ShowInfo si = open(200, "BREEDER_CODE", "admin001");
    si.breederImage.performClick();
    // The picked image comes back as a Bitmap in the data extra.
    answer(si, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
    await(() -> act("getUserImage", "breeder", "admin001").optString("rows").equals("1"));
  }

  // ---------------------------------------------------------------- birds (201)

  @Test
  public void newBirdGenderToggledThroughPopup() {
    act("addNewBird", "tag", "0001BHNA24");
    ShowInfo si = open(201, "BIRD_TAG", "0001BHNA24");
    // A new bird shows Male by default in row 102.
    see(si, "Male[102]");
    tap(si, 102);
    choose("Female");
    see(si, "Female[102]");
  }

  @Test
  public void colourPickedThroughPickItem() {
    act("addNewBird", "tag", "0001BHNA24");
    ShowInfo si = open(201, "BIRD_TAG", "0001BHNA24");
    tap(si, 104);
    Intent picker = answer(si, new Intent().putExtra("SEL_TEXT", "Black"));
    // THEME 113 is the same colour list that PickersTest checks.
    assertEquals(113, picker.getIntExtra("THEME", 0));
    see(si, "Black[104]");
  }

  /**
   * Native graphics mode gives real Bitmap handling while images are processed.
   */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void birdImageAddedChangedSharedAndRemoved() {
    act("addNewBird", "tag", "0001BHNA24");
    ShowInfo si = open(201, "BIRD_TAG", "0001BHNA24");
    si.birdImage2.performClick();
    answer(si, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
    // Image slot 2's tag turns TRUE once the image has been stored.
    await(() -> Boolean.TRUE.equals(si.birdImage2.getTag()));
    String added = act("getBirdInfo", "tag", "0001BHNA24").optString("RecExtra");
    // The bird's RecExtra now lists image number 2.
    assertTrue(added.contains("\"number\":\"2\""));
    si.birdImage2.performLongClick();
    choose("Change");
    answer(si, new Intent().putExtra("data", Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888)));
    // Change replaces the stored entry, so RecExtra differs from what it was after the add.
    await(() -> !act("getBirdInfo", "tag", "0001BHNA24").optString("RecExtra").equals(added));
    si.birdImage2.performLongClick();
    choose("Share");
    Intent chooser = shadowOf(si).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    si.birdImage2.performClick();
    // A plain click opens a dialog with the image, and clicking its content view closes it.
    android.app.Dialog shown = ShadowDialog.getLatestDialog();
    ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0).performClick();
    assertFalse(shown.isShowing());
    si.birdImage2.performLongClick();
    choose("Remove");
    yes();
    // Remove, once confirmed, leaves no number entry in the bird's record.
    await(() -> !act("getBirdInfo", "tag", "0001BHNA24").toString().contains("\"number\""));
  }

  @Test
  public void championshipRequestAcceptCageAwardRemove() {
    act("addNewBird", "tag", "0001BHNA24");
    act("addChamp", "chName", "Spring Show");
    // The championship is opened so that the bird may ask to join.
    act("setChampChOpen", "chCode", "1", "value", "1");
    ShowInfo si = open(201, "BIRD_TAG", "0001BHNA24");
    tap(si, 202);
    choose(si.getString(R.string.RequestChampionshipReq));
    // Row 202 moves from Awaiting acceptance to Member and then to Not a member.
    see(si, "Awaiting acceptance[202]");
    tap(si, 202);
    choose(si.getString(R.string.AcceptMembership));
    see(si, "Member[202]");
    tap(si, 204);
    type("12");
    see(si, "12[204]");
    tap(si, 205);
    choose("Second");
    // Choosing Second in row 205 gives 2 points.
    see(si, "Points | 2");
    tap(si, 202);
    choose(si.getString(R.string.RemoveMembership));
    see(si, "Not a member[202]");
  }

  // ---------------------------------------------------------------- championships (204)

  @Test
  public void championshipEditedAndCagesArranged() {
    act("addNewBird", "tag", "0001BHNA24");
    act("setBirdColor", "tag", "0001BHNA24", "color", "5");
    act("addChamp", "chName", "Spring Show");
    ShowInfo si = open(204, "CHAMP-CODE", "1");
    tap(si, 302);
    choose("Open");
    see(si, "Open[302]");
    // The bird joins through act after the screen has opened, so it shows only once the rows below
    // reload.
    act("setChBird", "tag", "0001BHNA24", "value", "1");
    tap(si, 307);
    date(2025, 2, 9);
    see(si, "2025-03-09[307]");
    tap(si, 309);
    choose(si.getString(R.string.ArrangeChCages));
    // Arranging the cages reserves one cage for the one bird.
    see(si, "Reserved cages | 1[309]");
    // The bird set to colour 5 is counted under Black.
    see(si, "Black | 1 | 0 | ");
  }

  // ---------------------------------------------------------------- eggs (205)

  @Test
  public void eggsLayingDateFromDatePicker() {
    // retInfo returns the new record's id.
    String id = retInfo("addEggsRec", "cage", "C1");
    ShowInfo si = open(205, "REC-ID", id);
    tap(si, 505);
    date(2024, 4, 1);
    see(si, "2024-05-01[505]");
  }

  @Test
  public void chickAddedToBirdsTurnsScreenToTheBird() {
    act("addNewBird", "tag", "0001BHNA24");
    act("addNewBird", "tag", "0002BHNA24");
    String id = retInfo("addEggsRec", "cage", "C1");
    act("setEggsSireTag", "rec_id", id, "sireTag", "0001BHNA24");
    act("setEggsDamTag", "rec_id", id, "damTag", "0002BHNA24");
    ShowInfo si = open(205, "REC-ID", id);
    tap(si, 508);
    answer(si, new Intent().putExtra("SEL_TEXT", "0005BHNA24"));
    see(si, "0005BHNA24[508]");
    tap(si, 508);
    // AddToBirds turns this screen into mode 201 for the chick, which shows its sire tag in row
    // 106.
    choose(si.getString(R.string.AddToBirds));
    see(si, "0001BHNA24[106]");
    assertEquals(201, si.infoMode);
    assertEquals("0005BHNA24", si.birdTag);
  }

  @Test
  public void closedEggsRecordIsReadOnly() {
    String id = retInfo("addEggsRec", "cage", "C1");
    ShowInfo si = open(205, "REC-ID", id);
    tap(si, 510);
    choose("Close");
    see(si, "Closed[510]");
    // Once the record is closed, row 504 no longer carries its id, so it can no longer be edited.
    assertNull(si.findViewById(504));
  }

  // ---------------------------------------------------------------- messages (206 to 209)

  @Test
  public void messageStateChangedAndTextEditedThroughPickMsg() throws Exception {
    String id = retInfo("addMsgText", "cat", "3", "text", "Please add my tags");
    ShowInfo si = open(208, "REC-ID", id);
    // Mode 208 shows the message text.
    assertEquals("Please add my tags", si.msgText.getText().toString());
    tap(si, 403);
    choose("Close");
    see(si, "Closed[403]");
    menu(si, R.id.Edit);
    Intent edit = shadowOf(si).getNextStartedActivityForResult().intent;
    Pick_Msg pick = Robolectric.buildActivity(Pick_Msg.class, edit).setup().get();
    pick.messageInput.setText("Please add 50 tags");
    // The tap guard is passed by clock time, and onClickHandler is then called directly with the
    // OK button.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    Thread.sleep(1000); // modified a second after its entry
    pick.onClickHandler(pick.okButton);
    await(pick::isFinishing);
    // The picker's result is fed back to ShowInfo by hand, after which ShowInfo finishes, so a
    // fresh screen is opened to check the edit.
    shadowOf(si).receiveResult(edit, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    assertTrue(si.isFinishing());
    ShowInfo edited = open(208, "REC-ID", id);
    assertEquals("Please add 50 tags", edited.msgText.getText().toString());
    String modDate = new JSONObject(new org.json.JSONArray(act("getMsgInfo", "rec_id", id).getString("Records")).getString(0)).getString("modDate");
    // The modification date shown must match the stored modDate.
    see(edited, si.getString(R.string.ModificationDate) + " | " + modDate + " | ");
  }

  // ---------------------------------------------------------------- reports (203, 210 to 213)

  @Test
  public void summaryCountsOwnBirdsByColour() {
    act("addNewBird", "tag", "0001BHNA24");
    act("setBirdColor", "tag", "0001BHNA24", "color", "6");
    // Modes 203, 210, 211 and 212 take no key extra.
    ShowInfo si = open(203, null, null);
    see(si, "Total birds | 1");
    // The bird set to colour 6 is counted under White.
    see(si, "White | 1 | 0 | ");
  }

  @Test
  public void databaseExpiryDateFromDatePicker() {
    ShowInfo si = open(210, null, null);
    // The stored administrator account is the one breeder counted.
    see(si, "Breeders | 1");
    tap(si, 702);
    // Month 0 is January.
    date(2031, 0, 15);
    see(si, "2031-01-15[702]");
  }

  @Test
  public void minimumAppVersionAboveOwnIsRefused() {
    ShowInfo si = open(210, null, null);
    int own = AppUtils.appVersionCode(si);
    tap(si, 710);
    type(String.valueOf(own + 1));
    // A minimum above the running version is refused with a NotAllowed toast, while the running
    // version itself is accepted and stored.
    assertEquals(si.getString(R.string.NotAllowed), ShadowToast.getTextOfLatestToast());
    tap(si, 710);
    type(String.valueOf(own));
    see(si, own + "[710]");
    assertTrue(act("getDatabaseInfo").toString().contains("\"minAppVerCode\":\"" + own + "\""));
  }

  @Test
  public void serverConfigShown() {
    ShowInfo si = open(211, null, null);
    see(si, "Server address | 127.0.0.1");
  }

  @Test
  public void tablesInfoCountsTheRows() {
    act("addNewBird", "tag", "0001BHNA24");
    act("addNewBird", "tag", "0002BHNA24");
    ShowInfo si = open(212, null, null);
    // The two added birds give 2 rows.
    see(si, "Rows | 2 | ");
  }

  @Test
  public void colourCodesDrawnLocally() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowInfo.class).putExtra("INFO_MODE", 213);
    ShowInfo si = Robolectric.buildActivity(ShowInfo.class, intent).setup().get();
    // Mode 213 draws its list from local data: it is checked right after setup, with the client
    // never busy.
    assertTrue(text(si.getWindow().getDecorView()).contains("Mealy | 8 ( Removed ) | "));
    assertFalse(si.apiClient.busy);
  }

  // ---------------------------------------------------------------- the menu

  @Test
  public void refreshAndPullToRefreshReload() {
    act("addNewBird", "tag", "0001BHNA24");
    ShowInfo si = open(201, "BIRD_TAG", "0001BHNA24");
    // The change is made behind the screen, so only a reload can show it.
    act("setBirdRem", "tag", "0001BHNA24", "rem", "first change");
    menu(si, R.id.Refresh);
    see(si, "first change[112]");
    act("setBirdRem", "tag", "0001BHNA24", "rem", "second change");
    View sv = si.findViewById(R.id.mainScroll_sv);
    long t = SystemClock.uptimeMillis();
    sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
    // Moves at y 150, 300, 450 and 600 drag 500 pixels down from y 100, and the pull reloads the
    // page.
    for (int y = 150; y <= 600; y += 150) sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
    sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
    see(si, "second change[112]");
  }

  @Test
  public void shareBasicInfoAndSaveToFile() throws Exception {
    act("addNewBird", "tag", "0001BHNA24");
    ShowInfo si = open(201, "BIRD_TAG", "0001BHNA24");
    menu(si, R.id.ShareBasicInfo);
    // Sharing starts a chooser whose EXTRA_INTENT holds the text.
    Intent send = shadowOf(si).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("0001BHNA24"));
    menu(si, R.id.SaveToFile);
    // The export is written to BahrainPigeons/Export as Bird_ plus the tag plus .html.
    File file = new File(Environment.getExternalStorageDirectory(), "BahrainPigeons/Export/Bird_0001BHNA24.html");
    assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("0001BHNA24"));
  }

  @Test
  public void sendMessageToTheBreeder() {
    addBreeder("breeder01", "secret1", "Bob Breeder");
    ShowInfo si = open(200, "BREEDER_CODE", "breeder01");
    menu(si, R.id.SendMessage);
    Intent intent = shadowOf(si).getNextStartedActivityForResult().intent;
    assertEquals(Pick_Msg.class.getName(), intent.getComponent().getClassName());
    // The message screen is addressed to the breeder being viewed.
    assertEquals("breeder01", intent.getStringExtra("USER-TO"));
  }

  @Test
  public void deleteClosesTheScreen() {
    act("addNewBird", "tag", "0001BHNA24");
    ShowInfo si = open(201, "BIRD_TAG", "0001BHNA24");
    menu(si, R.id.Delete);
    yes();
    await(si::isFinishing);
    // retReply shows the bird is gone from the records.
    assertEquals("Bird not found", act("getBirdInfo", "tag", "0001BHNA24").optString("retReply"));
  }

  // ---------------------------------------------------------------- rules

  @Test
  public void levelSumsDecideEditableRows() {
    addBreeder("breeder01", "secret1", "Bob Breeder");
    ShowInfo admin = open(200, "BREEDER_CODE", "breeder01");
    // An administrator can edit another breeder's row 9 but not the name in row 2, while the owner
    // can edit the name but not rows 9 or 13.
    assertNotNull(admin.findViewById(9));
    assertNull(admin.findViewById(2));
    storeAccount("breeder01", "secret1");
    ShowInfo owner = open(200, "BREEDER_CODE", "breeder01");
    see(owner, "Bob Breeder[2]");
    assertNull(owner.findViewById(9));
    assertNull(owner.findViewById(13));
  }

  @Test
  public void championshipLevelsSetMembershipAndDeleteBreeders() {
    addBreeder("breeder01", "secret1", "Bob Breeder");
    addBreeder("breeder02", "secret2", "Carl Member");
    // Membership level 1 lets breeder02 set row 13 on other breeders.
    act("setUserChMem", "breeder", "breeder02", "userLevel", "1");
    storeAccount("breeder02", "secret2");
    ShowInfo member = open(200, "BREEDER_CODE", "breeder01");
    tap(member, 13);
    choose(member.getString(R.string.ProvideChampMem));
    see(member, "Member[13]");
    storeAccount("admin001", "admin123");
    // The administrator account is needed to grant the championship-admin level, which makes
    // Delete visible in the menu.
    act("setUserChAdm", "breeder", "breeder02", "userLevel", "1");
    storeAccount("breeder02", "secret2");
    ShowInfo chAdmin = open(200, "BREEDER_CODE", "breeder01");
    assertTrue(chAdmin.optionsMenu.findItem(R.id.Delete).isVisible());
    menu(chAdmin, R.id.Delete);
    yes();
    await(chAdmin::isFinishing);
    storeAccount("breeder01", "secret1");
    // The deleted breeder can no longer sign in.
    assertEquals("User not found", act("signIn").optString("retReply"));
  }

  @Test
  public void missingExtrasCloseWithMissingInfo() {
    Intent noTag = new Intent(RuntimeEnvironment.getApplication(), ShowInfo.class).putExtra("INFO_MODE", 201);
    // The system starts nothing more of a screen that finishes in onCreate
    ShowInfo si = Robolectric.buildActivity(ShowInfo.class, noTag).create().get();
    // Bird mode with no BIRD_TAG finishes and toasts MissingInfo.
    assertTrue(si.isFinishing());
    assertEquals(si.getString(R.string.MissingInfo), ShadowToast.getTextOfLatestToast());
  }
}
