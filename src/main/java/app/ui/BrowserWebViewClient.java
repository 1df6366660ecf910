package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.DaltaRo.BahrainPigeons.AppUtils;
import com.DaltaRo.BahrainPigeons.Browser;
import com.DaltaRo.BahrainPigeons.R;

/** Shows an error and closes the browser when a page fails to load, and opens links with a view intent. */
public final class BrowserWebViewClient extends WebViewClient {
	public final Browser browser;
	public BrowserWebViewClient(Browser browser) { this.browser = browser; }

	/**
	 * Every load error, whatever its code, shows the export error string and then closes the
	 * Browser activity.
	 */
	@Override public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		AppUtils.showMessage(browser, browser.getString(R.string.Error_CannotExportToFile), true);
		browser.finish();
	}

	/**
	 * Each link is handed to an external view intent; returning true stops this WebView from
	 * loading it.
	 */
	@Override public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		browser.startActivity(intent);
		return true;
	}
}
