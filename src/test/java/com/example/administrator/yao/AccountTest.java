/*
 * Drives the account screens end to end through the app's own UI against the shop server the tests
 * run on. Each UI test starts the app and opens the login screen, then types into fields and taps
 * buttons with the shared base's helpers. It then waits for a toast, for the activity to finish or
 * for the next activity to start, and checks what the app stored through YaoApp.getUserInfo(). The
 * register and reset tests read the issued verification code with ShopServer.lastCode, so a code
 * must be sent before it is read. The last test calls JsonUtil and YaoHttpClient directly.
 */
package com.example.administrator.yao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import info.SUserInfo;
import info.UserInfo;
import lanlavik.YaoApp;
import net.YaoHttpClient;
import shopstub.ShopServer;
import util.JsonUtil;

import org.junit.Test;

/** Login, register and reset password, from the Me tab's portrait against the shop stand-in. */
public class AccountTest extends ShopTestBase {

    @Test
    public void loginStoresUserAndReturnsToMain() {
        LoginAndRegister login = openLogin(startApp());
        // With neither field filled in, login is refused with the empty-field toast.
        tap(login, R.id.login_button);
        waitForToast("手机号/密码 不能为空");
        type(login, R.id.login_num, USER2[0]);
        type(login, R.id.login_password, "wrong");
        tap(login, R.id.login_button);
        waitForToast("密码错误");
        // After the wrong-password attempt the stored user_checked must still equal LOGGED_OUT.
        assertEquals(LOGGED_OUT, YaoApp.getUserInfo().getUser_checked());
        type(login, R.id.login_password, USER2[1]);
        tap(login, R.id.login_button);
        // Waiting for the login screen to finish guarantees the reply has been handled before the
        // stored user is read.
        waitUntil(login::isFinishing);
        UserInfo user = YaoApp.getUserInfo();
        // USER2 is the server's user 2, whose nick name is 小红.
        assertEquals("2", user.getUser_id());
        assertEquals("小红", user.getNick_name());
        assertNotEquals(LOGGED_OUT, user.getUser_checked());
        // Login returns to MainActivity, and once logged in the portrait on the Me tab opens
        // ChangeInfo rather than the login screen.
        MainActivity main = next(login, MainActivity.class);
        tapMe(main, R.id.logo);
        next(main, ChangeInfo.class);
    }

    @Test
    public void registerWithSentCodeThenLogin() {
        // Each test registers its own number, so the first login attempt below meets an account
        // that does not exist yet.
        String phone = "13755000001";
        LoginAndRegister login = openLogin(startApp());
        type(login, R.id.login_num, phone);
        type(login, R.id.login_password, "pw0001");
        tap(login, R.id.login_button);
        // The server answers that the number is not registered.
        waitForToast("该手机号未注册");
        // a finger's tap reaches only clickable views (performClick would not care)
        assertTrue(login.findViewById(R.id.send).isClickable());
        // Register switches to the registration panel inside the same activity.
        tap(login, R.id.register);
        assertEquals(View.VISIBLE, login.findViewById(R.id.register_content).getVisibility());
        type(login, R.id.register_num, phone);
        type(login, R.id.register_password, "pw0001");
        type(login, R.id.register_code, "x");
        tap(login, R.id.register_button);
        // A made-up code before any code was sent: the test only waits until the register button
        // is enabled again, meaning the reply has come back.
        waitUntil(() -> login.findViewById(R.id.register_button).isEnabled());
        assertTrue(login.findViewById(R.id.send).isClickable());
        tap(login, R.id.send);
        // After a send, the button counts down, starting at 179 seconds, and stays unclickable
        // while it counts, so a second send cannot be fired.
        waitUntil(() -> text(login, R.id.send).equals("179秒后再次获取"));
        assertFalse(login.findViewById(R.id.send).isClickable());
        type(login, R.id.register_password, "pw0001");
        type(login, R.id.register_code, "x");
        tap(login, R.id.register_button);
        // A code that differs from the one sent is rejected.
        waitForToast("验证码错误");
        // The code most recently issued to this phone is the correct one.
        type(login, R.id.register_code, ShopServer.lastCode(phone));
        tap(login, R.id.register_button);
        waitForToast("注册成功");
        // On success the login panel is shown again and the registration panel is hidden.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_content).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.register_content).getVisibility());
        type(login, R.id.login_num, phone);
        type(login, R.id.login_password, "pw0001");
        tap(login, R.id.login_button);
        waitUntil(login::isFinishing);
        // A new account's nick name is its phone number.
        assertEquals(phone, YaoApp.getUserInfo().getNick_name());
        next(login, MainActivity.class);
    }

