package com.DaltaRo.BahrainPigeons;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PigeonServer;

/** Starts a fresh server stand-in for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
  protected PigeonServer server;

  @Before
  public void startServer() {
    server = PigeonServer.start();
    System.setProperty("pigeon.server", server.baseUrl());
  }

  @After
  public void stopServer() {
    System.clearProperty("pigeon.server");
    server.stop();
  }

  /** Stores an account the way Login's sign in does. */
  protected static void storeAccount(String code, String password) {
    AppUtils.savePref(RuntimeEnvironment.getApplication(), "uCode", AppUtils.encodeValue(code));
    AppUtils.savePref(RuntimeEnvironment.getApplication(), "uPass", AppUtils.encodeValue(password));
  }

  /** Runs the main looper until the condition holds (server replies arrive from a background thread). */
  protected static void await(BooleanSupplier done) {
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) return;
      if (System.currentTimeMillis() > end) fail("timed out");
      try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
  }
}
