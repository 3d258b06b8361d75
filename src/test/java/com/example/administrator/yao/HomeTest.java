/*
 * Drives the home tab (ShoppingFragment), its search panel, the category lists and the sale tab
 * (SShoppingFragment) from MainActivity. Rows are counted with the base's rows helper. Paged lists
 * load ten rows first and more on scrollToEnd. The category test fails requests on purpose by
 * swapping the default ProxySelector, so every connection goes either to a closed loopback port or
 * to a local HttpServer that answers with done false. opened taps a row and returns the goods_id
 * from the intent it started, and settle waits so the tests can check that nothing more arrives.
 */
package com.example.administrator.yao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import contorl.LoadMoreListView;
import fragment.SShoppingFragment;
import fragment.ShoppingFragment;
import info.MainItemInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Home tab, search, category lists and the sale tab, driven from the app's start. */
public class HomeTest extends ShopTestBase {

    @Test
    public void homeShowsBannerAndCategoriesAndPullReloads() throws Exception {
        MainActivity main = startApp();
        View home = find(main.getSupportFragmentManager().getFragments(), ShoppingFragment.class).getView();
        GridView grid = home.findViewById(R.id.gview);
        // Eight categories, the first 感冒发烧 and the last 特价专区.
        waitUntil(() -> grid.getAdapter().getCount() == 8);
        assertEquals("感冒发烧", name(grid, 0));
        assertEquals("特价专区", name(grid, 7));
        // The banner pager is nested two levels inside ll.
        ViewPager banner = (ViewPager) ((ViewGroup) ((ViewGroup) home.findViewById(R.id.ll)).getChildAt(0)).getChildAt(0);
        waitUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After three seconds of looper time the banner has moved from page 0 to page 1 on its
        // own.
        assertEquals(1, banner.getCurrentItem());

        SwipeRefreshLayout swipe = home.findViewById(R.id.sr);
        waitUntil(() -> !swipe.isRefreshing());
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        waitUntil(() -> !swipe.isRefreshing());
        // After a pull the grid still has eight categories, not sixteen, so a refresh replaces the
        // list rather than appending to it.
        assertEquals(8, grid.getAdapter().getCount());
    }

