package app.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.DaltaRo.BahrainPigeons.CheckServer;

/**
 * Logs redirects into the CheckServer screen and reports the elapsed time when a page finishes.
 */
public final class RedirectLoggingWebViewClient extends WebViewClient {
	public final CheckServer server;
	public RedirectLoggingWebViewClient(CheckServer server) { this.server = server; }

	@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Reports the time first, then empties the WebView cache, disk files included.
		CheckServer.showElapsedTime(server);
		view.clearCache(true);
	}

	@Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Each redirect target is appended to urlView and loaded in this same WebView, once: true
		// keeps the WebView from loading it again.
		server.urlView.append("\n\nRedirected to:\n\n" + url);
		view.loadUrl(url);
		return true;
	}
}
