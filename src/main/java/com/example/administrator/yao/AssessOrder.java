/*
 * Lets the user rate a finished order with a level, optional labels and required text, then
 * submits the rating. On start, two AssessThread workers fetch the label list and the order
 * details at the same time. Each worker sends its raw response string to AssessHandler, using the
 * request type as the message code. The handler updates the views on the main thread and hides the
 * loading overlay only after both loads succeed. Submitting gathers the text, level and selected
 * labels into fields, shows a progress dialog and starts a POST worker that reads those fields.
 */
package com.example.administrator.yao;

import adapter.AssessGridViewAdapter;
import adapter.GoodSSListAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import contorl.MessageDialog;
import contorl.MyGridView;
import contorl.MyListView;

import info.LabelInfo;
import info.OrderDetailedInfo;
import info.OrderGoodsInfo;
import info.OrderInfo;
import info.ShoppingCartInfo;

import java.util.ArrayList;

import net.YaoHttpClient;

import util.JsonUtil;

import lanlavik.YaoApp;

/**
 * Receives taps on grid items through change, and clicks on the back, reload, submit and level
 * buttons through onClick.
 */
public class AssessOrder extends Activity implements AssessGridViewAdapter.TextViewListener,View.OnClickListener {
    private YaoHttpClient yaoHttpClient = new YaoHttpClient();
    /**
     * The no-argument Handler is created with the Activity on the main thread, so messages sent
     * from worker threads are handled there.
     */
    private AssessHandler handler = new AssessHandler();
    private MyGridView gridView;
    private AssessGridViewAdapter adapter;
    private MyListView listView;
    private ImageView back;
    /**
     * Labels returned by the server, in the same order as the selection flags that the grid
     * adapter keeps.
     */
    private ArrayList<LabelInfo> list = new ArrayList<>();
    private OrderDetailedInfo orderDetailedInfo;
    private String orderId;

    private RadioButton praise,general,bad;
    private Button bt;
    /**
     * Starts as the same value the praise button sets, so a submit without touching the radio
     * buttons sends "1".
     */
    private String levelId = "1";
    private EditText assess;

    private ArrayList<String> labels = new ArrayList<>();
    private ArrayList<ShoppingCartInfo> sList = new ArrayList<>();
    private GoodSSListAdapter gAdapter;
    private OrderInfo info;
    private TextView orderSn,orderSum,addTime,state;
    private Dialog dialog;
    /**
     * Only the handler sets these, and only on success. Together they decide when the loading
     * overlay goes away, and reload uses them to re-run only the loads that have not succeeded.
     */
    private boolean getInfo = false,getLabel = false;
    private RelativeLayout loading;
    private ProgressBar progressBar;
    private Button reload;
    private RelativeLayout bottom_bar;
    private String labelString = "";

