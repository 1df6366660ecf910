/*
 * Drives ShowFamily through a three-generation family built with server actions: seven birds are
 * added, then the bird, its sire and its dam each get sire and dam links. Each test waits for the
 * tree to load before reading the seven relative buttons and the canvas line flags. The tree loads
 * again whenever the main bird changes, through a relative click, the back item, a find or a
 * refresh, and the same activity object is reused across those reloads.
 */
package com.DaltaRo.BahrainPigeons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class FamilyTest extends AppTestBase {

  /**
   * GRAND holds the sire's sire, sire's dam, dam's sire and dam's dam in that order, as the links
   * in makeFamily set them.
   */
  static final String BIRD = "0001BHNJ24", SIRE = "0002BHNJ24", DAM = "0003BHNJ24";
  static final String[] GRAND = {"0004BHNJ24", "0005BHNJ24", "0006BHNJ24", "0007BHNJ24"};

  /** A bird with its parents and four grandparents, made by the app's own actions. */
  void makeFamily() {
    for (String tag : new String[] {BIRD, SIRE, DAM, GRAND[0], GRAND[1], GRAND[2], GRAND[3]}) act("addNewBird", "tag", tag);
    String[][] links = {{BIRD, SIRE, DAM}, {SIRE, GRAND[0], GRAND[1]}, {DAM, GRAND[2], GRAND[3]}};
    for (String[] l : links) {
      act("setBirdSireTag", "tag", l[0], "sireTag", l[1]);
      act("setBirdDamTag", "tag", l[0], "damTag", l[2]);
    }
  }

  /** Opens ShowFamily for the tag; the connectivity broadcast that the system keeps sticky starts the fetch. */
  ShowFamily open(String tag) {
    RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowFamily.class).putExtra("BIRD_TAG", tag);
    return Robolectric.buildActivity(ShowFamily.class, intent).setup().get();
  }

  void awaitTree(ShowFamily family) {
    // The client must be idle too because familyLoaded may still hold from the previous tree
    // during a reload; the extra 400 ms of looper time runs tasks posted with a delay before the
    // assertions.
    await(() -> family.familyLoaded && !family.client.busy);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
  }

  @Test
  public void familyFromMainShowsBirdRelativesAndLines() {
    storeAccount("admin001", "admin123");
    makeFamily();
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    await(() -> main.dataLoaded);
    main.onOptionsItemSelected(new RoboMenuItem(R.id.Family));
    Intent pick = shadowOf(main).getNextStartedActivity();
    // Main asks Pick_Tag with mode 110 for the bird, and passing back a result with SEL_TEXT makes
    // Main start ShowFamily for that tag.
    assertEquals(110, pick.getIntExtra("TAG-MODE", 0));
    main.onActivityResult(110, Activity.RESULT_OK, new Intent().putExtra("SEL_TEXT", BIRD));
    Intent started = shadowOf(main).getNextStartedActivity();
    assertEquals(ShowFamily.class.getName(), started.getComponent().getClassName());

    // The activity is built from the tag in Main's own intent, so the test follows the tag Main
    // passed along.
    ShowFamily family = open(started.getStringExtra("BIRD_TAG"));
    awaitTree(family);
    String[] shown = {BIRD, SIRE, DAM, GRAND[0], GRAND[1], GRAND[2], GRAND[3]};
    android.widget.Button[] buttons = {family.birdButton, family.sireButton, family.damButton,
      family.sSireButton, family.sDamButton, family.dSireButton, family.dDamButton};
    // Index i pairs each button with its expected bird: the bird, sire, dam, then the four
    // grandparents in GRAND order, each needing its tag, that tag at the start of its text and an
    // enabled button.
    for (int i = 0; i < 7; i++) {
      assertEquals(shown[i], buttons[i].getTag());
      assertTrue(buttons[i].getText().toString().startsWith(shown[i]));
      assertTrue(buttons[i].isEnabled());
    }
    for (boolean line : family.canvas.lineActive) assertTrue(line);
  }

  @Test
  public void relativeClickLongPressFindAndBack() {
    storeAccount("admin001", "admin123");
    makeFamily();
    ShowFamily family = open(BIRD);
    awaitTree(family);

    // A click on the sire reloads the tree for it, with the way back to the main bird
    family.sireButton.performClick();
    awaitTree(family);
    assertEquals(SIRE, family.birdButton.getTag());
    assertEquals(GRAND[0], family.sireButton.getTag());
    // GRAND[0] was given no parents, so the sire's sire button holds nothing but dashes or spaces
    // and the canvas flag at index 2 is off.
    assertEquals("", family.sSireButton.getText().toString().replaceAll("[-\\s]", ""));
    assertFalse(family.canvas.lineActive[2]);
    assertTrue(family.optionsMenu.findItem(R.id.BackToMainBird).isVisible());
    family.onOptionsItemSelected(new RoboMenuItem(R.id.BackToMainBird));
    awaitTree(family);
    assertEquals(BIRD, family.birdButton.getTag());
    assertFalse(family.optionsMenu.findItem(R.id.BackToMainBird).isVisible());

    // A long press opens the bird's information
    family.damButton.performLongClick();
    Intent info = shadowOf(family).getNextStartedActivity();
    assertEquals(ShowInfo.class.getName(), info.getComponent().getClassName());
    assertEquals(201, info.getIntExtra("INFO_MODE", 0));
    assertEquals(DAM, info.getStringExtra("BIRD_TAG"));

    // Find bird through Pick_Tag 109: the picked bird becomes the main bird
    family.onOptionsItemSelected(new RoboMenuItem(R.id.FindBird));
    Intent find = shadowOf(family).getNextStartedActivity();
    assertEquals(109, find.getIntExtra("TAG-MODE", 0));
    shadowOf(family).receiveResult(find, Activity.RESULT_OK, new Intent().putExtra("SEL_TEXT", DAM));
    awaitTree(family);
    // initialTag now holds the found bird, and the sire shown is DAM's sire, GRAND[2].
    assertEquals(DAM, family.initialTag);
    assertEquals(GRAND[2], family.sireButton.getTag());

    // Refresh shows a change made meanwhile
    act("setBirdSireTag", "tag", DAM, "sireTag", GRAND[0]);
    family.onOptionsItemSelected(new RoboMenuItem(R.id.Refresh));
    awaitTree(family);
    assertEquals(GRAND[0], family.sireButton.getTag());
  }

  @Test
  public void missingTagClosesWithMissingInfo() {
    // Android goes no further than onCreate with an activity that finished there
    Activity family = Robolectric.buildActivity(ShowFamily.class, new Intent()).create().get();
    // With no BIRD_TAG extra the activity finishes inside onCreate and toasts the missing-info
    // text.
    assertTrue(family.isFinishing());
    assertEquals(family.getString(R.string.MissingInfo), ShadowToast.getTextOfLatestToast());
  }
}
