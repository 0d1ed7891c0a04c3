/*
 * Robolectric tests that drive the account screens the way a user would and check what the app
 * stores and shows. Each test builds a fresh Host, launches screens through it, and advances the
 * app with run, runUntil or the polling waitFor, while Host.server() answers the app's requests
 * and can be stopped to simulate a lost connection. The static helpers carry the shared rules.
 * type fills fields from view id and text pairs. click fails unless the view is enabled and
 * handles the click. clickFor clears earlier toasts before clicking, so only a toast raised by
 * that click can satisfy the wait.
 */
package com.solrivik.insurcircle.account;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.activity.AgreementActivity;
import com.solrivik.insurcircle.activity.LoginActivity;
import com.solrivik.insurcircle.activity.MainActivity;
import com.solrivik.insurcircle.activity.RecoverPasswordActivity;
import com.solrivik.insurcircle.activity.RegisterActivity;
import com.solrivik.insurcircle.activity.RegisterNextActivity;
import com.solrivik.insurcircle.activity.ResetPasswordActivity;
import com.solrivik.insurcircle.activity.SettingActivity;
import com.solrivik.insurcircle.core.account.AccountDataHelper;
import com.solrivik.insurcircle.core.account.AccountManager;
import com.solrivik.insurcircle.host.Host;
import com.solrivik.utils.Device;
import com.solrivik.utils.PushUtil;
import com.tencent.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs (JOBS.md 2-7, 20, 21), run from their screens against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** Job 3: a right password stores the account, logs in to chat, caches the overview, opens Main. */
    @Test
    public void logInOpensMainAndRemembersPassword() {
        Host host = new Host();
        Context app = host.app();
        LoginActivity login = open(host, LoginActivity.class);
        // Ticking remember-password before any login is what later makes the stored password
        // refill a new Login screen and turns auto login on.
        click(login, R.id.tv_remember_password);
        // A login left for another screen before its reply logs in when tapped again on return.
        type(login, R.id.login_accounts, "13800000001", R.id.login_password, "agent123");
        click(login, R.id.login_btn);
        click(login, R.id.bt_to_register);
        // runUntil returns the Register screen once it is on top, and its back button is clicked
        // to come back to the same Login instance.
        click(host.runUntil(RegisterActivity.class, 3000), R.id.lv_login_back);
        host.runUntil(LoginActivity.class, 3000);
        logIn(host, login, "13800000001", "agent123");

        // The id the server returns for this account is also the name of the per-user preferences
        // file read just below and the chat id checked with checkSig.
        assertEquals(10001, AccountDataHelper.readUid(app));
        assertTrue(AccountManager.getInstance(app).isAutoLoginEnabled());
        // Chat login, and the overview (108 is answered only with the login's TOU360SSID cookie).
        waitFor(host, () -> AccountDataHelper.readChatLoginStatus(app)
                && "保险小张".equals(app.getSharedPreferences("10001", 0).getString("nickname", null)));
        // The server confirms that the chat signature the app saved was issued for user 10001.
        assertTrue(Host.server().checkSig("10001", AccountDataHelper.readChatSig(app)));
        // The session cookie from the login reply is kept as 32 lowercase hex characters.
        assertTrue(app.getSharedPreferences("BAApplication", 0).getString("TOU360SSID", "").matches("[0-9a-f]{32}"));

        // A fresh Login screen, not the first one, must show both saved fields.
        LoginActivity again = host.launch(new Intent(app, LoginActivity.class));
        assertEquals("13800000001", text(again, R.id.login_accounts));
        assertEquals("agent123", text(again, R.id.login_password));
    }

    /** Job 3: empty fields and each refused login give their message; so does a lost server. */
    @Test
    public void refusedLoginsGiveTheirMessages() {
        Host host = new Host();
        LoginActivity login = open(host, LoginActivity.class);
        // Nothing has been typed yet, so the click must raise the empty-fields message.
        clickFor(host, login, R.id.login_btn, "账号或密码不能为空");
        tryLogIn(host, login, "13800000001", "wrong99", "账号或密码错误");
        tryLogIn(host, login, "13800000003", "frozen123", "邮箱帐号验证或者帐号被冻结");
        tryLogIn(host, login, "13900000001", "customer123", "对不起，您的身份是金象保险客户，请用金象保险客户端登陆");
        // With the server stopped the same correct credentials can no longer be checked, so the
        // network-failure toast is expected.
        Host.server().stop();
        tryLogIn(host, login, "13800000001", "agent123", "网络错误,登录失败");
    }

    /** Job 2: stored credentials open Main; a refused, or failed (422, no server), auto login opens Login. */
    @Test
    public void autoLoginOpensMainOrLogin() {
        Host host = new Host();
        // Advancing the app 200 ms before reading app() and writing preferences lets the Host
        // finish starting.
        Context app = host.run(200).app();
        // The first-boot flag is turned off and credentials with auto login are stored, so a
        // launcher start can reach Main without any typing.
        app.getSharedPreferences("BAApplication", 0).edit().putBoolean("isFirstBootup", false).commit();
        AccountDataHelper.writeUsername(app, "13800000001");
        AccountDataHelper.writePassword(app, "agent123");
        AccountDataHelper.writeAutoLoginStatus(app, true);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        host.launch(launcher);
        host.runUntil(MainActivity.class, 5000);
        assertEquals(10001, AccountDataHelper.readUid(app));

        // A password the server refuses sends the next launcher start to Login.
        AccountDataHelper.writePassword(app, "stale-password");
        host.launch(launcher);
        LoginActivity refused = host.runUntil(LoginActivity.class, 5000);
        // assertNotSame proves a new Login instance was started after the network failure, rather
        // than the refused one simply staying on top.
        Host.server().stop();
        host.launch(launcher);
        assertNotSame(refused, host.runUntil(LoginActivity.class, 5000));
    }

    /** Job 4: phone checks, code sent, too frequent, zone spinner, wrong code, taken number, next. */
    @Test
    public void registerStepOneChecksPhoneAndCode() {
        Host host = new Host();
        LoginActivity login = open(host, LoginActivity.class);
        click(login, R.id.bt_to_register);
        RegisterActivity reg = host.runUntil(RegisterActivity.class, 3000);
        clickFor(host, reg, R.id.tv_get_verification_code, "手机号码不能为空");
        // Seven digits are rejected by the phone-format check before any code is requested.
        type(reg, R.id.et_register_accounts, "1380000");
        clickFor(host, reg, R.id.tv_get_verification_code, "请输入正确的手机号");
        type(reg, R.id.et_register_accounts, "13800000001");
        clickFor(host, reg, R.id.tv_get_verification_code, "验证码请求发送成功");
        // wrongCode returns a six-digit code that differs from the one the server last sent, so
        // this code is wrong.
        type(reg, R.id.btn_verification_code, wrongCode("13800000001"));
        clickFor(host, reg, R.id.btn_register_next, "您输入的验证码不正确");
        type(reg, R.id.btn_verification_code, Host.server().lastCode("13800000001"));
        // With the right code, step one still stops because this number already has an account.
        clickFor(host, reg, R.id.btn_register_next, "您注册的帐号已存在");

        click(reg, R.id.lv_login_back);
        click(host.runUntil(LoginActivity.class, 3000), R.id.bt_to_register);
        reg = host.runUntil(RegisterActivity.class, 3000);
        type(reg, R.id.et_register_accounts, "13800000001");
        // Even from a new Register screen, a second code request for the same number soon after is
        // refused as too frequent.
        clickFor(host, reg, R.id.tv_get_verification_code, "您获取验证码的操作过于频繁，请稍候再试！");
        ((Spinner) reg.findViewById(R.id.international_code_sp)).setSelection(1);
        // The 100 ms run lets the spinner's selection callback update the zone label.
        host.run(100);
        assertEquals("+852", text(reg, R.id.zone_code));
        type(reg, R.id.et_register_accounts, "61234567");
        clickFor(host, reg, R.id.tv_get_verification_code, "验证码请求发送成功");
        // The server keys the code by zone digits without the plus sign, followed by the local
        // number: 852 and 61234567 give 85261234567.
        type(reg, R.id.btn_verification_code, Host.server().lastCode("85261234567"));
        click(reg, R.id.btn_register_next);
        RegisterNextActivity next = host.runUntil(RegisterNextActivity.class, 3000);
        // The next step receives that same combined number as its phone extra.
        assertEquals("85261234567", next.getIntent().getStringExtra("phone"));
    }

    /** Job 5: password rules, agreement box and text, invitation code; the new account logs in. */
    @Test
    public void registerStepTwoMakesAnAccountThatLogsIn() {
        Host host = new Host();
        // The device id a registration sends is one string from the first call on.
        assertEquals(Device.getDeviceId(host.app()), Device.getDeviceId(host.app()));
        LoginActivity login = open(host, LoginActivity.class);
        click(login, R.id.bt_to_register);
        RegisterActivity reg = host.runUntil(RegisterActivity.class, 3000);
        type(reg, R.id.et_register_accounts, "13700000009");
        clickFor(host, reg, R.id.tv_get_verification_code, "验证码请求发送成功");
        type(reg, R.id.btn_verification_code, Host.server().lastCode("13700000009"));
        click(reg, R.id.btn_register_next);
        RegisterNextActivity next = host.runUntil(RegisterNextActivity.class, 3000);

        // Checks are in this order: empty password, then length under 6 (five characters fail),
        // then the unticked agreement box.
        clickFor(host, next, R.id.btn_register, "密码不能为空");
        type(next, R.id.et_password, "abc12");
        clickFor(host, next, R.id.btn_register, "密码长度不少于6位");
        type(next, R.id.et_password, "abc123");
        clickFor(host, next, R.id.btn_register, "注册本软件需要同意《金象保险使用协议》");
        click(next, R.id.title_agreement);
        AgreementActivity agreement = host.runUntil(AgreementActivity.class, 3000);
        waitForText(host, agreement, R.id.agreement, "金象保险使用协议");
        click(agreement, R.id.iv_nav_back);
        host.runUntil(RegisterNextActivity.class, 3000);
        // The agreement box is a CompoundButton, so click accepts it even though performClick may
        // report no listener.
        click(next, R.id.cb_agreement);
        // The server rejects an unknown invitation code and registration fails. Cleared to "", the
        // code is optional and registration succeeds.
        type(next, R.id.et_invitation_code, "NOSUCH");
        clickFor(host, next, R.id.btn_register, "注册失败");
        type(next, R.id.et_invitation_code, "");
        clickFor(host, next, R.id.btn_register, "注册成功");
        // Successful registration ends on a Login screen, where the new account must log in to
        // Main.
        logIn(host, host.runUntil(LoginActivity.class, 3000), "13700000009", "abc123");
    }

    /** Job 6: types 0, 1 and 3 show the server's text under their titles; a failure its toast. */
    @Test
    public void agreementShowsServerText() {
        Host host = new Host();
        // Each row holds the type extra, the expected page title and the expected start of the
        // loaded text.
        String[][] cases = {{"0", "用户协议", "金象保险使用协议"}, {"1", "注册协议", "金象保险使用协议"},
                {"3", "积分规则", "积分规则\n\n1."}};
        for (String[] c : cases) {
            // Each launch is preceded by 100 ms of app time, and its text is awaited by prefix.
            AgreementActivity a = host.run(100).launch(new Intent(host.app(), AgreementActivity.class)
                    .putExtra("type", Integer.parseInt(c[0])));
            assertEquals(c[1], text(a, R.id.tv_nav_page_title));
            waitForText(host, a, R.id.agreement, c[2]);
        }
        Host.server().stop();
        // Toasts from the earlier launches are cleared, so only the failed fetch can satisfy the
        // wait.
        ShadowToast.reset();
        host.launch(new Intent(host.app(), AgreementActivity.class).putExtra("type", 3));
        waitForToast(host, "协议获取失败");
    }

    /** Job 7: empty fields, unknown user, wrong code, then a new password that logs in. */
    @Test
    public void recoverPasswordSetsANewOne() {
        Host host = new Host();
        LoginActivity login = open(host, LoginActivity.class);
        click(login, R.id.btn_forget_password);
        RecoverPasswordActivity rec = host.runUntil(RecoverPasswordActivity.class, 3000);
        clickFor(host, rec, R.id.btn_reset_password, "手机号码，验证码以及密码不能为空");
        // The unknown-user message comes back even though this code was never requested, so the
        // account is checked first.
        type(rec, R.id.et_register_accounts, "13700000001", R.id.btn_verification_code, "123456",
                R.id.et_password, "newpass1");
        clickFor(host, rec, R.id.btn_reset_password, "该用户不存在");
        type(rec, R.id.et_register_accounts, "13800000002");
        clickFor(host, rec, R.id.tv_get_verification_code, "验证码请求发送成功");
        type(rec, R.id.btn_verification_code, wrongCode("13800000002"));
        // A wrong code refuses the change. The server's last code then succeeds, and the new
        // password logs in.
        clickFor(host, rec, R.id.btn_reset_password, "验证码不正确,密码修改失败");
        type(rec, R.id.btn_verification_code, Host.server().lastCode("13800000002"));
        clickFor(host, rec, R.id.btn_reset_password, "密码修改成功");
        logIn(host, host.runUntil(LoginActivity.class, 3000), "13800000002", "newpass1");
    }

    /** Job 20: settings show the account, agreement and hotline; logout clears it all, opens Login. */
    @Test
    public void settingsAndLogout() {
        Host host = new Host();
        Context app = host.app();
        SettingActivity setting = openSettings(host);
        assertEquals("13800000001", text(setting, R.id.tv_account));
        click(setting, R.id.tv_user_protocol);
        // The user-protocol link opens the agreement screen with type 0, the same type the
        // agreement test shows under its first title.
        assertEquals(0, host.runUntil(AgreementActivity.class, 3000).getIntent().getIntExtra("type", -1));
        // host.top() is the agreement screen just opened, and its back button returns to Settings.
        click(host.top(), R.id.iv_nav_back);
        host.runUntil(SettingActivity.class, 3000);
        click(setting, R.id.rl_service_call);
        // The dial intent is not taken over by the Host, so it is read from the Settings shadow's
        // list of started intents.
        Intent dial = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted first so the test can show that logout cancels it.
        PushUtil.pushNotify(app, 1, PushUtil.makeNotify(app, new Intent(), "在线客服", "hi", R.mipmap.small_logo_40x40, ""));
        click(setting, R.id.tv_logout);
        // Logout asks for confirmation in a dialog, and the confirm button is clicked through the
        // dialog's decor view.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.confirm_btn);
        host.runUntil(LoginActivity.class, 5000);
        // Logout must cancel every notification and end the chat login. The uid returns to 0, auto
        // login goes off and the userInfo preferences are emptied.
        waitFor(host, () -> shadowOf(nm).size() == 0 && !AccountDataHelper.readChatLoginStatus(app));
        assertNull(TIMManager.getInstance().getLoginUser());
        assertEquals(0, AccountDataHelper.readUid(app));
        assertFalse(AccountManager.getInstance(app).isAutoLoginEnabled());
        assertTrue(app.getSharedPreferences("userInfo", 0).getAll().isEmpty());
        // The server cleared the session cookie with its reply.
        assertEquals("", app.getSharedPreferences("BAApplication", 0).getString("TOU360SSID", null));
    }

    /** Job 21: mismatch and wrong old password refused; the new password then logs in. */
    @Test
    public void changePasswordThenLogIn() {
        Host host = new Host();
        click(openSettings(host), R.id.btn_change_psw);
        ResetPasswordActivity reset = host.runUntil(ResetPasswordActivity.class, 3000);
        type(reset, R.id.et_old_password, "agent123", R.id.et_new_password, "better456",
                R.id.et_confirm_password, "better457");
        clickFor(host, reset, R.id.btn_reset_submit, "两次输入的新密码不一致");
        // Only the old and confirm fields change; the new password stays better456, so the three
        // now match and only the old password is wrong.
        type(reset, R.id.et_old_password, "agent999", R.id.et_confirm_password, "better456");
        clickFor(host, reset, R.id.btn_reset_submit, "原密码不正确");
        type(reset, R.id.et_old_password, "agent123");
        clickFor(host, reset, R.id.btn_reset_submit, "密码修改成功");
        // A successful change returns to Settings, and then a directly launched Login accepts the
        // new password.
        host.runUntil(SettingActivity.class, 3000);
        logIn(host, host.launch(new Intent(host.app(), LoginActivity.class)), "13800000001", "better456");
    }

    /** Logs 13800000001 in, opens the Me tab and, once the profile is shown, the settings. */
    static SettingActivity openSettings(Host host) {
        LoginActivity login = open(host, LoginActivity.class);
        MainActivity main = logIn(host, login, "13800000001", "agent123");
        click(main, R.id.rb_tab_me);
        waitForText(host, main, R.id.tv_me_userid, "保险小张");
        click(main, R.id.tv_setting);
        return host.runUntil(SettingActivity.class, 3000);
    }

    /**
     * Used wherever a login must succeed: the test fails unless Main opens within 5000 ms of app
     * time.
     */
    static MainActivity logIn(Host host, Activity login, String user, String password) {
        type(login, R.id.login_accounts, user, R.id.login_password, password);
        click(login, R.id.login_btn);
        return host.runUntil(MainActivity.class, 5000);
    }

    /**
     * For logins expected to fail, the login screen stays on top and only the given toast is
     * awaited.
     */
    static void tryLogIn(Host host, Activity login, String user, String password, String toast) {
        type(login, R.id.login_accounts, user, R.id.login_password, password);
        clickFor(host, login, R.id.login_btn, toast);
    }

    /**
     * Advances the app 200 ms before launching, and returns the activity typed as requested.
     */
    static <T extends Activity> T open(Host host, Class<T> cls) {
        return host.run(200).launch(new Intent(host.app(), cls));
    }

    /**
     * If the server's last code is 000000 the result is 111111; otherwise it is 000000. Either way
     * it never equals the real code.
     */
    static String wrongCode(String phone) {
        return "000000".equals(Host.server().lastCode(phone)) ? "111111" : "000000";
    }

    /** Types into fields: pairs of view id and text. */
    static void type(Activity a, Object... idText) {
        // Arguments alternate between an Integer view id and a String text, so an odd count or a
        // wrong type throws.
        for (int i = 0; i < idText.length; i += 2) {
            ((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        }
    }

    /** Clicks a view of a screen or dialog; a disabled one, or one with no listener, fails the test. */
    static void click(Object where, int id) {
        // An Activity is searched through its window's decor view. Anything else must already be a
        // View, such as a dialog's decor view.
        View v = (where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where)
                .findViewById(id);
        // performClick returns false when no click listener is set. A checkbox still toggles
        // itself, so a false result is accepted only for a CompoundButton.
        assertTrue(v.isEnabled() && (v.performClick() || v instanceof CompoundButton));
    }

    /**
     * Throws if the id is missing from the screen or the view is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks, then runs the app until the latest toast is the given text. */
    static void clickFor(Host host, Activity a, int id, String toast) {
        // Clearing first stops an identical toast from an earlier step from passing the wait.
        ShadowToast.reset();
        click(a, id);
        waitForToast(host, toast);
    }

    /**
     * Only the most recent toast counts; a matching toast followed by another one does not.
     */
    static void waitForToast(Host host, String toast) {
        waitFor(host, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A prefix match, so the agreement text can be checked by its heading alone.
     */
    static void waitForText(Host host, Activity a, int id, String start) {
        waitFor(host, () -> text(a, id).startsWith(start));
    }

    static void waitFor(Host host, BooleanSupplier done) {
        // The condition is tested before each step. While it is false, the loop asserts that less
        // than 5000 ms of wall-clock time has passed and then advances the app by 50 ms. The
        // failure message names the top activity and the latest toast.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); host.run(50)) {
            assertTrue("timed out; top " + host.top() + ", toast " + ShadowToast.getTextOfLatestToast(),
                    System.currentTimeMillis() < end);
        }
    }
}
