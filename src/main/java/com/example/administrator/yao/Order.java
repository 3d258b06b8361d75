/*
 * Shows the user's orders in a pull-to-refresh list that loads more rows when scrolled. Each
 * request runs on an OrderThread, which posts the raw response string to OrderHandler; the handler
 * then parses it, updates list, which backs the adapter, and advances page. A refresh disables
 * load-more and a load-more disables the swipe until the handler sees the result, so the two kinds
 * of request do not overlap. Tapping a row opens OrderDetailed, and the adapter's onclick callback
 * opens AssessOrder; both pass the row's order_id.
 */
package com.example.administrator.yao;

import adapter.OrderListAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import contorl.LoadMoreListView;

import info.OrderInfo;

import java.util.ArrayList;

import net.YaoHttpClient;

import util.JsonUtil;

import lanlavik.YaoApp;

public class Order extends Activity implements OrderListAdapter.OrderListener,
        SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMore, View.OnClickListener, AdapterView.OnItemClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView loadMoreListView;
    private ImageView back;
    private ArrayList<OrderInfo> list;
    private OrderListAdapter adapter;
    /**
     * Number of the next page a load-more asks for; a refresh always asks for page 1 and then sets
     * this to 2.
     */
    private int page = 1;
    /**
     * The handler is created with the activity on the main thread, so handleMessage runs there and
     * may touch views.
     */
    private OrderHandler handler = new OrderHandler();
    private YaoHttpClient yaoHttpClient = new YaoHttpClient();
    final static private int GET_LIST = 0;
    final static private int REFRESH = 1;
    final static private int LOADMORE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order);
        initview();
    }

    void initview() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listview);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        list = new ArrayList<OrderInfo>();
        adapter = new OrderListAdapter(this, list, this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setOnItemClickListener(this);


        loadMoreListView.setLoadMoreListen(this);

        swipeRefreshLayout.setColorSchemeResources(R.color.green);
        swipeRefreshLayout.setOnRefreshListener(this);

        //自动刷新
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                // Load-more is off while a refresh runs; the REFRESH branch of the handler turns
                // it back on.
                loadMoreListView.setCanLoad(false);
                new OrderThread(GET_LIST, REFRESH).start();
            }
        });
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, OrderDetailed.class);
        intent.putExtra("order_id", list.get(position).getOrder_id());
        startActivity(intent);
    }

    @Override
    public void onclick(int position) {
        OrderInfo info = list.get(position);
        Intent intent = new Intent(this, AssessOrder.class);
        intent.putExtra("order_id", info.getOrder_id());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        loadMoreListView.setCanLoad(false);
        new OrderThread(GET_LIST, REFRESH).start();
    }

    @Override
    public void loadMore() {
        // The swipe is off during a load-more; the LOADMORE branch of the handler turns it back on
        // whatever the outcome.
        swipeRefreshLayout.setEnabled(false);
        new OrderThread(GET_LIST, LOADMORE).start();
    }

    public class OrderThread extends Thread {
        /**
         * type picks the request and what records whether it is a refresh or a load-more; what
         * travels to the handler in msg.arg1.
         */
        private int type, what;

        public OrderThread(int type, int what) {
            this.type = type;
            this.what = what;
        }

        @Override
        public void run() {
            super.run();
            String result = null;
            Message msg = Message.obtain();
            switch (type) {
                case GET_LIST:
                    Log.i("test112233page", "" + page);
                    String url = "https://api.pharmacy.example/buy.php?app=order";
                    String[] data;
                    if (what == REFRESH) {
                        // A refresh ignores page and always asks for page 1 with a page size of
                        // 10.
                        data = new String[]{"1", "10", YaoApp.getUserInfo().getUser_checked()};
                    } else {
                        data = new String[]{"" + page, "10", YaoApp.getUserInfo().getUser_checked()};
                    }
                    String[] keys = new String[]{"page", "pagesize", "user_checked"};
                    // doPost runs on this background thread and its result string is handed to the
                    // handler as msg.obj.
                    result = yaoHttpClient.doPost(keys, data, url);
                    msg.what = GET_LIST;
                    msg.arg1 = what;
                    break;
            }
            msg.obj = result;
            handler.sendMessage(msg);
            Log.i("testaaaaaa", result);
        }
    }

    public class OrderHandler extends Handler {
        JsonUtil jsonUtil = new JsonUtil();

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_LIST:
                    String result = (String) msg.obj;
                    String[] flag;
                    switch (msg.arg1) {
                        case REFRESH:
                            swipeRefreshLayout.setRefreshing(false);
                            loadMoreListView.setCanLoad(true);
                            // A result equal to this fixed marker string is treated as failed, and
                            // the list is left as it was.
                            if (!result.equals("{DC*vxEDA}_^")) {
                                // Judge splits the response into fields: index 0 must equal "true"
                                // for success and index 2 holds the payload parsed into orders.
                                flag = jsonUtil.Judge(result);
                                if (flag[0].equals("true")) {
                                    Log.i("test112233", "111");
                                    ArrayList<OrderInfo> infos = jsonUtil.getOrderList(flag[2]);
                                    // An empty first page clears any rows shown before and tells
                                    // the list that nothing more is left to load.
                                    if (infos.size() == 0)
                                    {
                                        list.clear();
                                        adapter.notifyDataSetChanged();
                                        loadMoreListView.allComplete();
                                        Log.i("test112233", "222");
                                    } else {
                                        // Page 1 is now shown, so the next load-more asks for page
                                        // 2.
                                        page = 2;
                                        // Fewer than 10 rows means this was the last page: 7
                                        // orders turn load-more off, while exactly 10 leave it on.
                                        if (infos.size() < 10)
                                        {
                                            Log.i("test112233", "333");
                                            loadMoreListView.setCanLoad(false);
                                        }
                                        // A refresh replaces the rows instead of appending to
                                        // them.
                                        list.clear();
                                        list.addAll(infos);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            break;
                        case LOADMORE:
                            swipeRefreshLayout.setEnabled(true);
                            if (!result.equals("{DC*vxEDA}_^")) {
                                flag = jsonUtil.Judge(result);
                                if (flag[0].equals("true")) {
                                    // page advances only after a successful response; after a
                                    // refresh it is 2, and a good load of page 2 makes it 3, while
                                    // a failure keeps it so the next try asks for the same page.
                                    page = page + 1;
                                    loadMoreListView.onLoadComplete();
                                    ArrayList<OrderInfo> infos = jsonUtil.getOrderList(flag[2]);
                                    // An empty page means every order is loaded.
                                    if (infos.size() == 0) {
                                        loadMoreListView.allComplete();
                                    } else {
                                        // A short page is appended and then load-more is switched
                                        // off, as in the refresh case.
                                        if (infos.size() < 10) {
                                            loadMoreListView.setCanLoad(false);
                                        }
                                        list.addAll(infos);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    loadMoreListView.onLoadFail();
                                }
                            } else {
                                loadMoreListView.onLoadFail();
                            }
                            break;
                    }
                    break;
            }
        }
    }
}