    /**
     * Each code selects the endpoint in AssessThread and becomes msg.what, which routes the reply
     * in AssessHandler.
     */
    private static final int POST = 0,GET_LEVEL = 1,GET_LABEL = 2,GET_INFO = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assess);

        initview();

        // The two requests run concurrently and can finish in either order, so the handler checks
        // both flags whichever reply arrives second.
        new AssessThread(GET_LABEL).start();
        new AssessThread(GET_INFO).start();
    }

    void initview(){
        gridView = (MyGridView) findViewById(R.id.gridview);
        praise = (RadioButton) findViewById(R.id.praise);
        general = (RadioButton) findViewById(R.id.general);
        bad = (RadioButton) findViewById(R.id.bad);

        bt = (Button) findViewById(R.id.bt1);
        assess = (EditText) findViewById(R.id.assess);

        orderSn = (TextView) findViewById(R.id.order_num);
        orderSum = (TextView) findViewById(R.id.order_sum);
        addTime = (TextView) findViewById(R.id.add_time);
        state = (TextView) findViewById(R.id.order_state);

        listView = (MyListView) findViewById(R.id.listview);

        loading = (RelativeLayout) findViewById(R.id.loading);
        reload = (Button) findViewById(R.id.reload);
        progressBar = (ProgressBar) findViewById(R.id.load);

        back = (ImageView) findViewById(R.id.back);

        bottom_bar = (RelativeLayout) findViewById(R.id.bottom_bar);

        back.setOnClickListener(this);
        reload.setOnClickListener(this);
        bt.setOnClickListener(this);
        praise.setOnClickListener(this);
        general.setOnClickListener(this);
        bad.setOnClickListener(this);

        // Sent with both GET_INFO and POST, and written to the log by each worker. It is null if
        // the intent carries no "order_id" extra.
        orderId = getIntent().getStringExtra("order_id");

        // The adapter is given sList itself, so adding items to sList and calling
        // notifyDataSetChanged refreshes the goods list.
        gAdapter = new GoodSSListAdapter(AssessOrder.this,sList);
        listView.setAdapter(gAdapter);

        // The dialog is built once and reused for every submit. Because touches outside it don't
        // cancel it, it stays until the handler dismisses it.
        MessageDialog messageDialog = new MessageDialog(AssessOrder.this);
        messageDialog.setMessage("正在提交评价...");
        dialog = messageDialog.oncreate();
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.reload:
                // Shows the spinner in place of the reload button and restarts only the requests
                // whose success flag is still false.
                reload.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                if(!getInfo){
                    new AssessThread(GET_INFO).start();
                }
                if(!getLabel){
                    new AssessThread(GET_LABEL).start();
                }
                break;
            case R.id.praise:
                levelId = "1";
                break;
            case R.id.general:
                levelId = "2";
                break;
            case R.id.bad:
                levelId = "3";
                break;
            case R.id.bt1:
                // Empty text does not send anything; it only shows a toast asking for content.
                if(assess.getText() != null && !assess.getText().toString().equals("")){
                    labels.clear();
                    labelString = "";
                    // The flag array is indexed like list, so position i marks whether list.get(i)
                    // is selected.
                    Boolean[] flag = adapter.getIsSelect();
                    for(int i = 0;i < list.size();i++){
                        if(flag[i]){
                            labels.add(list.get(i).getLabel_name());
                        }
                    }
                    // join the selected label names with commas
                    if(labels.size() >= 1){
                        // Example: with selected names A, B and C, this yields "A", and the loop
                        // below appends ",B" and ",C", giving "A,B,C". With no selection,
                        // labelString stays empty.
                        labelString = labels.get(0);
                    }
                    for(int i = 1;i < labels.size();i++){
                        labelString += "," + labels.get(i);
                    }
                    // The dialog is shown before the worker starts, and the handler dismisses it
                    // when the reply arrives.
                    dialog.show();
                    new AssessThread(POST).start();
                }else{
                    Toast.makeText(getApplicationContext(),"请输入评价内容",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void change(View item, int position) {
        // Passes the tapped position to the adapter, which updates the selection flags that a
        // submit reads later.
        adapter.take(position);
    }

    /**
     * Handles worker replies on the main thread, branching first on whether the request succeeded
     * and then on the request type in msg.what.
     */
    public class AssessHandler extends Handler{

        JsonUtil jsonUtil = new JsonUtil();

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismisses the dialog for every reply, so it also closes after a load reply or a
            // failed submit.
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            String result = (String) msg.obj;
            // A result equal to this fixed marker string goes to the last else branch. Any other
            // result is split by Judge: element 0 "true" means success, element 1 is the message
            // shown for a failed POST, and element 2 is the payload that gets parsed.
            if(!result.equals("{DC*vxEDA}_^")){
                String[] flag = jsonUtil.Judge(result);
                if(flag[0].equals("true")) {
                    switch (msg.what){
                        case POST:
                            Toast.makeText(getApplicationContext(),"评价成功！",Toast.LENGTH_LONG).show();
                            // After the success toast is posted, the same handler closes the
                            // screen 200 ms later.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            },200);
                            break;
                        case GET_LABEL:
                            getLabel = true;
                            // The first load to succeed only sets its flag; the overlay hides and
                            // the bottom bar appears only when the second one also succeeds.
                            if (getInfo && getLabel) {
                                loading.setVisibility(View.GONE);
                                bottom_bar.setVisibility(View.VISIBLE);
                            }
                            list.clear();
                            list.addAll(jsonUtil.getLabelList(flag[2]));
                            // A new adapter is built over the refilled list so that its selection
                            // flags match the new label count.
                            adapter = new AssessGridViewAdapter(AssessOrder.this, list, AssessOrder.this);
                            gridView.setAdapter(adapter);
                            break;
                        case GET_INFO:
                            getInfo = true;
                            if (getInfo && getLabel) {
                                loading.setVisibility(View.GONE);
                                bottom_bar.setVisibility(View.VISIBLE);
                            }
                            orderDetailedInfo = jsonUtil.getOrderDetailed(flag[2]);
                            orderSn.setText(orderDetailedInfo.getOrderInfo().getOrder_sn());
                            orderSum.setText(orderDetailedInfo.getOrderInfo().getOrder_amount());
                            addTime.setText(orderDetailedInfo.getOrderInfo().getAdd_time());

                            // The status is compared with four codes, each of which sets a fixed
                            // text. Any other code leaves the state view unchanged.
                            if (orderDetailedInfo.getOrderInfo().getStatus().equals("20")) {
                                state.setText("待发货");
                            }
                            if (orderDetailedInfo.getOrderInfo().getStatus().equals("30")) {
                                state.setText("已发货");
                            }

                            if (orderDetailedInfo.getOrderInfo().getStatus().equals("40")) {
                                state.setText("已完成");
                            }

                            if (orderDetailedInfo.getOrderInfo().getStatus().equals("0")) {
                                state.setText("已取消");
                            }

                            // Each goods row is copied into a ShoppingCartInfo, with true as its
                            // first argument, and appended to sList, which the goods list adapter
                            // displays.
                            ArrayList<OrderGoodsInfo> infos = orderDetailedInfo.getList();
                            for (int i = 0; i < infos.size(); i++) {
                                OrderGoodsInfo goodsInfo = infos.get(i);
                                ShoppingCartInfo shoppingCartInfo = new ShoppingCartInfo(true, goodsInfo.getRec_id(),
                                        goodsInfo.getGoods_id(), goodsInfo.getGoods_name(), goodsInfo.getPrice(),
                                        goodsInfo.getQuantity(), goodsInfo.getGoods_image(), goodsInfo.getMedicine_dose());
                                sList.add(shoppingCartInfo);
                            }
                            gAdapter.notifyDataSetChanged();
                            break;
                    }
                }else{
                    // A failed load shows the reload button in place of the spinner, while a
                    // failed submit shows the server's message from element 1.
                    if(msg.what == GET_INFO || msg.what == GET_LABEL){
                        progressBar.setVisibility(View.GONE);
                        reload.setVisibility(View.VISIBLE);
                    }
                    if(msg.what == POST)
                        Toast.makeText(getApplicationContext(),flag[1],Toast.LENGTH_LONG).show();
                }
            }else{
                // The marker string is handled the same way, except that a failed submit shows a
                // fixed network-failure toast.
                if(msg.what == GET_INFO || msg.what == GET_LABEL){
                    progressBar.setVisibility(View.GONE);
                    reload.setVisibility(View.VISIBLE);
                }
                if(msg.what == POST)
                    Toast.makeText(getApplication(),"网络连接失败，请重试",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs one request per instance. The type chooses the endpoint and parameters, and the keys
     * and data arrays pair up by index.
     */
    public class AssessThread extends Thread{
        int type;

        public AssessThread(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            super.run();
            String result = null;
            // Takes a Message from the pool; its what is set to the request type so the handler
            // can tell the replies apart.
            Message msg = Message.obtain();

            String url;
            switch (type){
                case POST:
                    url = "https://yao.shop.example/buy.php?app=order&act=add_eval";
                    String keys[] = {"order_id","level_id","label_id","remark","user_checked"};
                    // Reads levelId, labelString and the text when the worker runs; onClick sets
                    // them on the main thread just before starting it.
                    String data[] = {orderId,levelId,labelString,assess.getText().toString(), YaoApp.getUserInfo().getUser_checked()};
                    result = yaoHttpClient.doPost(keys,data,url);
                    msg.what = POST;
                    break;
                case GET_LEVEL:
                    url = "https://yao.shop.example/buy.php?app=order&act=get_eval_level";
                    String keys1[] = {"user_checked"};
                    String data1[] = {YaoApp.getUserInfo().getUser_checked()};
                    // This request uses doGet, while the other three use doPost.
                    result = yaoHttpClient.doGet(keys1,data1,url);
                    msg.what = GET_LEVEL;
                    break;
                case GET_LABEL:
                    url = "https://yao.shop.example/buy.php?app=order&act=get_eval_label";
                    String keys2[] = {"user_checked"};
                    String data2[] = {YaoApp.getUserInfo().getUser_checked()};
                    result = yaoHttpClient.doPost(keys2,data2,url);
                    msg.what = GET_LABEL;
                    break;
                case GET_INFO:
                    url = "https://yao.shop.example/buy.php?app=order&act=get_info";
                    String keys3[] = {"order_id","user_checked"};
                    String data3[] = {orderId, YaoApp.getUserInfo().getUser_checked()};
                    result = yaoHttpClient.doPost(keys3,data3,url);
                    msg.what = GET_INFO;
                    break;
            }
            Log.i("assess_log",orderId);
            Log.i("assess_log",result);
            msg.obj = result;
            // Passes the result to the main thread, where all view changes are made.
            handler.sendMessage(msg);
        }
    }
}
