/*
 * Drives the server-check screen and the export browser under Robolectric, reaching the
 * server-check screen from Main's options menu and the browser through an intent that carries a
 * title and a file name. The check tests tap the four site buttons in order and compare the URLs
 * or the fetched text with the local server's pages. The client-mode test stops that server and
 * starts a new one, reassigning server, so any later use of it gets the new base URL.
 */
package com.DaltaRo.BahrainPigeons;

import static com.DaltaRo.BahrainPigeons.PickersTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import server.PigeonServer;

public class WebScreensTest extends AppTestBase {

  /**
   * Selects the CheckServer menu item on a fully set-up Main and hands the intent Main started to
   * PickersTest.open, so the screen is built from the intent Main actually sent.
   */
  CheckServer openCheckServer() {
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    main.onOptionsItemSelected(new RoboMenuItem(R.id.CheckServer));
    return PickersTest.open(CheckServer.class, shadowOf(main).getNextStartedActivity());
  }

  @Test
  public void checkServerWebModeLoadsTheTestSiteAndTimesIt() {
    CheckServer check = openCheckServer();
    assertEquals("Mode : WebView", check.getActionBar().getSubtitle());
    String[] urls = {server.baseUrl(), server.baseUrl() + "/action.php?checkServerSpeed", server.baseUrl(),
      server.baseUrl() + "/get_breeder.php?name=abcd"};
    View[] buttons = {check.hostingerSiteButton, check.hostingerPhpButton, check.eu5SiteButton, check.eu5PhpButton};
    // Both site pairs point at the same base URL here, so entries 0 and 2 are equal. In WebView
    // mode, every button must leave the HTML and text panel hidden.
    for (int i = 0; i < 4; i++) {
      tap(buttons[i]);
      assertEquals(urls[i], check.urlView.getText().toString());
      assertEquals(urls[i], shadowOf(check.webView).getLastLoadedUrl());
      assertEquals(View.GONE, check.htmlAndTextLayout.getVisibility());
    }
    // The WebView's callbacks: a redirect is logged and loaded once (the client takes it), the finished page shows the elapsed time
    WebViewClient client = shadowOf(check.webView).getWebViewClient();
    // A true result means the client handled the redirect itself; the URL view must then end with
    // the redirect notice and the new URL.
    assertTrue(client.shouldOverrideUrlLoading(check.webView, server.baseUrl() + "/"));
    assertTrue(check.urlView.getText().toString().endsWith("Redirected to:\n\n" + server.baseUrl() + "/"));
    client.onPageFinished(check.webView, server.baseUrl() + "/");
    // The speed text must be milliseconds followed by a time of day to the millisecond, for
    // example 153 ms ( 14:02:07.481 ).
    assertTrue(check.serverSpeedView.getText().toString().matches("\\d+ ms \\( \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\)"));
  }

  @Test
  public void checkServerClientModeFetchesTheTestPages() {
    CheckServer check = openCheckServer();
    // The pingMode item switches the subtitle to Client, and the buttons then fetch the pages
    // instead of showing them in the WebView.
    check.onOptionsItemSelected(new RoboMenuItem(R.id.pingMode));
    assertEquals("Mode : Client", check.getActionBar().getSubtitle());
    String[] expected = {"Pigeon server stand-in", "checkServerSpeed OK", "Pigeon server stand-in", "0 public breeders match \"abcd\""};
    View[] buttons = {check.hostingerSiteButton, check.hostingerPhpButton, check.eu5SiteButton, check.eu5PhpButton};
    for (int i = 0; i < 4; i++) {
      tap(buttons[i]);
      assertEquals(View.GONE, check.webLayout.getVisibility());
      // The page is fetched off the main thread, so the test waits until the text view is filled
      // before checking it.
      await(() -> check.serverTextView.getText().length() > 0);
      assertTrue(check.serverTextView.getText().toString().contains(expected[i]));
      assertTrue(check.serverSpeedView.getText().toString().contains(" ms ( "));
      assertEquals("", check.errorsView.getText().toString());
      // Only the root page is HTML, and its rendered view must not keep the tags.
      if (i == 0) assertFalse(check.htmlView.getText().toString().contains("<"));
    }

    // A site that does not answer
    server.stop();
    // With the server stopped, the speed-check URL gets no answer, and the error view must end
    // with the no-reply notice.
    tap(check.hostingerPhpButton);
    await(() -> check.errorsView.getText().length() > 0);
    assertTrue(check.errorsView.getText().toString().endsWith("Nothing was returned"));
    // A new server replaces the stopped one, so the shared field points at a running instance
    // again.
    server = PigeonServer.start();
  }

  @Test
  public void checkServerAlertsWhenTheNetworkIsOff() {
    CheckServer check = openCheckServer();
    ConnectivityManager cm = (ConnectivityManager) check.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network makes the screen treat the network as off: it shows a toast and leaves
    // the URL view empty instead of loading.
    shadowOf(cm).setActiveNetworkInfo(null);
    tap(check.hostingerSiteButton);
    assertEquals(check.getString(R.string.NetworkIsOff), ShadowToast.getTextOfLatestToast());
    assertEquals("", check.urlView.getText().toString());
  }

  Browser openExport() {
    // TITLE and FILE-NAME are the extras Browser reads; the file is looked up under
    // BahrainPigeons/Export on external storage.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), Browser.class)
      .putExtra("TITLE", "Birds").putExtra("FILE-NAME", "Birds_24_x.html");
    return Robolectric.buildActivity(Browser.class, intent).setup().get();
  }

  @Test
  public void browserOpensTheExportedFileAndSharesIt() {
    Browser browser = openExport();
    String url = "file://" + Environment.getExternalStorageDirectory() + "/BahrainPigeons/Export/Birds_24_x.html";
    assertEquals(url, shadowOf(browser.webView).getLastLoadedUrl());
    // The file name shown is the path relative to the external storage directory.
    assertEquals("/BahrainPigeons/Export/Birds_24_x.html", browser.fileNameView.getText().toString());

    // Sharing wraps an ACTION_SEND of text/html, carrying the same file URL as EXTRA_STREAM, in a
    // chooser.
    browser.findViewById(R.id.ShareFile_iv).performClick();
    Intent chooser = shadowOf(browser).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("text/html", send.getType());
    assertEquals(Uri.parse(url), send.getParcelableExtra(Intent.EXTRA_STREAM));

    // Links open outside
    shadowOf(browser.webView).getWebViewClient().shouldOverrideUrlLoading(browser.webView, "http://example.com/x");
    // Any other URL clicked in the page starts an ACTION_VIEW intent instead of loading in the
    // WebView.
    assertEquals(Intent.ACTION_VIEW, shadowOf(browser).getNextStartedActivity().getAction());
  }

  @Test
  public void browserLoadErrorCloses() {
    Browser browser = openExport();
    // A load error for the file's own URL shows the export error toast and finishes the screen.
    shadowOf(browser.webView).getWebViewClient().onReceivedError(browser.webView, -1, "not found", browser.fileUrl);
    assertEquals(browser.getString(R.string.Error_CannotExportToFile), ShadowToast.getTextOfLatestToast());
    assertTrue(browser.isFinishing());
    // No title: nothing to show
    assertTrue(Robolectric.buildActivity(Browser.class).create().get().isFinishing());
  }
}
