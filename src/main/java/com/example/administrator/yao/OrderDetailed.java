/*
 * Loads one order by the order_id extra and fills the header text views, a status label and a list
 * of its goods. OrderDetailedThread posts the raw response to OrderDetailedHandler, which parses
 * it on the main thread. On any failure it hides the progress bar, shows the reload button and
 * shows a toast; reload starts the same request again. Each ordered good is copied into a
 * ShoppingCartInfo so that GoodSSListAdapter can show it. The bt1 button opens AssessOrder for the
 * order that was loaded.
 */
package com.example.administrator.yao;

import adapter.GoodSSListAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import contorl.MyListView;

import info.OrderDetailedInfo;
import info.OrderGoodsInfo;
import info.ShoppingCartInfo;

import java.util.ArrayList;

import net.YaoHttpClient;

import util.JsonUtil;

import lanlavik.YaoApp;

public class OrderDetailed extends Activity implements View.OnClickListener {
    /**
     * Backing list of the adapter; it starts empty and rows are appended by the handler.
     */
    private ArrayList<ShoppingCartInfo> list = new ArrayList<ShoppingCartInfo>();
    private TextView orderSn, orderSum, addTime, state, name, area, address, phone, bt;
    private MyListView listView;
    private GoodSSListAdapter adapter;
    /**
     * Set only by the handler on a successful load; the bt1 click reads it, so that click relies
     * on a load having succeeded.
     */
    private OrderDetailedInfo orderDetailedInfo;
    private String orderId;
    private RelativeLayout loading;
    private Button reload;
    private ProgressBar progressBar;
    private ImageView back;
    private YaoHttpClient yaoHttpClient = new YaoHttpClient();
    private OrderDetailedHandler handler = new OrderDetailedHandler();
    final static private int GET = 0;
    private LinearLayout bottom_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detailed);
        initview();
    }

    void initview() {
        orderSn = (TextView) findViewById(R.id.order_num);
        orderSum = (TextView) findViewById(R.id.order_sum);
        addTime = (TextView) findViewById(R.id.add_time);
        state = (TextView) findViewById(R.id.order_state);
        listView = (MyListView) findViewById(R.id.listview);
        name = (TextView) findViewById(R.id.name);
        phone = (TextView) findViewById(R.id.num);
        area = (TextView) findViewById(R.id.area);
        address = (TextView) findViewById(R.id.detailed_address);
        loading = (RelativeLayout) findViewById(R.id.loading);
        reload = (Button) findViewById(R.id.reload);
        progressBar = (ProgressBar) findViewById(R.id.load);
        back = (ImageView) findViewById(R.id.back);
        bottom_bar = (LinearLayout) findViewById(R.id.bottom_bar);
        bt = (TextView) findViewById(R.id.bt1);
        bt.setOnClickListener(this);

        back.setOnClickListener(this);
        reload.setOnClickListener(this);

        // This id is sent with the first request and with every reload.
        orderId = getIntent().getStringExtra("order_id");

        adapter = new GoodSSListAdapter(this, list);
        listView.setFocusable(false);
        listView.setAdapter(adapter);

        // The first load starts as soon as the views are wired.
        new OrderDetailedThread(GET).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.reload:
                // The reload button is swapped for the progress bar while retrying; the handler
                // swaps them back if the retry fails.
                reload.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                new OrderDetailedThread(GET).start();
                break;
            case R.id.bt1:
                Intent intent = new Intent(this, AssessOrder.class);
                intent.putExtra("order_id", orderDetailedInfo.getOrderInfo().getOrder_id());
                startActivity(intent);
                break;
        }
    }

    public class OrderDetailedThread extends Thread {
        private int type;
        private Boolean flag;

        public void setFlag() {
        }

        public OrderDetailedThread(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            super.run();
            String result = null, url, keys[], data[];
            Message msg = Message.obtain();
            switch (type) {
                case GET:
                    url = "https://api.pharmacy.example/buy.php?app=order&act=get_info";
                    keys = new String[]{"order_id", "user_checked"};
                    // The request carries the order id with the user's user_checked value from the
                    // app-wide user info.
                    data = new String[]{orderId, YaoApp.getUserInfo().getUser_checked()};
                    result = yaoHttpClient.doPost(keys, data, url);
                    msg.what = GET;
                    break;
            }
            msg.obj = result;
            handler.sendMessage(msg);
            Log.i("order------>>>", result);
        }
    }

    public class OrderDetailedHandler extends Handler {
        JsonUtil jsonUtil = new JsonUtil();

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            // A result equal to this fixed marker string takes the last branch, which shows the
            // connection-failure toast and the reload button.
            if (!result.equals("{DC*vxEDA}_^")) {
                String[] flag = jsonUtil.Judge(result);
                Log.i("--->>--", result);
                // Index 0 equal to "true" means success and index 2 holds the payload; on failure
                // index 1 is shown as the toast text.
                if (flag[0].equals("true")) {
                    switch (msg.what) {
                        case GET:
                            // The loading overlay is hidden only on success, so after a failure it
                            // stays up and still holds the reload button.
                            loading.setVisibility(View.GONE);
                            orderDetailedInfo = jsonUtil.getOrderDetailed(flag[2]);
                            name.setText(orderDetailedInfo.getInfo().getConsignee());
                            area.setText(orderDetailedInfo.getInfo().getComm_name());
                            address.setText(orderDetailedInfo.getInfo().getAddress());
                            orderSn.setText(orderDetailedInfo.getOrderInfo().getOrder_sn());
                            orderSum.setText(orderDetailedInfo.getOrderInfo().getOrder_amount());
                            addTime.setText(orderDetailedInfo.getOrderInfo().getAdd_time());
                            phone.setText(orderDetailedInfo.getInfo().getPhone_mob());
                            // Status "20" shows awaiting shipment, "30" shipped, "40" completed
                            // and "0" cancelled; the last two also show the bottom bar with bt1.
                            // Any other status leaves the label as the layout set it.
                            if (orderDetailedInfo.getOrderInfo().getStatus().equals("20"))
                                state.setText("待发货");

                            if (orderDetailedInfo.getOrderInfo().getStatus().equals("30"))
                                state.setText("已发货");

                            if (orderDetailedInfo.getOrderInfo().getStatus().equals("40")) {
                                state.setText("已完成");
                                bottom_bar.setVisibility(View.VISIBLE);
                            }

                            if (orderDetailedInfo.getOrderInfo().getStatus().equals("0")) {
                                state.setText("已取消");
                                bottom_bar.setVisibility(View.VISIBLE);
                            }


                            // Each ordered good is copied into a ShoppingCartInfo, the row type
                            // GoodSSListAdapter takes, and appended to list.
                            ArrayList<OrderGoodsInfo> infos = orderDetailedInfo.getList();
                            for (int i=0; i<infos.size();i++)
                            {
                                OrderGoodsInfo info = infos.get(i);
                                ShoppingCartInfo shoppingCartInfo = new ShoppingCartInfo(true,
                                        info.getRec_id(), info.getGoods_id(), info.getGoods_name(),
                                        info.getPrice(), info.getQuantity(), info.getGoods_image(),
                                        info.getMedicine_dose());
                                list.add(shoppingCartInfo);
                            }
                            // The adapter is told to redraw once, after all rows are added.
                            adapter.notifyDataSetChanged();

                            break;
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    reload.setVisibility(View.VISIBLE);
                    Toast.makeText(OrderDetailed.this, flag[1], Toast.LENGTH_LONG).show();
                }
            } else {
                progressBar.setVisibility(View.GONE);
                reload.setVisibility(View.VISIBLE);
                Toast.makeText(OrderDetailed.this, "网路连接失败，请重试！", Toast.LENGTH_LONG).show();
            }
        }
    }
}