    @Test
    public void searchPagesDropsOutdatedAnswersAndCancelClears() {
        MainActivity main = startApp();
        View home = find(main.getSupportFragmentManager().getFragments(), ShoppingFragment.class).getView();
        home.findViewById(R.id.go_search).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl2).getVisibility());
        EditText search = home.findViewById(R.id.search);
        LoadMoreListView list = home.findViewById(R.id.listview);
        search.setText("片");
        waitUntil(() -> rows(list) == 10);
        scrollToEnd(list);
        waitUntil(() -> rows(list) == 16);
        scrollToEnd(list);
        settle();
        // 片 matches 16 goods: a first page of 10, then 6 more, and a further scroll at the end
        // adds nothing.
        assertEquals(16, rows(list));

        search.setText("感冒");
        // 感冒 is cleared at once, so the empty query must show no rows even if the answer for 感冒
        // arrives afterwards.
        search.setText("");
        settle();
        assertEquals(0, rows(list));
        search.setText("没有这种药");
        settle();
        // A query with no matches leaves the list empty.
        assertEquals(0, rows(list));

        search.setText("布洛芬");
        waitUntil(() -> rows(list) == 1);
        // 布洛芬 matches only goods 2.
        assertEquals("2", opened(main, list, 0));
        home.findViewById(R.id.cancle_button).performClick();
        // Cancel empties the list and the query and hides the search panel.
        assertEquals(0, rows(list));
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.rl2).getVisibility());
    }

    @Test
    public void categoryOpensItsGoodsPagesAndReloadsAfterFailure() throws Exception {
        MainActivity main = startApp();
        GridView grid = find(main.getSupportFragmentManager().getFragments(), ShoppingFragment.class).getView()
                .findViewById(R.id.gview);
        waitUntil(() -> grid.getAdapter().getCount() == 8);
        GoodsList cold = openCategory(main, grid, 0);
        assertEquals("感冒发烧", text(cold, R.id.title));
        LoadMoreListView list = cold.findViewById(R.id.listview);
        waitUntil(() -> rows(list) == 10);
        scrollToEnd(list);
        // Category 0 has 12 goods, loaded as 10 then 2, and with everything loaded the list has no
        // footer.
        waitUntil(() -> rows(list) == 12);
        assertEquals(0, list.getFooterViewsCount());
        assertEquals("1", opened(cold, list, 0));

        GoodsList sale = openCategory(main, grid, 7);
        assertEquals("特价专区", text(sale, R.id.title));
        LoadMoreListView saleList = sale.findViewById(R.id.listview);
        waitUntil(() -> rows(saleList) == 10);
        // The sale category, last in the grid, also lists goods 1 first.
        assertEquals("1", opened(sale, saleList, 0));

        // A first page that fails, through the network or by the shop's refusal, offers a reload that tries
        // again; a later page that fails leaves the footer's retry row, whose tap loads it.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            // Every request gets a well-formed reply with done false, so the app sees a refusal
            // rather than a network error.
            byte[] body = "{\"done\":\"false\",\"msg\":\"系统繁忙\",\"retval\":\"\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            // First, port 1 on loopback, where connecting is expected to fail; second, the
            // refusing server.
            for (InetSocketAddress proxy : new InetSocketAddress[]{new InetSocketAddress("127.0.0.1", 1), refusing.getAddress()}) {
                // Category 1 is opened with all traffic redirected, so its first page fails and
                // the reload view shows.
                GoodsList failed = through(proxy, () -> {
                    GoodsList opened = openCategory(main, grid, 1);
                    waitUntil(() -> opened.findViewById(R.id.reload).isShown());
                    return opened;
                });
                // Reload runs with the normal selector and gets the first 10 rows.
                tap(failed, R.id.reload);
                LoadMoreListView stomach = failed.findViewById(R.id.listview);
                waitUntil(() -> rows(stomach) == 10);
                // The adapter's view at position 10, one past the ten rows, is the footer row.
                View footer = stomach.getAdapter().getView(10, null, stomach);
                // The next page is requested while redirected, so it fails and the footer shows
                // its retry row ll2.
                through(proxy, () -> {
                    scrollToEnd(stomach);
                    waitUntil(() -> footer.isShown() && footer.findViewById(R.id.ll2).isShown());
                    return null;
                });
                footer.performClick();
                // Tapping the footer with the normal selector loads the rest; category 1 has 11
                // goods.
                waitUntil(() -> rows(stomach) == 11);
            }
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            refusing.stop(0);
        }
    }

    /** Runs the steps with every connection going to the given proxy. */
    private static <T> T through(InetSocketAddress proxy, Callable<T> steps) throws Exception {
        // The previous default is restored in finally, so later steps and tests connect directly
        // even when the steps throw.
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // Every URI goes through the given address as an HTTP proxy.
                return List.of(new Proxy(Proxy.Type.HTTP, proxy));
            }

            // Nothing is retried here; the app meets the failure itself.
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            return steps.call();
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    @Test
    public void saleTabLoadsOnceRefreshesAndLoadsMore() throws Exception {
        MainActivity main = startApp();
        View sale = find(main.getSupportFragmentManager().getFragments(), SShoppingFragment.class).getView();
        LoadMoreListView list = sale.findViewById(R.id.listview);
        settle();
        // The sale tab loads nothing before it is first shown.
        assertEquals(0, rows(list));
        tap(main, R.id.main_sshopping);
        waitUntil(() -> rows(list) == 10);
        scrollToEnd(list);
        // Showing it loads 10 rows, and a scroll loads 3 more.
        waitUntil(() -> rows(list) == 13);
        tap(main, R.id.main_shopping);
        tap(main, R.id.main_sshopping);
        settle();
        // Switching away and back does not reload, so the list keeps all 13 rows.
        assertEquals(13, rows(list));
        SwipeRefreshLayout swipe = sale.findViewById(R.id.swipe);
        pullToRefresh(swipe, list);
        // Pull to refresh replaces the list with the first page of 10, whose first row is goods 2.
        waitUntil(() -> !swipe.isRefreshing() && rows(list) == 10);
        assertEquals("2", opened(main, list, 0));
    }

    private static String name(GridView grid, int position) {
        return ((MainItemInfo) grid.getAdapter().getItem(position)).getCate_name();
    }

    /** Runs the main looper for a while, so answers that would come have come. */
    private void settle() {
        // Waits 1.5 seconds of wall time.
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Taps a goods row and returns the goods_id the details screen was opened with. */
    private static String opened(Activity from, ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        // The shadow records the intent without starting anything, and the target is checked to be
        // GoodsDetails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(GoodsDetails.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("goods_id");
    }
}
