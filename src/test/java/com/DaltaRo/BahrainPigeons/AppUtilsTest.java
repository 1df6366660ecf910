/*
 * Checks AppUtils parsing and field validation on their own: JSON text becomes BirdInfo, EggInfo
 * and breeder objects, and bad input gives blank fields rather than exceptions.
 */
package com.DaltaRo.BahrainPigeons;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.EditText;

import com.DaltaRo.BahrainPigeons.AppUtils.BirdInfo;
import com.DaltaRo.BahrainPigeons.AppUtils.EggInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AppUtilsTest extends AppTestBase {

  @Test
  public void parsersFillFieldsByKeyAndLeaveMissingOnesBlank() {
    // Numbers come back in string form, a JSON null as an empty string and a missing key as an
    // empty field, so sumPoints 3 reads "3" and the second bird's tag is blank.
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
  public void validateFieldRejectsAPhoneWithLettersAndToastsWithoutAField() {
    Context c = RuntimeEnvironment.getApplication();
    EditText field = new EditText(c);
    // A failed check returns an empty string; kind 5 marks the given field with an error, while
    // kind 6 with a null field falls back to a toast naming the email field.
    assertEquals("", AppUtils.validateField(c, "1700000x", field, 5));
    assertNotNull(field.getError());
    assertEquals("", AppUtils.validateField(c, "x", null, 6));
    assertTrue(ShadowToast.getTextOfLatestToast().contains(c.getString(R.string.Email)));
  }
}
