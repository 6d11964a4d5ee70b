/*
 * Drives the login, registration, password-reset and user-agreement activities under Robolectric
 * against the cloud that CloudTest supplies, checking toasts, wait dialogs, started activities and
 * the started SMBService. Helpers wrap the shared flows: logIn fills in the credentials and taps
 * the login button, requestCode asks for an SMS code and waits until the cloud has recorded it and
 * the button's countdown has begun, and assertServiceStartedFor reads the next started service
 * from the activity's shadow. The screens answer on later loop turns, so tests wait with idleUntil
 * instead of asserting straight after a click.
 */
package galnovik.odcc.smb.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import galnovik.odcc.smb.CloudTest;
import galnovik.odcc.smb.activity.MainTabActivity;
import galnovik.odcc.smb.activity.R;
import galnovik.odcc.smb.activity.UserAgreementActivity;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.mode.User;
import galnovik.odcc.smb.service.SMBService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other version's log in, register, password reset and agreement screens against the cloud replacement. */
public class LoginScreensTest extends CloudTest {

    /**
     * ShadowToast remembers every toast shown, so this passes even if later toasts followed the
     * expected one.
     */
    private static void awaitToast(Activity activity, int id) {
        idleUntil(() -> ShadowToast.showedToast(activity.getString(id)));
    }

