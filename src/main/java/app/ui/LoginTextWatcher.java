/*
 * Recomputes the login screen's submit state on every edit. Only onTextChanged acts, and it runs
 * after the text has changed, so updateSubmitState sees the new text.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.DaltaRo.BahrainPigeons.Login;

/** Notifies the login screen whenever the watched text changes. */
public final class LoginTextWatcher implements TextWatcher {
	public final Login login;
	public LoginTextWatcher(Login login) { this.login = login; }

	@Override public void afterTextChanged(Editable s) { }

	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
		login.updateSubmitState();
	}
}
