/*
 * Tests the cart screen after logging in, reading each line's views through the base's row helpers
 * and the footer total in sum1. The first test uses the shared USER1 cart, so it works from
 * whatever quantity is already there. The others register a fresh phone number, so the cart holds
 * only what cartAdd puts in by goods id. Quantity changes go to the server and are waited for,
 * whereas selection changes update the total at once. Deleting runs after tapping edit, using all2
 * and bt2 in place of all1 and bt1.
 */
package com.example.administrator.yao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import info.ShoppingCartInfo;
import lanlavik.YaoApp;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import util.JsonUtil;

/** The shopping cart: lines, quantities on the server, selection and its total, deleting, the empty cart. */
public class CartTest extends ShopTestBase {

    @Test
    public void cartLinesQuantitiesSelectionAndDelete() {
        MainActivity main = login(startApp(), USER1);
        // Rows are located by goods name because positions depend on what the cart already holds.
        ShoppingCart cart = addAndOpenCart(main, "板蓝根颗粒");
        ListView lines = cart.findViewById(R.id.listview);
        int mine = row(lines, "板蓝根颗粒");
        int quantity = Integer.parseInt(rowText(lines, mine, R.id.num));
        // The line sum is 15.00 times the quantity, so a quantity of 3 shows 45.00.
        assertEquals(new BigDecimal("15.00").multiply(new BigDecimal(quantity)).toString(), rowText(lines, mine, R.id.sum));

        rowView(lines, mine, R.id.add).performClick();
        // Add raises the count only after the server answers, so the new value is waited for.
        waitUntil(() -> rowText(lines, mine, R.id.buy_num).equals("" + (quantity + 1)));
        // The quantity is lowered one step at a time down to 1, waiting for each step; now is
        // copied into a local so the lambda captures a fixed value.
        for (int q = quantity + 1; q > 1; q--) {
            rowView(lines, mine, R.id.reduce).performClick();
            int now = q - 1;
            waitUntil(() -> rowText(lines, mine, R.id.num).equals("" + now));
        }
        rowView(lines, mine, R.id.reduce).performClick();
        // At 1 a further reduce is ignored: no dialog stays open and the count stays 1.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", rowText(lines, mine, R.id.num));

        // Nothing is chosen on opening, so the total starts at 0.00.
        assertEquals("¥0.00", text(cart, R.id.sum1));
        rowView(lines, mine, R.id.select).performClick();
        assertEquals("¥15.00", text(cart, R.id.sum1));
        rowView(lines, mine, R.id.select).performClick();
        assertEquals("¥0.00", text(cart, R.id.sum1));
        tap(cart, R.id.all1);
        // The expected total is rebuilt from every line as price times quantity in BigDecimal,
        // keeping two decimals, e.g. 15.00×1 + 12.50×2 = 40.00.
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
        // After these taps bt2 removes exactly one line, and it is this one.
        tap(cart, R.id.bt2);
        waitUntil(() -> row(lines, "板蓝根颗粒") < 0);
        assertEquals(before - 1, lines.getAdapter().getCount());

        // A newly opened cart loads again from the server, confirming the delete was stored there.
        ShoppingCart again = openCart(main);
        assertTrue(row(again.findViewById(R.id.listview), "板蓝根颗粒") < 0);
    }