    @Test
    public void resetPasswordThenOnlyNewOneWorks() {
        String phone = "13755000002";
        // The account is created with the old password before the app starts.
        register(phone, "old001");
        LoginAndRegister login = openLogin(startApp());
        // login_reset opens the first of the two reset screens.
        tap(login, R.id.login_reset);
        ReSetPasswordOne one = next(login, ReSetPasswordOne.class);
        type(one, R.id.num, phone);
        tap(one, R.id.send);
        waitUntil(() -> text(one, R.id.send).equals("179秒后再次获取"));
        type(one, R.id.code, ShopServer.lastCode(phone));
        // With the right code, step one finishes and opens step two.
        tap(one, R.id.button);
        waitUntil(one::isFinishing);
        ReSetPasswordTwo two = next(one, ReSetPasswordTwo.class);
        type(two, R.id.password1, "new001");
        type(two, R.id.password2, "new001");
        // Both password fields match, so the change is accepted and step two leads back to the
        // login screen.
        tap(two, R.id.button);
        waitForToast("密码修改成功");
        waitUntil(two::isFinishing);
        LoginAndRegister again = next(two, LoginAndRegister.class);
        type(again, R.id.login_num, phone);
        type(again, R.id.login_password, "old001");
        tap(again, R.id.login_button);
        // The old password no longer logs in.
        waitForToast("密码错误");
        type(again, R.id.login_password, "new001");
        tap(again, R.id.login_button);
        waitUntil(again::isFinishing);
        assertNotEquals(LOGGED_OUT, YaoApp.getUserInfo().getUser_checked());
    }

    /** Judge and the user parsers on the stand-in's own replies, and on replies missing a key. */
    @Test
    public void userParsersAndJudge() {
        JsonUtil json = new JsonUtil();
        YaoHttpClient http = new YaoHttpClient();
        // Judge splits a reply into done, msg and retval; index 0 is "true" on success, and index
        // 2 is the text the parsers take.
        String[] login = json.Judge(http.doPost(new String[]{"phone_number", "password"}, USER2,
                "https://shop.example/buy.php?app=member&act=login"));
        assertEquals("true", login[0]);
        UserInfo user = json.getUserInfo(login[2]);
        assertEquals("2", user.getUser_id());
        assertEquals("2", user.getGender());
        assertEquals("1992-3-8", user.getBirthday());
        // member_info needs the user id and the user_checked token obtained from the login reply.
        String[] info = json.Judge(http.doGet(new String[]{"user_id", "user_checked"},
                new String[]{"2", user.getUser_checked()}, "https://shop-api.example/buy.php?app=member&act=member_info"));
        SUserInfo sUser = json.getSUserInfo(info[2]);
        assertEquals("小红", sUser.getNick_name());
        assertEquals("", sUser.getPortrait());
        // Each object lacks a field the parser reads, so the parser returns null rather than a
        // half-filled object.
        assertNull(json.getUserInfo("{\"nick_name\":\"a\",\"portrait\":\"\",\"gender\":\"0\",\"birthday\":\"\",\"user_id\":\"9\",\"sess_id\":\"s\"}"));
        assertNull(json.getSUserInfo("{\"nick_name\":\"a\",\"portrait\":\"\",\"gender\":\"0\",\"user_id\":\"9\"}"));
        assertNull(json.getPhone("{}"));
        assertNull(json.getPortrait("{}"));
        // A missing msg and an empty retval both come back as null, while done still reads "true".
        String[] noMsg = json.Judge("{\"done\":\"true\",\"retval\":\"\"}");
        assertEquals("true", noMsg[0]);
        assertNull(noMsg[1]);
        assertNull(noMsg[2]);
        // Text that is not JSON at all gives a null done flag instead of throwing.
        assertNull(json.Judge("{DC*vxEDA}_^")[0]);
    }
}
