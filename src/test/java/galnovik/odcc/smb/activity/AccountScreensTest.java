/*
 * Drives the log-in, registration and password-reset activities through their widgets against the
 * cloud, then checks the toasts, dialogs, started activities and the static
 * SMBClientApplication.user that result. logIn fills the login form and presses its submit button
 * without waiting. requestCode asks for an SMS code, waits for the reply and the countdown's first
 * tick, and returns the pin the cloud recorded for that number. Replies are handled later than the
 * click, so every check of the user or of finishing waits with idleUntil first.
 */
package galnovik.odcc.smb.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Button;

import galnovik.odcc.smb.CloudTest;
import galnovik.odcc.smb.application.SMBClientApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main version's log in, register and password reset screens against the cloud replacement. */
public class AccountScreensTest extends CloudTest {

    /**
     * Keeps waiting until a toast with exactly this text has been shown, so callers do not depend
     * on how many looper passes the reply takes.
     */
    private static void awaitToast(String text) {
        idleUntil(() -> ShadowToast.showedToast(text));
    }

    /**
     * The login screen's submit button has the id register, so this presses log in. Callers wait
     * for finishing or for a refusal toast themselves.
     */
    private LoginActivity logIn(String phone, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.username, phone);
        type(login, R.id.password, password);
        click(login, R.id.register);
        return login;
    }

    /** Asks for a code and waits for the reply and the countdown's first tick, which opens the code window. */
    private String requestCode(Activity activity, String phone) {
        type(activity, R.id.phoneEditText, phone);
        click(activity, R.id.getCodeBtn);
        awaitToast("获取验证码成功！");
        // The countdown relabels the code button with the seconds left, so seeing 59 means the
        // first tick ran; the button must then be unclickable.
        Button get = (Button) activity.findViewById(R.id.getCodeBtn);
        idleUntil(() -> get.getText().toString().equals("59"));
        assertFalse(get.isClickable());
        // The pin is read back from the cloud's record for this number, so the test never depends
        // on how codes are made.
        return cloud.lastSmsPin(phone);
    }

    @Test
    public void logInOpensTheMainTabsAsTheAppsUser() {
        LoginActivity login = logIn("13800000000", "123456");
        // Finishing marks that the reply was handled; asserting earlier would see no started
        // activity and a null user.
        idleUntil(login::isFinishing);
        assertOpened(login, MainTabActivity.class);
        assertEquals("张三", SMBClientApplication.user.username);
        // The latest dialog the screen showed must no longer be showing once the login is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wrongPasswordAndUnknownNumberAreRefused() {
        LoginActivity login = logIn("13800000000", "000000");
        awaitToast("用户名/密码输入错误，请重新输入！");
        // Clearing the toast record makes the second wait match a new toast, not the first
        // refusal.
        ShadowToast.reset();
        type(login, R.id.username, "13700000000");
        type(login, R.id.password, "123456");
        click(login, R.id.register);
        awaitToast("用户名/密码输入错误，请重新输入！");
        assertFalse(login.isFinishing());
        assertNull(SMBClientApplication.user);
    }

    @Test
    public void loginInputRulesStopTheRequest() {
        // Each case is phone, password and the expected rule message; the third case's number has
        // only ten digits.
        String[][] cases = {{"13800000000", "", "密码不能为空！"}, {"", "123456", "账户不能为空！"},
                {"1380000000", "123456", "账户应为手机号！"}};
        LoginActivity login = open(LoginActivity.class);
        for (String[] c : cases) {
            ShadowToast.reset();
            type(login, R.id.username, c[0]);
            type(login, R.id.password, c[1]);
            click(login, R.id.register);
            // A failing input shows its specific toast and then the general invalid-input toast,
            // so the first is found among all shown toasts and the second must be the latest.
            assertTrue(c[2], ShadowToast.showedToast(c[2]));
            assertEquals("用户名或密码输入不合法！", ShadowToast.getTextOfLatestToast());
        }
        // No dialog ever appeared, which shows the invalid inputs stopped before any request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void leftButtonAndBackLeaveForTheMainTabs() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.leftBtn);
        assertTrue(login.isFinishing());
        assertOpened(login, MainTabActivity.class);

        login = open(LoginActivity.class);
        // Back goes through dispatchKeyEvent, so it reaches the activity's own key handling, and
        // it must open the main tabs, as the left button does.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        assertOpened(login, MainTabActivity.class);
    }

    @Test
    public void registerWithTheSmsCodeThenLoggedIn() {
        RegisterActivity register = open(RegisterActivity.class);
        String pin = requestCode(register, "13700000001");
        type(register, R.id.codeEditText, pin);
        type(register, R.id.passwordEditText, "abc123");
        click(register, R.id.register_r);
        idleUntil(register::isFinishing);
        // Registering is followed by a login: the register toast must have appeared, and the login
        // toast must be the latest one.
        assertTrue(ShadowToast.showedToast("注册成功！"));
        assertEquals("登陆成功！", ShadowToast.getTextOfLatestToast());
        assertOpened(register, MainTabActivity.class);
        // userid equal to the phone number shows the new account is the one logged in.
        assertEquals("13700000001", SMBClientApplication.user.userid);
    }

    @Test
    public void registerWithAWrongCodeIsReported() {
        RegisterActivity register = open(RegisterActivity.class);
        String pin = requestCode(register, "13700000002");
        // Swapping a leading 1 for 2, or any other first digit for 1, always gives a code that
        // differs from the pin. For example, 1234 becomes 2234 and 5678 becomes 1678.
        type(register, R.id.codeEditText, pin.charAt(0) == '1' ? "2" + pin.substring(1) : "1" + pin.substring(1));
        type(register, R.id.passwordEditText, "abc123");
        click(register, R.id.register_r);
        awaitToast("验证失败！");
        assertFalse(register.isFinishing());
        // A null next started activity means the failed check opened nothing.
        assertNull(shadowOf(register).getNextStartedActivity());
        assertNull(SMBClientApplication.user);
    }

    @Test
    public void registerInputRules() {
        RegisterActivity register = open(RegisterActivity.class);
        // A number starting with 12 fails the format check locally, so no countdown starts and the
        // button stays clickable.
        type(register, R.id.phoneEditText, "12800000000");
        click(register, R.id.getCodeBtn);
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        assertTrue(register.findViewById(R.id.getCodeBtn).isClickable());
        // Five characters fail the password rule. The six-character password passes it, but with
        // no code requested, registration reports the code as timed out.
        type(register, R.id.passwordEditText, "abc12");
        click(register, R.id.register_r);
        assertEquals("请输入正确的密码！", ShadowToast.getTextOfLatestToast());
        type(register, R.id.passwordEditText, "abc123");
        click(register, R.id.register_r);
        assertEquals("验证超时！请重新获取验证码！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetThePasswordThenItLogsIn() {
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        type(forget, R.id.phoneEditText, "13700000003");
        click(forget, R.id.getCodeBtn);
        // The reset refuses a number that is not registered, already at the code request.
        awaitToast("手机号未注册！");

        forget = open(ForgetPasswordActivity.class);
        String pin = requestCode(forget, "13900000000");
        type(forget, R.id.codeEditText, pin);
        type(forget, R.id.passwordEditText, "newpass");
        click(forget, R.id.register_r);
        awaitToast("修改密码成功！");
        assertTrue(forget.isFinishing());

        // Logging in with the new password proves the reset changed what the cloud stores.
        LoginActivity login = logIn("13900000000", "newpass");
        idleUntil(login::isFinishing);
        assertOpened(login, MainTabActivity.class);
        assertEquals("李四", SMBClientApplication.user.username);
    }
}
