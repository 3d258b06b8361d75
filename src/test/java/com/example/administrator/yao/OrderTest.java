/*
 * Robolectric tests of ordering: placing an order from the cart, the paged order list with its
 * status labels and details, and assessing a finished order. Some setup talks to the server
 * directly through post and cartAdd, and ShopServer.setOrderStatus forces an order into the
 * finished state. The JsonUtil order parsers are also checked on raw replies, where a renamed key
 * ends the list or nulls the whole result.
 */
package com.example.administrator.yao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import adapter.AssessGridViewAdapter;
import contorl.LoadMoreListView;
import info.OrderDetailedInfo;
import info.OrderInfo;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;
import util.JsonUtil;

/** Placing an order from the cart, the order list and its details, assessing a finished order. */
public class OrderTest extends ShopTestBase {
    /**
     * Parses replies the tests fetch themselves with post.
     */
    private final JsonUtil json = new JsonUtil();

    /**
     * Keeps only adapter items that are OrderInfo, in adapter order, so any other item type in the
     * list is skipped.
     */
    private static ArrayList<OrderInfo> orders(ListView list) {
        ArrayList<OrderInfo> orders = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof OrderInfo) {
                orders.add((OrderInfo) list.getAdapter().getItem(i));
            }
        }
        return orders;
    }

    /**
     * Opens the order list from the Me tab and returns once the first page of 10 orders is shown;
     * callers rely on that page being loaded.
     */
    private Order openOrders(MainActivity main) {
        tap(main, R.id.main_me);
        tap(main, R.id.more_page_row2);
        Order order = next(main, Order.class);
        waitUntil(() -> orders(order.findViewById(R.id.listview)).size() == 10);
        return order;
    }

    @Test
    public void placeAnOrderFromTheCart() {
        MainActivity main = login(startApp(), USER1);
        // The suffix keeps the consignee unique across runs, so the new address can be found by
        // name: a nanoTime ending in 123456789 gives the suffix 56789.
        String name = "李四" + System.nanoTime() % 100000;
        // The address list shows this entry's community under comm_id 5, which the later area
        // check expects.
        post("https://shop.example/buy.php?app=address&act=add", "consignee", name, "address", "5号楼302", "phone_mob", "13712340000", "comm_id", "5");
        ShoppingCart cart = addAndOpenCart(main, "创可贴");
        ListView lines = cart.findViewById(R.id.listview);
        int mine = row(lines, "创可贴");
        // Expected total is the unit price times the quantity in the row, with BigDecimal keeping
        // two decimals: a quantity of 3 gives 19.50.
        String amount = new BigDecimal("6.50").multiply(new BigDecimal(rowText(lines, mine, R.id.num))).toString();
        // Only this line is ticked, so the order holds exactly one goods row.
        rowView(lines, mine, R.id.select).performClick();
        tap(cart, R.id.bt1);

        SureOrder sure = next(cart, SureOrder.class);
        assertEquals("¥ " + amount, text(sure, R.id.payment));
        ListView goods = sure.findViewById(R.id.listview);
        assertEquals(1, goods.getAdapter().getCount());
        assertEquals("创可贴", rowText(goods, 0, R.id.name));
        // The default address arrives asynchronously; the expected default consignee and community
        // belong to USER1.
        waitUntil(() -> text(sure, R.id.name).equals("张三"));
        assertEquals("阳光花园", text(sure, R.id.area));
        tap(sure, R.id.rl1);
        AddressManagement pick = next(sure, AddressManagement.class);
        ListView addresses = pick.findViewById(R.id.listview);
        waitUntil(() -> consignees(addresses).contains(name));
        int row = consignees(addresses).indexOf(name);
        addresses.performItemClick(null, row, row);
        // Picking a row must hand the chosen address back to SureOrder, replacing name and area.
        returnTo(sure, pick);
        assertEquals(name, text(sure, R.id.name));
        assertEquals("金色家园", text(sure, R.id.area));

        tap(sure, R.id.bt1);
        // Submitting closes SureOrder and opens OrderSuccess.
        waitUntil(sure::isFinishing);
        OrderSuccess success = next(sure, OrderSuccess.class);
        waitUntil(() -> success.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals(name, text(success, R.id.name));
        assertEquals("5号楼302", text(success, R.id.detailed_address));
        // The success screen shows the bare amount, without the "¥ " prefix used on SureOrder.
        assertEquals(amount, text(success, R.id.payment));
        String orderSn = text(success, R.id.order_sn);
        assertFalse(orderSn.isEmpty());
        tap(success, R.id.go_main);
        assertEquals(MainActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
        tap(success, R.id.order_detailed);
        OrderDetailed detailed = next(success, OrderDetailed.class);
        waitUntil(() -> text(detailed, R.id.order_num).equals(orderSn));
        assertEquals("待发货", text(detailed, R.id.order_state));
        assertEquals("创可贴", rowText(detailed.findViewById(R.id.listview), 0, R.id.name));

        // Back on the cart, the reload must drop the ordered line; row gives a negative index when
        // the name is missing.
        returnTo(cart, sure);
        waitUntil(() -> cart.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertTrue(row(lines, "创可贴") < 0);
    }

    @Test
    public void submitWithoutAnAddress() {
        // A newly registered user has no address, which is the case under test.
        MainActivity main = login(startApp(), register("13760060003", "pw6006"));
        cartAdd("2", 1);
        ShoppingCart cart = openCart(main);
        tap(cart, R.id.all1);
        tap(cart, R.id.bt1);
        SureOrder sure = next(cart, SureOrder.class);
        waitForToast("您还未设置地址，点击地址栏进行设置！");
        assertEquals("请点击选择收货地址", text(sure, R.id.name));
        // Each further submit only adds one toast and starts nothing.
        int toasts = ShadowToast.shownToastCount();
        tap(sure, R.id.bt1);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(shadowOf(sure).getNextStartedActivity());
    }

    @Test
    public void orderListPagesRefreshAndDetails() {
        Order order = openOrders(login(startApp(), USER1));
        LoadMoreListView list = order.findViewById(R.id.listview);
        scrollToEnd(list);
        // More than 10 orders means page two was appended.
        waitUntil(() -> orders(list).size() > 10);
        ArrayList<OrderInfo> all = orders(list);
        HashSet<String> ids = new HashSet<>();
        for (int i = 0; i < all.size(); i++) {
            ids.add(all.get(i).getOrder_id());
            String status = all.get(i).getStatus();
            // The bottom bar shows only for status 40 or 0. Status 40, 0 and 30 each have their
            // own label, and any other status gets the pending-shipment label.
            assertEquals(status.equals("40") || status.equals("0"), rowView(list, i, R.id.bottom_bar).getVisibility() == View.VISIBLE);
            assertEquals(status.equals("40") ? "已完成" : status.equals("0") ? "已取消" : status.equals("30") ? "已发货" : "待发货",
                    rowText(list, i, R.id.order_state));
        }
        // No order id may appear twice across the two pages.
        assertEquals(all.size(), ids.size());

        // A refresh goes back to the first page of 10.
        order.onRefresh();
        waitUntil(() -> orders(list).size() == 10);
        int row = 0;
        // Assumes page one holds a status 40 order; otherwise get runs past the end and throws.
        while (!orders(list).get(row).getStatus().equals("40")) {
            row++;
        }
        OrderInfo finished = orders(list).get(row);
        list.performItemClick(null, row, row);
        OrderDetailed detailed = next(order, OrderDetailed.class);
        waitUntil(() -> text(detailed, R.id.order_num).equals(finished.getOrder_sn()));
        assertEquals("已完成", text(detailed, R.id.order_state));
        // The detail total is the list's order_amount text, unchanged.
        assertEquals(finished.getOrder_amount(), text(detailed, R.id.order_sum));
        assertEquals("张三", text(detailed, R.id.name));
        assertTrue(((ListView) detailed.findViewById(R.id.listview)).getAdapter().getCount() >= 1);
        assertEquals(View.VISIBLE, detailed.findViewById(R.id.bottom_bar).getVisibility());
    }

    @Test
    public void assessAFinishedOrder() {
        MainActivity main = login(startApp(), USER1);
        cartAdd("30", 1);
        // The order is placed through the API, and getOrderId reads its id from the data part of
        // the reply.
        String orderId = json.getOrderId(json.Judge(post("https://shop.example/buy.php?app=order&act=add",
                "goods_id_str", "30", "payment_id", "3", "shipping_id", "3", "addr_id", "1", "postscript", ""))[2]);
        // Forcing status 40 makes the order finished, so it can be assessed.
        ShopServer.setOrderStatus(orderId, "40");
        Order order = openOrders(main);
        ListView list = order.findViewById(R.id.listview);
        int row = 0;
        // Assumes the new order is on the first page of the list.
        while (!orders(list).get(row).getOrder_id().equals(orderId)) {
            row++;
        }
        rowView(list, row, R.id.bt1).performClick();

        AssessOrder assess = next(order, AssessOrder.class);
        waitUntil(() -> assess.findViewById(R.id.bottom_bar).getVisibility() == View.VISIBLE);
        assertEquals("已完成", text(assess, R.id.order_state));
        assertEquals("儿童维生素D滴剂", rowText(assess.findViewById(R.id.listview), 0, R.id.name));
        GridView labels = assess.findViewById(R.id.gridview);
        assertEquals(6, labels.getAdapter().getCount());
        rowView(labels, 0, R.id.label).performClick();
        rowView(labels, 2, R.id.label).performClick();
        Boolean[] ticked = ((AssessGridViewAdapter) labels.getAdapter()).getIsSelect();
        // Each label tap toggles only its own flag in getIsSelect.
        assertTrue(ticked[0] && !ticked[1] && ticked[2]);
        tap(assess, R.id.general);
        // A level alone is not enough; empty content is refused with a toast.
        tap(assess, R.id.bt1);
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        type(assess, R.id.assess, "送货及时，包装完好");
        tap(assess, R.id.bt1);
        waitForToast("评价成功！");
        // The screen finishes within 300 ms after the success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(assess.isFinishing());
        // Index 1 of Judge's array holds the reply message; a second assessment of the same order
        // is refused.
        assertEquals("该订单已评价", json.Judge(post("https://yao.shop.example/buy.php?app=order&act=add_eval",
                "order_id", orderId, "level_id", "1", "remark", "再评一次"))[1]);
    }

    @Test
    public void orderParsers() {
        login(startApp(), USER1);
        String list = json.Judge(post("https://api.pharmacy.example/buy.php?app=order", "page", "1", "pagesize", "10"))[2];
        ArrayList<OrderInfo> orders = json.getOrderList(list);
        assertEquals(10, orders.size());
        // Renaming has_eval in every entry leaves no orders, so a missing key ends the list at the
        // first entry.
        assertEquals(0, json.getOrderList(list.replace("\"has_eval\"", "\"eval\"")).size());

        String info = json.Judge(post("https://shop.example/buy.php?app=order&act=get_info", "order_id", "1"))[2];
        OrderDetailedInfo order = json.getOrderDetailed(info);
        assertEquals("2026110110000001", order.getOrderInfo().getOrder_sn());
        assertEquals("40", order.getOrderInfo().getStatus());
        assertEquals("25.00", order.getOrderInfo().getOrder_amount());
        assertEquals("复方氨酚烷胺片", order.getList().get(0).getGoods_name());
        assertEquals("2", order.getList().get(0).getQuantity());
        assertEquals("张三", order.getInfo().getConsignee());
        assertEquals("阳光花园", order.getInfo().getComm_name());
        // A missing comm_name makes the whole detail parse give null, not a partial result.
        assertNull(json.getOrderDetailed(info.replace("\"comm_name\"", "\"name\"")));
        assertNull(json.getOrderId("{}"));
    }
}