    @Test
    public void sumsSelectAllAndTheEmptyCart() {
        MainActivity main = login(startApp(), register("13760060001", "pw6006"));
        // Two of goods 1 and one of goods 3 make two lines.
        cartAdd("1", 2);
        cartAdd("3", 1);
        ShoppingCart cart = openCart(main);
        ListView lines = cart.findViewById(R.id.listview);
        assertEquals(2, lines.getAdapter().getCount());
        tap(cart, R.id.bt1);
        // bt1 with nothing chosen is refused with a toast.
        assertEquals("请选择药品", ShadowToast.getTextOfLatestToast());

        rowView(lines, row(lines, "复方氨酚烷胺片"), R.id.select).performClick();
        // 25.00 for two of goods 1 means 12.50 each; adding goods 3 brings the total to 31.80, so
        // it costs 6.80.
        assertEquals("¥25.00", text(cart, R.id.sum1));
        rowView(lines, row(lines, "对乙酰氨基酚片"), R.id.select).performClick();
        assertEquals("¥31.80", text(cart, R.id.sum1));
        // all1 toggles: with every line already chosen it clears them all, and the next tap
        // chooses all again.
        tap(cart, R.id.all1);
        assertEquals("¥0.00", text(cart, R.id.sum1));
        tap(cart, R.id.all1);
        assertEquals("¥31.80", text(cart, R.id.sum1));

        tap(cart, R.id.edit);
        // Everything is still chosen, so bt2 empties the cart; the empty view appears and the
        // bottom bar is hidden.
        tap(cart, R.id.bt2);
        waitUntil(() -> cart.findViewById(R.id.none).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cart.findViewById(R.id.bottom_bar).getVisibility());
        tap(cart, R.id.bt3);
        Intent home = shadowOf(cart).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // bt3 starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, returning to the existing main
        // screen instead of stacking a new one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        ShoppingCart empty = openCart(main);
        // A newly opened cart for the emptied account shows the empty view straight away.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.none).getVisibility());
    }

    @Test
    public void aFailedDeleteIsNotRepeatedForLinesNoLongerChosen() {
        MainActivity main = login(startApp(), register("13760060003", "pw6006"));
        cartAdd("1", 1);
        cartAdd("3", 1);
        ShoppingCart cart = openCart(main);
        ListView lines = cart.findViewById(R.id.listview);
        tap(cart, R.id.edit);
        tap(cart, R.id.all2);
        rowView(lines, row(lines, "复方氨酚烷胺片"), R.id.select).performClick();
        String token = YaoApp.getUserInfo().getUser_checked();
        // With an invalid token the delete is refused, and the test waits for the progress dialog
        // to close.
        YaoApp.getSpUserInfo().edit().putString("user_checked", "expired").commit();
        tap(cart, R.id.bt2);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        YaoApp.getSpUserInfo().edit().putString("user_checked", token).commit();
        rowView(lines, row(lines, "复方氨酚烷胺片"), R.id.select).performClick();
        rowView(lines, row(lines, "对乙酰氨基酚片"), R.id.select).performClick();
        // After the choices change, only 对乙酰氨基酚片 is deleted, and the server's cart still holds
        // 复方氨酚烷胺片, so the earlier refused choice is not sent again.
        tap(cart, R.id.bt2);
        waitUntil(() -> row(lines, "对乙酰氨基酚片") < 0);
        assertTrue(row(lines, "复方氨酚烷胺片") >= 0);
        assertTrue(post("https://api.pharmacy.example/buy.php?app=cart").contains("复方氨酚烷胺片"));
    }

    @Test
    public void cartParser() {
        login(startApp(), register("13760060002", "pw6006"));
        // Three of goods 13 in a fresh cart make a single line.
        cartAdd("13", 3);
        JsonUtil json = new JsonUtil();
        String reply = post("https://api.pharmacy.example/buy.php?app=cart");
        ArrayList<ShoppingCartInfo> list = json.getShoppingCartInfo(json.Judge(reply)[2]);
        assertEquals(1, list.size());
        assertEquals("蒙脱石散", list.get(0).getGoods_name());
        assertEquals("14.50", list.get(0).getPrice());
        assertEquals("3", list.get(0).getQuantity());
        // Parsed lines start unchosen.
        assertFalse(list.get(0).getIsSelect());
        // Renaming the price key leaves the line incomplete, so the parser skips it and returns an
        // empty list.
        assertEquals(0, json.getShoppingCartInfo(json.Judge(reply.replace("\"price\"", "\"cost\""))[2]).size());
    }
}
