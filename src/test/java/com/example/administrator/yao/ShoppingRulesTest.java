package com.example.administrator.yao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import contorl.LoadMoreListView;
import info.GoodsDetailsInfo;
import info.GoodsListInfo;
import net.YaoHttpClient;
import util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The parsers and the paging the shopping screens rest on. */
public class ShoppingRulesTest extends ShopTestBase {
    private final JsonUtil json = new JsonUtil();

    @Test
    public void parsersReadTheStandInsGoodsPagesAndDetails() {
        String url = "http://shop.example/buy.php?app=goods&act=goods_list";
        String[] first = json.Judge(new YaoHttpClient().doGet(new String[]{"cate_id", "page"}, new String[]{"2", "1"}, url));
        assertEquals("true", first[0]);
        ArrayList<GoodsListInfo> goods = json.getGoodsList(first[2]);
        assertEquals(10, goods.size());
        GoodsListInfo g = goods.get(0);
        assertArrayEquals(new String[]{"13", "蒙脱石散", "http://shop.example/img/g1.png", "用于成人及儿童急、慢性腹泻", "14.50", "3g*10袋"},
                new String[]{g.getGoods_id(), g.getGoods_name(), g.getDefault_image(), g.getDescription(), g.getPrice(), g.getMedicine_dose()});
        assertFalse(json.getPageInfo(first[2]).getNext_link().isEmpty());
        String[] last = json.Judge(new YaoHttpClient().doGet(new String[]{"cate_id", "page"}, new String[]{"2", "2"}, url));
        assertEquals(1, json.getGoodsList(last[2]).size());
        assertEquals("", json.getPageInfo(last[2]).getNext_link());

        String[] reply = json.Judge(new YaoHttpClient().doGet(new String[]{"goods_id"}, new String[]{"2"},
                "http://shop.example/buy.php?app=goods&act=goods_details"));
        GoodsDetailsInfo d = json.getGoodsDetails(reply[2]);
        assertArrayEquals(new String[]{"2", "布洛芬缓释胶囊", "18.00", "K0002", "2028-06", "不宜与其他非甾体抗炎药同用"},
                new String[]{d.getGoods_id(), d.getGoods_name(), d.getPrice(), d.getKzj_goods_id(), d.getPeriod_of_validity(), d.getDrug_interaction()});
        assertEquals(List.of("http://shop.example/img/g2.png", "http://shop.example/img/g3.png", "http://shop.example/img/g4.png"), d.getImgs());
        assertTrue(d.getSaid() != null);
    }

    @Test
    public void parsersOnRepliesMissingAKey() {
        String[] noMsg = json.Judge("{\"done\":\"false\",\"retval\":\"\"}");
        assertArrayEquals(new String[]{"false", null, null}, noMsg);

        String good = "{\"goods_name\":\"a\",\"goods_id\":\"1\",\"default_image\":\"i\",\"description\":\"d\",\"price\":\"1.00\",\"medicine_dose\":\"m\"}";
        String noPrice = good.replace("\"price\":\"1.00\",", "");
        ArrayList<GoodsListInfo> goods = json.getGoodsList("{\"goods_list\":[" + good + "," + noPrice + "," + good + "]}");
        assertEquals(1, goods.size());
        String asText = "{\"goods_list\":\"[" + good.replace("\"", "\\\"") + "]\",\"page\":{\"next_link\":\"\"}}";
        assertEquals(1, json.getGoodsList(asText).size());
        assertEquals(0, json.getGoodsList("{\"page\":{\"next_link\":\"\"}}").size());
        assertNull(json.getPageInfo("{\"goods_list\":[]}").getNext_link());

        String details = "{\"goods_id\":\"1\",\"goods_name\":\"n\",\"description\":\"d\",\"price\":\"1\",\"kzj_goods_id\":\"k\","
                + "\"medicine_dose\":\"m\",\"component\":\"c\",\"indication\":\"i\",\"usage_dosage\":\"u\",\"contraindication\":\"x\","
                + "\"announcements\":\"a\",\"drug_interaction\":\"r\",\"period_of_validity\":\"p\",\"img\":[{\"image_url\":\"u1\"}],"
                + "\"said\":[{\"content\":\"c\",\"time\":\"t\",\"portrait\":\"\",\"user_name\":\"n\"}]}";
        assertEquals(1, json.getGoodsDetails(details).getSaid().size());
        GoodsDetailsInfo noSaid = json.getGoodsDetails(details.replaceAll(",\"said\".*]", ""));
        assertEquals(List.of("u1"), noSaid.getImgs());
        assertNull(noSaid.getSaid());
        GoodsDetailsInfo noImg = json.getGoodsDetails(details.replace("\"img\":[{\"image_url\":\"u1\"}],", ""));
        assertNull(noImg.getImgs());
        assertNull(noImg.getSaid());
        GoodsDetailsInfo noComponent = json.getGoodsDetails(details.replace("\"component\":\"c\",", ""));
        assertEquals("m", noComponent.getMedicine_dose());
        assertNull(noComponent.getIndication());
        assertNull(noComponent.getImgs());
    }

    @Test
    public void loadMoreListAsksForMoreOnlyAtItsEndWhileItMay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadMoreListView list = new LoadMoreListView(activity);
        List<String> rows = new ArrayList<>();
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(list);
        int[] asked = {0};
        list.setLoadMoreListen(() -> asked[0]++);
        View footer = list.getAdapter().getView(0, null, list);

        atEnd(list, 1);
        assertEquals(0, asked[0]);
        rows.add("a");
        rows.add("b");
        list.onScroll(list, 0, 2, 3);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(0, asked[0]);
        atEnd(list, 3);
        assertEquals(1, asked[0]);
        assertTrue(list.isLoading());
        assertEquals(View.VISIBLE, footer.getVisibility());
        atEnd(list, 3);
        assertEquals(1, asked[0]);

        list.onLoadFail();
        assertFalse(list.isLoading());
        assertEquals(View.VISIBLE, footer.findViewById(R.id.ll2).getVisibility());
        atEnd(list, 3);
        assertEquals(1, asked[0]);
        footer.performClick();
        assertEquals(2, asked[0]);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.ll1).getVisibility());
        list.onLoadComplete();
        assertEquals(View.GONE, footer.getVisibility());
        atEnd(list, 3);
        assertEquals(3, asked[0]);

        list.onLoadComplete();
        list.setCanLoad(false);
        atEnd(list, 3);
        assertEquals(3, asked[0]);
        list.allComplete();
        assertEquals(0, list.getFooterViewsCount());
    }

    /** The list's scroll came to rest with all of its total items seen. */
    private static void atEnd(LoadMoreListView list, int total) {
        list.onScroll(list, 0, total, total);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
