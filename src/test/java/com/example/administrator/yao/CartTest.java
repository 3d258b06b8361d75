package com.example.administrator.yao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import fragment.MeFragment;

import info.ShoppingCartInfo;

import java.math.BigDecimal;
import java.util.ArrayList;

import net.YaoHttpClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lanlavik.YaoApp;
import shopstub.ShopServer;
import util.JsonUtil;

/** The shopping cart: lines, quantities on the server, selection and its total, deleting, the empty cart. */
public class CartTest extends ShopTestBase {

    /** Finds goods through the home search, opens the first hit and taps "add to cart" once. */
    static GoodsDetails addThroughDetails(ShopTestBase t, MainActivity main, String keyword) {
        t.tap(main, R.id.main_shopping);
        t.tap(main, R.id.go_search);
        type(main, R.id.search, keyword);
        ListView found = main.findViewById(R.id.rl2).findViewById(R.id.listview);
        t.waitUntil(() -> found.getAdapter().getCount() > 1);
        found.performItemClick(null, 0, 0);
        GoodsDetails details = t.next(main, GoodsDetails.class);
        t.waitUntil(() -> text(details, R.id.name).contains(keyword));
        t.tap(details, R.id.add);
        t.waitUntil(() -> details.findViewById(R.id.add).isClickable());
        return details;
    }

    /** Posts to the stand-in as the app does, the logged-in member's token added. */
    static String post(String url, String... keysAndValues) {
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
    static void cartAdd(String goodsId, int times) {
        for (int i = 0; i < times; i++) {
            post("http://shop.example/buy.php?app=cart&act=add", "goods_id", goodsId, "quantity", "1");
        }
    }

    static ShoppingCart openCart(ShopTestBase t, MainActivity main) {
        t.tap(main, R.id.main_me);
        t.tap(main, R.id.more_page_row3);
        ShoppingCart cart = t.next(main, ShoppingCart.class);
        t.waitUntil(() -> cart.findViewById(R.id.loading).getVisibility() == View.GONE);
        return cart;
    }

    static int row(ListView lines, String goodsName) {
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            if (((ShoppingCartInfo) lines.getAdapter().getItem(i)).getGoods_name().equals(goodsName)) {
                return i;
            }
        }
        return -1;
    }

    /** A view of the row the list's adapter shows for this position. */
    static View rowView(AbsListView lines, int position, int id) {
        return lines.getAdapter().getView(position, null, lines).findViewById(id);
    }

    static String rowText(AbsListView lines, int position, int id) {
        return ((TextView) rowView(lines, position, id)).getText().toString();
    }

    @Test
    public void cartLinesQuantitiesSelectionAndDelete() {
        MainActivity main = login(startApp(), USER1);
        GoodsDetails details = addThroughDetails(this, main, "板蓝根颗粒");
        tap(details, R.id.shopping_cart);
        ShoppingCart cart = next(details, ShoppingCart.class);
        ListView lines = cart.findViewById(R.id.listview);
        waitUntil(() -> row(lines, "板蓝根颗粒") >= 0);
        int mine = row(lines, "板蓝根颗粒");
        int quantity = Integer.parseInt(rowText(lines, mine, R.id.num));
        assertEquals(new BigDecimal("15.00").multiply(new BigDecimal(quantity)).toString(), rowText(lines, mine, R.id.sum));

        rowView(lines, mine, R.id.add).performClick();
        waitUntil(() -> rowText(lines, mine, R.id.buy_num).equals("" + (quantity + 1)));
        for (int q = quantity + 1; q > 1; q--) {
            rowView(lines, mine, R.id.reduce).performClick();
            int now = q - 1;
            waitUntil(() -> rowText(lines, mine, R.id.num).equals("" + now));
        }
        rowView(lines, mine, R.id.reduce).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", rowText(lines, mine, R.id.num));

        assertEquals("¥0.00", text(cart, R.id.sum1));
        rowView(lines, mine, R.id.select).performClick();
        assertEquals("¥15.00", text(cart, R.id.sum1));
        rowView(lines, mine, R.id.select).performClick();
        assertEquals("¥0.00", text(cart, R.id.sum1));
        tap(cart, R.id.all1);
        BigDecimal all = new BigDecimal("0.00");
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            ShoppingCartInfo line = (ShoppingCartInfo) lines.getAdapter().getItem(i);
            all = all.add(new BigDecimal(line.getPrice()).multiply(new BigDecimal(line.getQuantity())));
        }
        assertEquals("¥" + all, text(cart, R.id.sum1));

        tap(cart, R.id.edit);
        tap(cart, R.id.all2);
        rowView(lines, mine, R.id.select).performClick();
        int before = lines.getAdapter().getCount();
        tap(cart, R.id.bt2);
        waitUntil(() -> row(lines, "板蓝根颗粒") < 0);
        assertEquals(before - 1, lines.getAdapter().getCount());

        ShoppingCart again = openCart(this, main);
        assertTrue(row(again.findViewById(R.id.listview), "板蓝根颗粒") < 0);
    }

    @Test
    public void sumsSelectAllAndTheEmptyCart() {
        MainActivity main = login(startApp(), register("13760060001", "pw6006"));
        cartAdd("1", 2);
        cartAdd("3", 1);
        ShoppingCart cart = openCart(this, main);
        ListView lines = cart.findViewById(R.id.listview);
        assertEquals(2, lines.getAdapter().getCount());
        tap(cart, R.id.bt1);
        assertEquals("请选择药品", ShadowToast.getTextOfLatestToast());

        rowView(lines, row(lines, "复方氨酚烷胺片"), R.id.select).performClick();
        assertEquals("¥25.00", text(cart, R.id.sum1));
        rowView(lines, row(lines, "对乙酰氨基酚片"), R.id.select).performClick();
        assertEquals("¥31.80", text(cart, R.id.sum1));
        tap(cart, R.id.all1);
        assertEquals("¥0.00", text(cart, R.id.sum1));
        tap(cart, R.id.all1);
        assertEquals("¥31.80", text(cart, R.id.sum1));

        tap(cart, R.id.edit);
        tap(cart, R.id.bt2);
        waitUntil(() -> cart.findViewById(R.id.none).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cart.findViewById(R.id.bottom_bar).getVisibility());
        tap(cart, R.id.bt3);
        Intent home = shadowOf(cart).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        ShoppingCart empty = openCart(this, main);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.none).getVisibility());
    }

    @Test
    public void cartParser() {
        login(startApp(), register("13760060002", "pw6006"));
        cartAdd("13", 3);
        JsonUtil json = new JsonUtil();
        String reply = post("http://api.pharmacy.example/buy.php?app=cart");
        ArrayList<ShoppingCartInfo> list = json.getShoppingCartInfo(json.Judge(reply)[2]);
        assertEquals(1, list.size());
        assertEquals("蒙脱石散", list.get(0).getGoods_name());
        assertEquals("14.50", list.get(0).getPrice());
        assertEquals("3", list.get(0).getQuantity());
        assertFalse(list.get(0).getIsSelect());
        assertEquals(0, json.getShoppingCartInfo(json.Judge(reply.replace("\"price\"", "\"cost\""))[2]).size());
    }
}
