package com.example.administrator.yao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fragment.MeFragment;
import net.YaoHttpClient;
import shopstub.ShopServer;

/** Drives the app from its launcher against the shop stand-in, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    /** Seeded users of stubs/shop-data.txt: the first has an address and orders, the second neither. */
    public static final String[] USER1 = {"13800000000", "123456"}, USER2 = {"13900000000", "654321"};

    @BeforeClass
    public static void startServer() {
        ShopServer.start();
    }

    /** Starts the launcher, lets the splash's 2 s pass and opens what it starts. */
    protected MainActivity startApp() {
        Activity splash = Robolectric.buildActivity(StartPage.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(splash, MainActivity.class);
    }

    /** Opens the activity that {@code from} started last, checking its class. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, while the app's worker threads answer. */
    protected void waitUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 300; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(30);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    protected void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the Me tab and taps a view of it; the home grid's rows use the id "logo" too. */
    protected void tapMe(MainActivity main, int id) {
        tap(main, R.id.main_me);
        meView(main, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View meView(MainActivity main, int id) {
        return find(main.getSupportFragmentManager().getFragments(), MeFragment.class).getView().findViewById(id);
    }

    /** Registers a user of the test's own on the stand-in, as the register screen does. */
    protected static String[] register(String phone, String password) {
        YaoHttpClient http = new YaoHttpClient();
        String url = "http://shop.example/buy.php?app=member&act=register";
        http.doPost(new String[]{"phone_number", "step"}, new String[]{phone, "verify"}, url);
        http.doPost(new String[]{"phone_number", "password", "verify_code", "step"},
                new String[]{phone, password, ShopServer.lastCode(phone), "register"}, url);
        return new String[]{phone, password};
    }

    /** The fragment of that class among these. */
    protected static <T> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the Me tab and the app's own login screen; returns the MainActivity it leads to. */
    protected MainActivity login(MainActivity main, String[] user) {
        tapMe(main, R.id.logo);
        LoginAndRegister login = next(main, LoginAndRegister.class);
        type(login, R.id.login_num, user[0]);
        type(login, R.id.login_password, user[1]);
        tap(login, R.id.login_button);
        waitUntil(login::isFinishing);
        return next(login, MainActivity.class);
    }
}