    /**
     * The login button's id is R.id.register. The method returns right after the click, so callers
     * have to wait for the reply themselves.
     */
    private LoginActivity logIn(String phone, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.username, phone);
        type(login, R.id.password, password);
        click(login, R.id.register);
        return login;
    }

    /** Asks for a code and waits for it and the countdown's first tick, which opens the code window. */
    private String requestCode(Activity activity, String phone) {
        type(activity, R.id.phoneEditText, phone);
        click(activity, R.id.getCodeBtn);
        // lastSmsPin returns null until the cloud holds a pin for this number, so waiting here
        // keeps the final lookup from returning null.
        idleUntil(() -> cloud.lastSmsPin(phone) != null);
        Button get = (Button) activity.findViewById(R.id.getCodeBtn);
        // The countdown's first tick relabels the button, and the button must stay unclickable
        // while it counts so a second request cannot be sent.
        idleUntil(() -> get.getText().toString().equals("179"));
        assertFalse(get.isClickable());
        return cloud.lastSmsPin(phone);
    }

    private static void assertServiceStartedFor(Activity activity, String phone) {
        // getNextStartedService pops the oldest started-service intent not yet read, so any
        // service started earlier in the test would be returned first.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(SMBService.class.getName(), service.getComponent().getClassName());
        // assertSame requires the very User instance held in SMBClientApplication.user, not merely
        // an equal one.
        assertSame(SMBClientApplication.user, service.getSerializableExtra("user"));
        assertEquals(phone, ((User) service.getSerializableExtra("user")).userid);
    }

    @Test
    public void logInOpensTheMainTabsAndStartsTheService() {
        // Set beforehand so the final assertion shows that a successful login clears the logout
        // flag.
        SMBClientApplication.application.isLogout = true;
        LoginActivity login = logIn("13800000000", "123456");
        // Waits until the screen has finished and the latest dialog, the login wait dialog, has
        // been dismissed.
        idleUntil(() -> login.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
        assertOpened(login, MainTabActivity.class);
        assertServiceStartedFor(login, "13800000000");
        assertEquals("张三", SMBClientApplication.user.username);
        assertFalse(SMBClientApplication.application.isLogout);
    }

    @Test
    public void wrongPasswordAndUnknownNumberHaveTheirMessages() {
        // A known number with a wrong password and an unregistered number are each refused with
        // their own message. Neither leaves a user set.
        LoginActivity login = logIn("13800000000", "000000");
        awaitToast(login, R.string.name_and_passward_input_err);
        type(login, R.id.username, "13700000000");
        type(login, R.id.password, "123456");
        click(login, R.id.register);
        awaitToast(login, R.string.phone_not_register);
        // The wait dialog has to close after the second failure, and the screen stays open for
        // another attempt.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertNull(SMBClientApplication.user);
    }

    @Test
    public void loginInputRulesStopTheRequest() {
        // Each row holds phone, password and the expected toast. A 10-digit number breaks the
        // phone rule and a five-character password breaks the length rule.
        Object[][] cases = {{"", "123456", R.string.phone_couldnot_empty}, {"1380000000", "123456", R.string.account_must_phone},
                {"13800000000", "", R.string.passward_couldnot_empty}, {"13800000000", "12345", R.string.passward_length}};
        LoginActivity login = open(LoginActivity.class);
        for (Object[] c : cases) {
            type(login, R.id.username, (String) c[0]);
            type(login, R.id.password, (String) c[1]);
            click(login, R.id.register);
            // The rule toasts appear as the click returns, so no wait is needed. The null dialog
            // check after the loop shows that no wait dialog was ever opened.
            assertEquals(login.getString((Integer) c[2]), ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void leftButtonAndBackLeaveForTheMainTabs() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.leftBtnLayout);
        assertTrue(login.isFinishing());
        assertOpened(login, MainTabActivity.class);

        login = open(LoginActivity.class);
        // Only a key-down event is sent; the screen acts on the down event alone.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        assertOpened(login, MainTabActivity.class);
    }

    @Test
    public void registeredNumberGetsNoCodeAndTheButtonIsFreed() {
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.phoneEditText, "13800000000");
        click(register, R.id.getCodeBtn);
        awaitToast(register, R.string.phone_is_register);
        Button get = (Button) register.findViewById(R.id.getCodeBtn);
        // After refusing an already registered number, the get-code button is back on its idle
        // label and clickable, and no pin was issued.
        assertEquals(register.getString(R.string.get), get.getText().toString());
        assertTrue(get.isClickable());
        assertNull(cloud.lastSmsPin("13800000000"));
    }

    @Test
    public void registerWithTheSmsCodeThenLoggedIn() {
        RegisterActivity register = open(RegisterActivity.class);
        // The pin is typed back unchanged, so registration succeeds and ends logged in.
        String pin = requestCode(register, "13600000001");
        awaitToast(register, R.string.send_code_sucess);
        type(register, R.id.codeEditText, pin);
        type(register, R.id.passwordEditText, "abc123");
        click(register, R.id.register_r);
        idleUntil(register::isFinishing);
        assertTrue(ShadowToast.showedToast(register.getString(R.string.register_success)));
        assertOpened(register, MainTabActivity.class);
        assertServiceStartedFor(register, "13600000001");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void registerWithAWrongCodeIsReported() {
        RegisterActivity register = open(RegisterActivity.class);
        String pin = requestCode(register, "13600000002");
        // Only the first digit changes, to 2 if it was 1 and to 1 otherwise, so the typed code
        // always differs from the pin. For example 1234 becomes 2234 and 5678 becomes 1678.
        type(register, R.id.codeEditText, pin.charAt(0) == '1' ? "2" + pin.substring(1) : "1" + pin.substring(1));
        type(register, R.id.passwordEditText, "abc123");
        click(register, R.id.register_r);
        // Read straight after the click: the wait dialog shows while the check runs, and its
        // closing marks the reply.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        idleUntil(() -> !wait.isShowing());
        assertEquals(register.getString(R.string.check_code_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        assertNull(SMBClientApplication.user);
    }

    @Test
    public void registerInputRules() {
        // Rows are phone, code, password and expected toast. Because no code was requested on this
        // screen, a well-formed code and password end in the time-out message, while a five-digit
        // code counts as a wrong code.
        Object[][] cases = {{"1380000000", "123456", "abc123", R.string.phone_number_err},
                {"13600000003", "12345", "abc123", R.string.check_code_fail},
                {"13600000003", "123456", "abc12", R.string.input_right_passward},
                {"13600000003", "123456", "abc123", R.string.code_send_time_out}};
        RegisterActivity register = open(RegisterActivity.class);
        for (Object[] c : cases) {
            type(register, R.id.phoneEditText, (String) c[0]);
            type(register, R.id.codeEditText, (String) c[1]);
            type(register, R.id.passwordEditText, (String) c[2]);
            click(register, R.id.register_r);
            assertEquals(register.getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void resetThePasswordThenItLogsIn() {
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        // An unregistered number is refused before any code is sent, and the button stays usable.
        type(forget, R.id.phoneEditText, "13600000004");
        click(forget, R.id.getCodeBtn);
        awaitToast(forget, R.string.phone_not_register);
        assertTrue(forget.findViewById(R.id.getCodeBtn).isClickable());

        // A registered number gets its code. The new password is then set, and a fresh login
        // proves it.
        String pin = requestCode(forget, "13900000000");
        type(forget, R.id.codeEditText, pin);
        type(forget, R.id.passwordEditText, "newpass");
        click(forget, R.id.register_r);
        awaitToast(forget, R.string.update_passward_success);
        assertTrue(forget.isFinishing());

        // The earlier password no longer matters; logging in with the new one shows the cloud
        // stored the change.
        LoginActivity login = logIn("13900000000", "newpass");
        idleUntil(login::isFinishing);
        assertEquals("李四", SMBClientApplication.user.username);
    }

    @Test
    public void agreementOpensFromTheRegisterScreen() throws IOException {
        RegisterActivity register = open(RegisterActivity.class);
        click(register, R.id.tvXieYi);
        Intent intent = shadowOf(register).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), intent.getComponent().getClassName());

        // The agreement screen is built from the captured intent, whose title is expected to be
        // empty.
        UserAgreementActivity agreement = open(UserAgreementActivity.class, intent);
        assertEquals("", ((TextView) agreement.findViewById(R.id.title)).getText().toString());
        String url = shadowOf((WebView) agreement.findViewById(R.id.content)).getLastLoadedUrl();
        assertEquals("file:///android_asset/user_agreement.html", url);
        // Reads the bundled asset directly to confirm that the page the WebView loads exists and
        // contains the agreement heading.
        try (InputStream page = agreement.getAssets().open("user_agreement.html")) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("用户协议"));
        }
        click(agreement, R.id.leftBtnLayout);
        assertTrue(agreement.isFinishing());
    }
}
