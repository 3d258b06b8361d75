/*
 * Opens goods 1 through the home grid's first category and checks the details screen, both logged
 * out and as USER2. Reviews are read from the list adapter, and the cart badge from the view
 * placed last beside the cart icon; both are waited for because they come from the server. The
 * review test builds Said by hand from the intent the details screen asked for, then passes its
 * result back with receiveResult. The last two tests check that stored member fields are rewritten
 * on start and that an unknown goods id ends in the reload view.
 */
package com.example.administrator.yao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import contorl.BadgeView;
import contorl.LoadMoreListView;
import fragment.ShoppingFragment;
import info.SaidInfo;
import lanlavik.YaoApp;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Goods details, adding to the cart, reviews, and the member info the home tab refreshes, from the app's start. */
public class GoodsTest extends ShopTestBase {

    @Test
    public void detailsShowFieldsImagesReviewsTabsAndCall() {
        GoodsDetails details = openGoods(startApp());
        // ids and shown are parallel arrays: each index pairs a view with the text goods 1 must
        // show there.
        int[] ids = {R.id.name, R.id.medicine_dose, R.id.price, R.id.description, R.id.component, R.id.indication,
                R.id.sepc_text, R.id.usage, R.id.contraindication, R.id.note, R.id.interaction};
        String[] shown = {"复方氨酚烷胺片", "规格:12片/盒", "¥12.50", "缓解普通感冒及流行性感冒引起的发热、头痛、鼻塞",
                "对乙酰氨基酚、盐酸金刚烷胺等", "普通感冒及流行性感冒", "12片/盒", "口服，成人一次1片，一日2次", "严重肝肾功能不全者禁用",
                "服药期间不得饮酒", "不宜与其他解热镇痛药同用"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(details, ids[i]));
        }
        // The image pager is the first child of the first child of the show container; goods 1 has
        // three images.
        ViewPager images = (ViewPager) ((ViewGroup) ((ViewGroup) details.findViewById(R.id.show)).getChildAt(0)).getChildAt(0);
        assertEquals(3, images.getAdapter().getCount());
        assertTrue(reviews(details).contains("送货很快，包装完好"));

        // said and desc switch between the review list and the description, showing only one at a
        // time.
        tap(details, R.id.said);
        assertTrue(details.findViewById(R.id.user_assess).isShown());
        assertFalse(details.findViewById(R.id.goods_info_content).isShown());
        tap(details, R.id.desc);
        assertTrue(details.findViewById(R.id.goods_info_content).isShown());
        assertFalse(details.findViewById(R.id.user_assess).isShown());

