/*
 * Drives the account screens end to end against the test backend. It covers login from a saved
 * session or saved credentials, wrong passwords, registration and password recovery by SMS code,
 * profile and password edits, logout, and expired sessions. Tests type into fields, click views by
 * their visible text and follow started activities with next(). They check toasts, alert messages
 * and the keys saved through XTPreferenceManager.
 */
package com.galrazo.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrazo.mycar.activity.MainActivity;
import com.galrazo.mycar.activity.R;
import com.galrazo.mycar.activity.XTForgetPasswordActivity;
import com.galrazo.mycar.activity.XTLoginActivity;
import com.galrazo.mycar.activity.XTPersonCenterActivity;
import com.galrazo.mycar.activity.XTPersonInfoActivity;
import com.galrazo.mycar.activity.XTPersonModifyNameActivity;
import com.galrazo.mycar.activity.XTPersonModifyPasswordActivity;
import com.galrazo.mycar.activity.XTRegisterActivity;
import com.galrazo.mycar.utils.XTHttpRequest;
import com.galrazo.mycar.utils.XTPreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AccountJobsTest extends AppTest {
    /**
     * Built on the application context, so it uses the same XTPreference store that the app's
     * XTPreferenceManager instances open.
     */
    private final XTPreferenceManager prefs = new XTPreferenceManager(RuntimeEnvironment.getApplication());

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean started(Activity activity) {
        // Peeks without consuming the intent, so next() can still take it afterwards.
        return shadow(activity).peekNextStartedActivity() != null;
    }

    /**
     * Builds a fresh login screen and taps its button by label; the caller waits for the outcome.
     */
    private XTLoginActivity logIn(String phone, String password) {
        XTLoginActivity login = Robolectric.buildActivity(XTLoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pass, password);
        click(screen(login), "登录");
        return login;
    }

    @Test
    public void startGoesOnToTheMainScreenWithASavedSessionOrSavedCredentials() throws Exception {
        server.addUser("13900000001", "pw1", "", "");
        prefs.putString("SESSION", "0123abcd");
        // A non-empty saved session is enough for the main screen to be requested during setup,
        // with no waiting.
        XTLoginActivity login = Robolectric.buildActivity(XTLoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadow(login).getNextStartedActivity().getComponent().getClassName());

        prefs.putString("SESSION", "");
        prefs.putString("LOGINNAME", "13900000001");
        prefs.putString("PASSWORD", "pw1");
        // Clears the in-memory session as well, so the second start can get in only with the saved
        // name and password.
        XTHttpRequest.PHPSESSID = "";
        // The server is held for 3000 ms. If setup still finishes within 2000 ms, creating the
        // screen did not wait for the login reply; waitFor then covers the reply itself.
        holdServer(3000);
        long start = System.currentTimeMillis();
        XTLoginActivity second = Robolectric.buildActivity(XTLoginActivity.class).setup().get();
        assertTrue("the login screen waited for the server", System.currentTimeMillis() - start < 2000);
        waitFor(() -> started(second));
        next(second, MainActivity.class);
        assertTrue(prefs.getString("SESSION").length() > 0);
    }

    @Test
    public void logInTellsAWrongPasswordAndSavesTheSessionAndCredentials() {
        server.addUser("13900000002", "right", "", "");
        XTLoginActivity login = logIn("13900000002", "wrong");
        // A refused login shows the server's alert and starts no screen.
        assertEquals("用户名或密码错误", message());
        assertNull(shadow(login).peekNextStartedActivity());
        type(login, R.id.et_pass, "");
        click(screen(login), "登录");
        assertEquals("请输入密码", toast());

        XTLoginActivity again = logIn("13900000002", "right");
        waitFor(() -> started(again));
        next(again, MainActivity.class);
        // A successful login saves the phone number, the password and the current PHPSESSID under
        // LOGINNAME, PASSWORD and SESSION.
        assertEquals("13900000002", prefs.getString("LOGINNAME"));
        assertEquals("right", prefs.getString("PASSWORD"));
        assertEquals(XTHttpRequest.PHPSESSID, prefs.getString("SESSION"));
    }

    @Test
    public void registerWithTheSmsCodeOpensTheMainScreen() {
        XTRegisterActivity register = Robolectric.buildActivity(XTRegisterActivity.class).setup().get();
        type(register, R.id.et_phone, "13900000003");
        click(screen(register), "获取验证码");
        waitFor(() -> "验证码发送成功!".equals(toast()));
        // Once the code is sent, the code button is disabled.
        assertTrue(!register.findViewById(R.id.btn_code).isEnabled());
        type(register, R.id.et_pass, "secret");
        type(register, R.id.et_conpass, "secret");
        // A code the server did not send brings an alert.
        type(register, R.id.et_code, "12345x");
        click(screen(register), "提交");
        assertEquals("验证码错误", message());

        // server.smsCode gives the code issued to this phone, so this submit registers the user
        // and leaves a session.
        type(register, R.id.et_code, server.smsCode("13900000003"));
        click(screen(register), "提交");
        waitFor(() -> started(register));
        next(register, MainActivity.class);
        assertTrue(XTHttpRequest.PHPSESSID.length() > 0);
    }

    @Test
    public void registerChecksThePhoneAndThatThePasswordsMatch() {
        XTRegisterActivity register = Robolectric.buildActivity(XTRegisterActivity.class).setup().get();
        // A number that does not start with 1, and a ten-digit one, both get the same refusal
        // toast.
        type(register, R.id.et_phone, "23900000000");
        click(screen(register), "获取验证码");
        assertEquals("请输入合法的电话号码!", toast());
        type(register, R.id.et_phone, "1390000000");
        click(screen(register), "获取验证码");
        assertEquals("请输入合法的电话号码!", toast());
        type(register, R.id.et_phone, "13900000004");
        // Mismatched passwords are reported by toast; no SMS code was requested here.
        type(register, R.id.et_pass, "one");
        type(register, R.id.et_conpass, "two");
        click(screen(register), "提交");
        assertEquals("两次密码输入不一致", toast());
    }

    @Test
    public void recoverAPasswordWithTheSmsCodeThenOnlyTheNewOneLogsIn() {
        server.addUser("13900000005", "old", "", "");
        XTForgetPasswordActivity forget = Robolectric.buildActivity(XTForgetPasswordActivity.class).setup().get();
        type(forget, R.id.et_phone, "13900000005");
        click(screen(forget), "获取验证码");
        waitFor(() -> "验证码发送成功!".equals(toast()));
        type(forget, R.id.et_code, server.smsCode("13900000005"));
        type(forget, R.id.et_pass, "new");
        type(forget, R.id.et_conpass, "new");
        click(screen(forget), "提交");
        // The recovery screen finishes on success. After that, the old password must fail and the
        // new one must log in.
        waitFor(forget::isFinishing);
        assertEquals("密码找回成功，继续体验吧!", toast());

        logIn("13900000005", "old");
        assertEquals("用户名或密码错误", message());
        XTLoginActivity login = logIn("13900000005", "new");
        waitFor(() -> started(login));
    }

    @Test
    public void personCentreShowsTheProfileAndChangesNicknameAndPassword() throws Exception {
        server.addUser("13900000006", "pw", "老王", "wang@mycar.example");
        XTLoginActivity login = logIn("13900000006", "pw");
        waitFor(() -> started(login));
        MainActivity main = next(login, MainActivity.class);
        // Waiting for the saved nickname makes sure the profile has been fetched before the centre
        // is opened.
        waitFor(() -> "老王".equals(prefs.getString("nickname")));
        main.getWindow().findViewById(R.id.top_left_user_btn).performClick();
        XTPersonCenterActivity centre = next(main, XTPersonCenterActivity.class);
        assertEquals("老王", text(centre, R.id.nickname));
        assertEquals("ID:wang@mycar.example", text(centre, R.id.email));
        // No box was passed to addUser, so the box row shows the unbound label.
        assertEquals("未绑定", text(centre, R.id.tv_box));
        // The avatar arrives later, so the test waits until it is a BitmapDrawable.
        waitFor(() -> ((ImageView) centre.findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable);
        View header = centre.findViewById(R.id.mtop);
        int[] headerTop = new int[2], nicknameTop = new int[2];
        header.getLocationInWindow(headerTop);
        centre.findViewById(R.id.nickname).getLocationInWindow(nicknameTop);
        // The nickname's top must lie at or below the header's bottom edge and above the screen's
        // bottom, so it is neither under the header nor off screen.
        assertTrue(nicknameTop[1] >= headerTop[1] + header.getHeight() && nicknameTop[1] < screen(centre).getHeight());

        click(screen(centre), "老王");
        XTPersonInfoActivity info = next(centre, XTPersonInfoActivity.class);
        click(screen(info), "昵称");
        XTPersonModifyNameActivity name = next(info, XTPersonModifyNameActivity.class);
        type(name, R.id.et_name, "小王");
        click(screen(name), "保存");
        waitFor(name::isFinishing);
        assertEquals("修改成功!", toast());
        // Reads the profile from the backend with the app's own HTTP client, so the change is
        // checked on the server and not only on screen. A freshly built centre must show the new
        // name too.
        JSONObject user = new JSONObject(XTHttpRequest.getDefault(name).post("http://mycar.example/Appapi-User", null));
        assertEquals("小王", user.getJSONObject("data").getString("nickname"));
        assertEquals("小王", text(Robolectric.buildActivity(XTPersonCenterActivity.class).setup().get(), R.id.nickname));

        // The info screen is still alive beneath the finished name screen, so its rows can be
        // clicked again.
        click(screen(info), "修改密码");
        XTPersonModifyPasswordActivity password = next(info, XTPersonModifyPasswordActivity.class);
        type(password, R.id.et_old, "bad");
        type(password, R.id.et_new, "pw2");
        type(password, R.id.et_newcon, "pw2");
        click(screen(password), "保存");
        // A wrong old password gives an alert, and the screen stays open for a retry.
        assertEquals("旧密码错误", message());
        type(password, R.id.et_old, "pw");
        click(screen(password), "保存");
        waitFor(password::isFinishing);
        assertEquals("密码修改成功!", toast());

        // Logging out opens the login screen and blanks all three saved keys, and afterwards only
        // the changed password is used to log in.
        click(screen(info), "退出登录");
        next(info, XTLoginActivity.class);
        assertEquals("", prefs.getString("LOGINNAME"));
        assertEquals("", prefs.getString("PASSWORD"));
        assertEquals("", prefs.getString("SESSION"));
        XTLoginActivity relogin = logIn("13900000006", "pw2");
        waitFor(() -> started(relogin));
    }

    @Test
    public void anExpiredSessionLogsInAgainWithTheSavedCredentials() {
        server.addUser("13900000007", "pw", "", "");
        prefs.putString("LOGINNAME", "13900000007");
        prefs.putString("PASSWORD", "pw");
        // Sets a session id that no login in this test produced, with credentials saved. Saving
        // then logs in again, which starts the main screen, and the second save succeeds.
        XTHttpRequest.PHPSESSID = "feedface";
        XTPersonModifyNameActivity name = Robolectric.buildActivity(XTPersonModifyNameActivity.class).setup().get();
        type(name, R.id.et_name, "新名字");
        click(screen(name), "保存");
        waitFor(() -> started(name));
        next(name, MainActivity.class);
        click(screen(name), "保存");
        waitFor(name::isFinishing);
        assertEquals("修改成功!", toast());
    }

    @Test
    public void anExpiredSessionWithoutCredentialsAsksAndOpensTheLoginScreen() {
        // With no saved credentials, an invalid session ends in an alert whose OK opens login and
        // blanks the saved session.
        XTHttpRequest.PHPSESSID = "deadbeef";
        prefs.putString("SESSION", "deadbeef");
        XTPersonModifyNameActivity name = Robolectric.buildActivity(XTPersonModifyNameActivity.class).setup().get();
        type(name, R.id.et_name, "新名字");
        click(screen(name), "保存");
        assertEquals("登录已失效，请重新登录", message());
        click(dialog(), "确定");
        next(name, XTLoginActivity.class);
        assertEquals("", prefs.getString("SESSION"));
        assertNotNull(name);
    }
}
