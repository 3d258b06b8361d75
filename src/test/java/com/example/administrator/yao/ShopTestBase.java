package com.example.administrator.yao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import contorl.LoadMoreListView;
import fragment.MeFragment;
import info.AddressInfo;
import info.ShoppingCartInfo;
import lanlavik.YaoApp;
import net.YaoHttpClient;
import shopstub.ShopServer;

/** Drives the app from its launcher against the shop stand-in, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    /** Seeded users of stubs/shop-data.txt: the first has an address and orders, the second neither. */
    public static final String[] USER1 = {"13800000000", "123456"}, USER2 = {"13900000000", "654321"};
    /** The user_checked the app stores while no one is logged in. */
    protected static final String LOGGED_OUT = "_A{A*BB][123}";

    @BeforeClass
    public static void startServer() {
        ShopServer.start();
    }

    /** Passwords, codes and the member's token travel over https only, in every job. */
    @After
    public void noSecretsInClear() {
        assertEquals("", ShopServer.cleartext());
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
        String url = "https://shop.example/buy.php?app=member&act=register";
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

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected LoginAndRegister openLogin(MainActivity main) {
        tapMe(main, R.id.logo);
        return next(main, LoginAndRegister.class);
    }

    /** Logs in through the Me tab and the app's own login screen; returns the MainActivity it leads to. */
    protected MainActivity login(MainActivity main, String[] user) {
        LoginAndRegister login = openLogin(main);
        type(login, R.id.login_num, user[0]);
        type(login, R.id.login_password, user[1]);
        tap(login, R.id.login_button);
        waitUntil(login::isFinishing);
        return next(login, MainActivity.class);
    }

    /** The list's own rows, without its load-more footer. */
    protected static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Scrolls the list to its last row and lets it come to rest, as a user's fling does. */
    protected static void scrollToEnd(LoadMoreListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** At the list's top, drags down on its refresh layout well past the trigger distance and lets go. */
    protected static void pullToRefresh(SwipeRefreshLayout swipe, ListView list) throws Exception {
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        pull(swipe);
    }

    /** Drags down from the top of the refresh layout and lets go. */
    protected static void pull(SwipeRefreshLayout swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        // No frames are drawn here, so the spinner's move into place is ended by hand, as its last frame would.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                animationEnd.invoke(swipe.getChildAt(i));
            }
        }
    }

    /** Taps a category of the home grid and opens the goods list it starts. */
    protected GoodsList openCategory(MainActivity main, GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
        return next(main, GoodsList.class);
    }

    /** Finds goods through the home search, opens the first hit, taps "add to cart" once, then the details' cart icon;
     *  returns the cart once it shows their line. */
    protected ShoppingCart addAndOpenCart(MainActivity main, String keyword) {
        tap(main, R.id.main_shopping);
        tap(main, R.id.go_search);
        type(main, R.id.search, keyword);
        ListView found = main.findViewById(R.id.rl2).findViewById(R.id.listview);
        waitUntil(() -> found.getAdapter().getCount() > 1);
        found.performItemClick(null, 0, 0);
        GoodsDetails details = next(main, GoodsDetails.class);
        waitUntil(() -> text(details, R.id.name).contains(keyword));
        tap(details, R.id.add);
        waitUntil(() -> details.findViewById(R.id.add).isClickable());
        tap(details, R.id.shopping_cart);
        ShoppingCart cart = next(details, ShoppingCart.class);
        waitUntil(() -> row(cart.findViewById(R.id.listview), keyword) >= 0);
        return cart;
    }

    /** Posts to the stand-in as the app does, the logged-in member's token added. */
    protected static String post(String url, String... keysAndValues) {
        String[] keys = new String[keysAndValues.length / 2 + 1], values = new String[keys.length];
        for (int i = 0; i < keysAndValues.length; i += 2) {
            keys[i / 2] = keysAndValues[i];
            values[i / 2] = keysAndValues[i + 1];
        }
        keys[keys.length - 1] = "user_checked";
        values[keys.length - 1] = YaoApp.getUserInfo().getUser_checked();
        return new YaoHttpClient().doPost(keys, values, url);
    }

    /** Puts goods in the logged-in member's cart as the details' add button does. */
    protected static void cartAdd(String goodsId, int times) {
        for (int i = 0; i < times; i++) {
            post("https://shop.example/buy.php?app=cart&act=add", "goods_id", goodsId, "quantity", "1");
        }
    }

    protected ShoppingCart openCart(MainActivity main) {
        tap(main, R.id.main_me);
        tap(main, R.id.more_page_row3);
        ShoppingCart cart = next(main, ShoppingCart.class);
        waitUntil(() -> cart.findViewById(R.id.loading).getVisibility() == View.GONE);
        return cart;
    }

    /** The cart line of these goods, or -1. */
    protected static int row(ListView lines, String goodsName) {
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            if (((ShoppingCartInfo) lines.getAdapter().getItem(i)).getGoods_name().equals(goodsName)) {
                return i;
            }
        }
        return -1;
    }

    /** A view of the row the list's adapter shows for this position. */
    protected static View rowView(AbsListView lines, int position, int id) {
        return lines.getAdapter().getView(position, null, lines).findViewById(id);
    }

    protected static String rowText(AbsListView lines, int position, int id) {
        return ((TextView) rowView(lines, position, id)).getText().toString();
    }

    /** Hands what {@code child} finished with back to {@code parent}, as the system does. */
    protected static void returnTo(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The consignees the address list shows. */
    protected static ArrayList<String> consignees(ListView listView) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            names.add(((AddressInfo) listView.getAdapter().getItem(i)).getConsignee());
        }
        return names;
    }
}
