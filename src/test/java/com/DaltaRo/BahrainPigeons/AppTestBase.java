package com.DaltaRo.BahrainPigeons;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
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

  /** Sends an action for the stored account as the app does, with its appVer, and returns the stand-in's reply. */
  protected JSONObject act(String action, String... pairs) {
    Context c = RuntimeEnvironment.getApplication();
    try {
      StringBuilder form = new StringBuilder("action=" + action + "&appVer=" + AppUtils.getAppVersion(c) + "&user=" + AppUtils.getUser(c)
          + "&pass=" + URLEncoder.encode(AppUtils.getPassword(c), "UTF-8"));
      for (int i = 0; i < pairs.length; i += 2) form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
      HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/action.php").openConnection();
      http.setDoOutput(true);
      try (OutputStream out = http.getOutputStream()) { out.write(form.toString().getBytes(StandardCharsets.UTF_8)); }
      return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** A breeder registered as Login does and activated by the administrator, whose account is stored after. */
  protected void addBreeder(String code, String password, String name) {
    storeAccount(code, password);
    act("addNewBreeder", "name", name);
    storeAccount("admin001", "admin123");
    act("setBreederState", "breeder", code, "state", "0");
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
