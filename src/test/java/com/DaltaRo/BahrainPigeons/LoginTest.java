/*
 * Tests the Login activity on its four pages, which open takes as START_PAGE: sign in, new user,
 * change password and forgot password. Fields are filled with type and sent through submit or the
 * keyboard's Done, each first letting a second of looper time pass, and replied or isFinishing
 * tells when the server's answer has been handled. Some tests check the submit button's enabled
 * state as fields change, others what the stored account and Main show afterwards, and a new user
 * can only sign in once the administrator has activated the account with setBreederState.
 */
package com.DaltaRo.BahrainPigeons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
  static Login open(int page) {
    return Robolectric.buildActivity(Login.class, new Intent(RuntimeEnvironment.getApplication(), Login.class)
        .putExtra("START_PAGE", page)).setup().get();
  }

  /** Types into the fields in order, the way a user fills the form. */
  static void type(EditText[] fields, String... texts) {
    // Only as many fields as texts are filled, in array order, so the field order must match the
    // form being tested.
    for (int i = 0; i < texts.length; i++) fields[i].setText(texts[i]);
  }

  /** Taps submit (clicks closer than 300 ms to the last one are dropped, so time passes first). */
  static void submit(Login login) {
    // A second of looper time passes before the tap so the 300 ms guard cannot drop it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    login.submitButton.performClick();
  }

  /** Presses the keyboard's Done in the field, which submits the form too. */
  static void done(EditText field) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    field.onEditorAction(EditorInfo.IME_ACTION_DONE);
  }

  static void signIn(Login login, String code, String password) {
    type(new EditText[]{login.codeField, login.passwordField}, code, password);
    submit(login);
  }

  /** Submitting marks the client busy until the reply has been handled. */
  static boolean replied(Login login) {
    return !login.client.busy;
  }

  @Test
  public void signInReturnsToMainWithHomePanel() {
    // Main stays alive, paused and stopped while Login runs, then restarts, as when a user comes
    // back from the sign-in screen.
    ActivityController<Main> mc = Robolectric.buildActivity(Main.class).setup();
    Main main = mc.get();
    main.findViewById(R.id.SignIn_btn).performClick();
    Intent start = shadowOf(main).getNextStartedActivity();
    mc.pause().stop();
    Login login = Robolectric.buildActivity(Login.class, start).setup().get();
    assertEquals(0, login.pageMode);
    // The code carries a leading space and capitals yet ends up stored as admin001, so the code is
    // trimmed and lower-cased; the padded, capitalised password signs in too.
    signIn(login, " Admin001", "Admin123 ");
    Dialog progress = ShadowDialog.getLatestDialog();
    assertTrue(progress instanceof ProgressDialog && progress.isShowing());
    // A second tap while the request runs sends nothing and leaves no dialog behind
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    login.submitButton.performClick();
    await(login::isFinishing);
    // Both the progress dialog and the latest dialog must be closed once Login finishes.
    assertFalse(progress.isShowing());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertEquals("admin001", AppUtils.getUser(login));
    mc.restart().start().resume();
    await(() -> main.dataLoaded);
    // After the restart Main loads its data for the signed-in account on screen 0 and shows the
    // administrator's name.
    assertEquals(0, main.screenMode);
    assertEquals("Administrator", main.userNameTv.getText().toString());
  }

  @Test
  public void wrongPasswordSelectsFieldAndTooManyOpensForgotPassword() {
    Login login = open(0);
    signIn(login, "admin001", "wrongpass");
    await(() -> replied(login));
    assertEquals(0, login.passwordField.getSelectionStart());
    // A wrong password selects the whole entry, characters 0 to 9 of wrongpass, so the user can
    // type over it, and Login stays open.
    assertEquals(9, login.passwordField.getSelectionEnd());
    assertFalse(login.isFinishing());
    // After five failures in all, Login moves to page 3, forgot password, and the stored password
    // is empty.
    for (int i = 0; i < 4; i++) {
      signIn(login, "admin001", "wrongpass");
      await(() -> replied(login));
    }
    assertEquals(3, login.pageMode);
    assertEquals("", AppUtils.getPassword(login));
  }

  @Test
  public void newUserCanSignInOnceActivated() {
    Login login = open(1);
    type(new EditText[]{login.nameField, login.emailField, login.phoneField, login.codeField, login.passwordField,
        login.repeatPasswordField, login.passHintField},
        "New Breeder", "new@mail.example", "17001234", "newuser01", "secret1", "secret1", "pigeons");
    // All seven new-user fields are valid here, so submit is enabled before it is tapped.
    assertTrue(login.submitButton.isEnabled());
    submit(login);
    await(login::isFinishing);
    assertEquals(login.getString(R.string.AddedSuccessfully), ShadowToast.getTextOfLatestToast());
    storeAccount("admin001", "admin123");
    // Until the administrator sets the breeder's state to 0 the new account is not active; the
    // sign-in that follows needs that step.
    act("setBreederState", "breeder", "newuser01", "state", "0");
    Login again = open(0);
    signIn(again, "newuser01", "secret1");
    await(again::isFinishing);
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    await(() -> main.dataLoaded);
    assertEquals("New Breeder", main.userNameTv.getText().toString());
  }

  @Test
  public void changedPasswordSignsIn() {
    storeAccount("admin001", "admin123");
    Login login = open(2);
    EditText[] fields = {login.passwordField, login.repeatPasswordField, login.newPasswordField};
    type(fields, "admin123", "abc", "abc");
    // Done in the new password field submits the form, and with abc as the repeat and new password
    // the check puts an error on the repeat field.
    done(login.newPasswordField);
    assertNotNull(login.repeatPasswordField.getError());
    type(fields, "admin123", "newpass1", "newpass1");
    submit(login);
    await(login::isFinishing);
    assertEquals(login.getString(R.string.PasswordChanged), ShadowToast.getTextOfLatestToast());
    Login again = open(0);
    signIn(again, "admin001", "newpass1");
    await(again::isFinishing);
    // After the change the new password signs in and a non-empty password is stored.
    assertNotEquals("", AppUtils.getPassword(again));
  }

  @Test
  public void forgotPasswordSendsIt() {
    Login login = open(0);
    login.onOptionsItemSelected(new RoboMenuItem(R.id.ForgotPass));
    assertEquals(3, login.pageMode);
    type(new EditText[]{login.codeField, login.emailField, login.passHintField}, "admin001", "admin@pigeon-server.example", "admin");
    submit(login);
    // Forgot password asks for confirmation in an alert, and only its positive button sends the
    // request.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    await(login::isFinishing);
    assertEquals(login.getString(R.string.PasswordSentToEmail), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void showPasswordMenuAndStayAfterLogin() {
    AppUtils.setBooleanPref(RuntimeEnvironment.getApplication(), "StayAfterLogin", true);
    Login login = open(0);
    login.onOptionsItemSelected(new RoboMenuItem(R.id.ShowPassword));
    // The menu item toggles the password field between no transformation, text shown, and
    // PasswordTransformationMethod, text hidden.
    assertNull(login.passwordField.getTransformationMethod());
    login.onOptionsItemSelected(new RoboMenuItem(R.id.ShowPassword));
    assertTrue(login.passwordField.getTransformationMethod() instanceof PasswordTransformationMethod);
    signIn(login, "admin001", "admin123");
    await(() -> replied(login));
    // The reply has one row, so the sign-in succeeded, yet with StayAfterLogin set Login does not
    // finish.
    assertEquals("1", login.client.response.rows);
    assertFalse(login.isFinishing());
  }

  @Test
  public void submitStateFollowsTheFieldRules() {
    Login login = open(0);
    type(new EditText[]{login.codeField, login.passwordField}, "admin01", "admin123");
    // With admin01 as the code submit stays disabled, and the code admin001 enables it.
    assertFalse(login.submitButton.isEnabled());
    login.codeField.setText("admin001");
    assertTrue(login.submitButton.isEnabled());
    login.setMode(1);
    EditText[] newUser = {login.nameField, login.emailField, login.phoneField, login.codeField, login.passwordField,
        login.repeatPasswordField, login.passHintField};
    type(newUser, "New Breeder", "new@mail.example", "17001234", "newuser01", "secret1", "secret2", "pigeons");
    assertFalse(login.submitButton.isEnabled());
    type(newUser, "New Breeder", "not-an-email", "17001234", "newuser01", "secret1", "secret1", "pigeons");
    assertFalse(login.submitButton.isEnabled());
    login.setMode(2);
    EditText[] change = {login.passwordField, login.repeatPasswordField, login.newPasswordField};
    // In change mode the fields are current, repeat and new password: a new password equal to the
    // current one, or repeat and new that differ, keep submit disabled until repeat and new match.
    type(change, "admin123", "admin123", "admin123");
    assertFalse(login.submitButton.isEnabled());
    type(change, "admin123", "newpass1", "newpass2");
    assertFalse(login.submitButton.isEnabled());
    login.newPasswordField.setText("newpass1");
    assertTrue(login.submitButton.isEnabled());
    login.setMode(3);
    // In forgot mode an email without a dot in its domain is rejected and a full one enables
    // submit.
    type(new EditText[]{login.emailField, login.passHintField}, "admin@mail", "abc");
    assertFalse(login.submitButton.isEnabled());
    login.emailField.setText("admin@mail.example");
    assertTrue(login.submitButton.isEnabled());
  }

  @Test
  public void harmlessMistakesSendNothing() {
    Login login = open(0);
    signIn(login, "", "admin123");
    // An empty code sends nothing and marks the code field with an error.
    assertNotNull(login.codeField.getError());
    login.setMode(1);
    type(new EditText[]{login.nameField, login.emailField, login.phoneField, login.codeField, login.passwordField,
        login.repeatPasswordField, login.passHintField},
        "New Breeder", "new@mail.example", "17001234", "newuser01", "secret1", "secret2", "pigeons");
    done(login.repeatPasswordField);
    // Mismatched passwords on the new-user page stop at a toast on Done, and no password is
    // stored.
    assertEquals(login.getString(R.string.PasswordsAreDifferent), ShadowToast.getTextOfLatestToast());
    assertEquals("", AppUtils.getPassword(login));
  }
}