        tap(details, R.id.add);
        // Logged out, add is refused with a login toast instead of adding.
        assertEquals("您还未登录，请登录后再进行购物！", ShadowToast.getTextOfLatestToast());
        tap(details, R.id.call);
        // call leads to the Doctor screen.
        next(details, Doctor.class);
    }

    @Test
    public void loggedInAddToCartShowsTotalOnBadgeAndCartIconOpensCart() {
        GoodsDetails details = openGoods(login(startApp(), USER2));
        waitUntil(() -> badge(details) != null);
        int before = Integer.parseInt(badge(details));
        tap(details, R.id.add);
        // The badge shows the cart's item total once it has loaded, and one add raises it by one,
        // e.g. from 4 to 5.
        waitUntil(() -> String.valueOf(before + 1).equals(badge(details)));
        tap(details, R.id.shopping_cart);
        next(details, ShoppingCart.class);
    }

    @Test
    public void writtenReviewIsSentAndShownEmptyOneIsNot() {
        GoodsDetails details = openGoods(login(startApp(), USER2));
        tap(details, R.id.said);
        tap(details, R.id.user_assess_content);
        Intent request = shadowOf(details).getNextStartedActivity();
        // The started intent is only recorded by the shadow, so Said is built from it directly.
        Said said = Robolectric.buildActivity(Said.class, request).setup().get();
        tap(said, R.id.submit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submitting an empty review does nothing: no dialog is showing and Said stays open.
        assertTrue(dialog == null || !dialog.isShowing());
        assertFalse(said.isFinishing());

        // nanoTime keeps the text unique, so the final check finds this review and no older one.
        String review = "好用" + System.nanoTime();
        type(said, R.id.said, review);
        tap(said, R.id.submit);
        waitUntil(() -> {
            // The looper is advanced 100 ms per check so Said's delayed work can run before it
            // finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return said.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(said).getResultCode());
        // Handing Said's RESULT_OK back to the details screen makes it load the reviews again, now
        // including the new one.
        shadowOf(details).receiveResult(request, shadowOf(said).getResultCode(), shadowOf(said).getResultIntent());
        waitUntil(() -> reviews(details).contains(review));
    }

    @Test
    public void loggedInHomeRefreshesStoredMemberInfo() {
        login(startApp(), USER2);
        SharedPreferences prefs = YaoApp.getSpUserInfo();
        String[] keys = {"nick_name", "gender", "birthday", "portrait"};
        String[] fromLogin = new String[4];
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < 4; i++) {
            fromLogin[i] = prefs.getString(keys[i], null);
            // Each field from login is kept, then overwritten with stale0 to stale3 in a single
            // commit.
            editor.putString(keys[i], "stale" + i);
        }
        editor.commit();
        startApp();
        // A new start with the user still logged in writes all four fields back to their login
        // values; nick_name is the one waited on.
        waitUntil(() -> fromLogin[0].equals(prefs.getString("nick_name", null)));
        for (int i = 0; i < 4; i++) {
            assertEquals(fromLogin[i], prefs.getString(keys[i], null));
        }
    }

    @Test
    public void goodsTheShopDoesNotKnowOfferAReload() {
        // 999 is a goods id the server does not know.
        Intent intent = new Intent(startApp(), GoodsDetails.class).putExtra("goods_id", "999");
        GoodsDetails details = Robolectric.buildActivity(GoodsDetails.class, intent).setup().get();
        waitUntil(() -> details.findViewById(R.id.reload).isShown());
        // The reload view shows and the loading view does not.
        assertFalse(details.findViewById(R.id.load).isShown());
    }

    /** Home, first category, its first goods (goods 1). */
    private GoodsDetails openGoods(MainActivity main) {
        GridView grid = find(main.getSupportFragmentManager().getFragments(), ShoppingFragment.class).getView()
                .findViewById(R.id.gview);
        // The grid must have categories before one can be opened.
        waitUntil(() -> grid.getAdapter().getCount() > 0);
        GoodsList goods = openCategory(main, grid, 0);
        LoadMoreListView list = goods.findViewById(R.id.listview);
        waitUntil(() -> rows(list) > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        GoodsDetails details = next(goods, GoodsDetails.class);
        // scrollView appears only once the details have loaded, and every caller's checks depend
        // on that.
        waitUntil(() -> details.findViewById(R.id.scrollView).isShown());
        return details;
    }

    private static String reviews(GoodsDetails details) {
        ListView list = details.findViewById(R.id.listview);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each review's content goes on its own line for contains checks.
            texts.append(((SaidInfo) list.getAdapter().getItem(i)).getContent()).append('\n');
        }
        return texts.toString();
    }

    /** The badge's text while it shows over the cart icon, else null. */
    private static String badge(GoodsDetails details) {
        ViewGroup parent = (ViewGroup) details.findViewById(R.id.shopping_cart).getParent();
        View badge = parent.getChildAt(parent.getChildCount() - 1);
        // The badge is expected as the last child of the cart icon's parent; any other view there,
        // or a hidden badge, counts as no badge.
        return badge instanceof BadgeView && badge.isShown() ? ((BadgeView) badge).getText().toString() : null;
    }
}
