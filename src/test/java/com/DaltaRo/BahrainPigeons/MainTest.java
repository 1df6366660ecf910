package com.DaltaRo.BahrainPigeons;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTest extends AppTestBase {
  @Test
  public void startsSignedOut() {
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    assertEquals(2, main.screenMode);
    assertEquals(View.VISIBLE, main.signedOutLayout.getVisibility());
  }

  @Test
  public void homePanelFilledAfterSignIn() {
    storeAccount("admin001", "admin123");
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    await(() -> main.dataLoaded);
    assertEquals(0, main.screenMode);
    assertEquals("Administrator", main.userNameTv.getText().toString());
  }
}
