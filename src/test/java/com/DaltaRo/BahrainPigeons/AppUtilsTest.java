package com.DaltaRo.BahrainPigeons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.DaltaRo.BahrainPigeons.AppUtils.BirdInfo;
import com.DaltaRo.BahrainPigeons.AppUtils.EggInfo;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AppUtilsTest extends AppTestBase {

  @Test
  public void parsersFillFieldsByKeyAndLeaveMissingOnesBlank() {
    ArrayList<BirdInfo> birds = AppUtils.parseBirds("[{\"tag\":\"0001BHNA24\",\"sumPoints\":3,\"chName\":null},{\"cage\":\"C2\"}]", null);
    assertEquals(2, birds.size());
    assertEquals("0001BHNA24", birds.get(0).tag);
    assertEquals("3", birds.get(0).sumPoints);
    assertEquals("", birds.get(0).chName);
    assertEquals("", birds.get(1).tag);
    assertEquals("C2", birds.get(1).cage);

    EggInfo egg = AppUtils.parseEgg("{\"recId\":\"7\",\"hatchDays\":-2}");
    assertEquals("7", egg.recId);
    assertEquals("-2", egg.hatchDays);
    assertEquals("", egg.cage);

    assertTrue(AppUtils.parseBreeders("").isEmpty());
    assertEquals("", AppUtils.parseBreeder("not json").user);
  }

  @Test
  public void tagRangeHasTheFormThatFetchBreederTagsSplits() {
    String range = AppUtils.buildTagRange("1", "50", "BHN", "A", "4");
    assertEquals("0001 .. 0050   BHN-A-04", range);
    assertEquals(23, range.length());
    assertEquals("0007 .. 0120   KSA-J-24", AppUtils.formatTagRange("KSA", "24", "7", "120", "J"));

    storeAccount("admin001", "admin123");
    PigeonServerClient client = new PigeonServerClient(Robolectric.buildActivity(Activity.class).setup().get());
    client.fetchBreederTags("admin001", range, "addTagsList");
    await(() -> client.response != null);
    assertEquals("1", client.response.rows);
    assertEquals("50", client.response.retInfo);
  }

  @Test
  public void validateFieldShowsTheErrorOnItsField() {
    Context c = RuntimeEnvironment.getApplication();
    EditText field = new EditText(c);
    // type, rejected, accepted: a code has 8 characters at least and a password 6, as the server asks
    String[][] cases = {{"0", "admin01", " admin001 "}, {"1", "12345", "123456"}, {"5", "1700000x", "+973 1700 0000"}, {"6", "admin@", "a@b.com"}};
    for (String[] t : cases) {
      int type = Integer.parseInt(t[0]);
      assertEquals(t[1], "", AppUtils.validateField(c, t[1], field, type));
      assertNotNull(t[1], field.getError());
      assertEquals(t[2], t[2].trim(), AppUtils.validateField(c, t[2], field, type));
      assertNull(t[2], field.getError());
    }
    AppUtils.validateField(c, "x", null, 6);
    assertTrue(ShadowToast.getTextOfLatestToast().contains(c.getString(R.string.Email)));
  }

  @Test
  public void signInStoresTheCredentialsForm() {
    Login login = Robolectric.buildActivity(Login.class, new Intent().putExtra("START_PAGE", 0)).setup().get();
    login.codeField.setText(" Admin001");
    login.passwordField.setText("Admin123 ");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past Login's 300 ms click guard
    login.submitButton.performClick();
    await(() -> login.client.response != null);
    assertEquals("1", login.client.response.auth);
    assertEquals("admin001", AppUtils.getUser(login));
    // data.json keeps admin123 as the app sends it: Base64 of the lower-cased password.
    assertEquals("YWRtaW4xMjM=", AppUtils.getPassword(login));
  }
}
