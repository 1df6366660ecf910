/*
 * Sends the keyboard's done action through the submit button's click, so pressing done takes the
 * same path as tapping the button. Returning false for other actions leaves them to default
 * handling.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.DaltaRo.BahrainPigeons.Login;

/** Triggers login when the user presses the IME done action. */
public final class LoginEditorActionListener implements TextView.OnEditorActionListener {
	public final Login login;
	public LoginEditorActionListener(Login login) { this.login = login; }

	@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			login.submitButton.performClick();
			return true;
		}
		return false;
	}
}
