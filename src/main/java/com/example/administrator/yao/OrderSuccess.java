/*
 * Shows the summary of an order: initview reads the order id from the "order_id" extra, hides the
 * content area and starts OrderSuccessThread, which posts the id and the user's check value to the
 * order-info endpoint off the UI thread. The thread passes the raw response to
 * OrderSuccessHandler. The handler parses it with JsonUtil, fills the text views and keeps the
 * parsed order for the detail button. A failed or marker response shows the reload button, which
 * starts the same thread again.
 */
package com.example.administrator.yao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import info.AddressInfo;
import info.OrderDetailedInfo;

import net.YaoHttpClient;

import util.JsonUtil;

import lanlavik.YaoApp;

public class OrderSuccess extends Activity implements View.OnClickListener {

    /**
     * Message code for the order-info request; the thread sets msg.what to it and the handler's
     * switch matches on it.
     */
    private static final int GET = 1;
    /**
     * Built while the activity is constructed on the main thread, so the handler uses the main
     * looper and handleMessage may touch views directly.
     */
    private OrderSuccessHandler handler = new OrderSuccessHandler();
    private YaoHttpClient yaoHttpClient = new YaoHttpClient();
    private TextView orderSn;//订单号
    private TextView name;//收货人姓名
    private TextView num;//号码
    private TextView area;//小区信息
    private TextView freight;//运费
    private TextView sum;//总金额
    private TextView address;//详细地址
    private Button bt1;//查看详细页面按钮
    private Button bt2;//返回首页按钮
    /**
     * Read in initview before the thread starts, because the thread reads this field when it runs.
     */
    private String orderId = null;//订单id
    private AddressInfo info;//地址
    /**
     * Set only by the handler after a successful response; the detail button takes the order id
     * from here.
     */
    private OrderDetailedInfo orderDetailedInfo = null;
    private ImageView back;
    private RelativeLayout loading;
    private RelativeLayout content;
    private Button reload;
    private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_success);
        initview();
    }
    void initview()
    {
        orderSn = (TextView)findViewById(R.id.order_sn);
        name = (TextView)findViewById(R.id.name);
        num = (TextView)findViewById(R.id.num);
        area = (TextView)findViewById(R.id.area);
        address = (TextView)findViewById(R.id.detailed_address);
        freight = (TextView)findViewById(R.id.freight);
        sum = (TextView)findViewById(R.id.payment);
        bt1 = (Button)findViewById(R.id.order_detailed);
        bt2 = (Button)findViewById(R.id.go_main);
        back = (ImageView)findViewById(R.id.back);
        loading = (RelativeLayout)findViewById(R.id.loading);
        content = (RelativeLayout)findViewById(R.id.content);
        reload = (Button)findViewById(R.id.reload);
        progressBar = (ProgressBar)findViewById(R.id.load);
        reload.setOnClickListener(this);
        back.setOnClickListener(this);
        bt2.setOnClickListener(this);
        bt1.setOnClickListener(this);
        orderId = getIntent().getStringExtra("order_id");
        // Content stays hidden until the handler gets a successful response.
        content.setVisibility(View.GONE);
        new OrderSuccessThread(GET).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.back:
                finish();
                break;
            case R.id.reload:
                // Reverses what the handler does on failure (spinner hidden, reload shown), then
                // repeats the same request.
                reload.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                new OrderSuccessThread(GET).start();
                break;
            case R.id.order_detailed:
                Intent intent2 = new Intent(OrderSuccess.this,OrderDetailed.class);
                // Uses the order id from the parsed response, which exists only after the handler
                // has processed a successful reply.
                intent2.putExtra("order_id",orderDetailedInfo.getOrderInfo().getOrder_id());
                startActivity(intent2);
                finish();
                break;
            case R.id.go_main:
                Intent intent = new Intent(OrderSuccess.this,MainActivity.class);
                // CLEAR_TOP removes the activities above an existing MainActivity in the task;
                // this screen then finishes itself.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }
    /**
     * Runs one request chosen by type and sends exactly one message to the handler, carrying the
     * response text as obj.
     */
    public class OrderSuccessThread extends Thread{
        private int type;
        private Boolean flag;
        public OrderSuccessThread(int type){
            this.type = type;
        }
        public void setFlag() {
        }

        @Override
        public void run() {
            super.run();
            String result = null;
            // Takes a message from the shared pool instead of allocating a new one.
            Message msg = Message.obtain();
            String url;
            String[] keys;
            String[] data;
            switch (type)
            {
                case  GET:
                    url = "https://shop.example/buy.php?app=order&act=get_info";
                    keys = new String[]{"order_id","user_checked"};
                    // getUserInfo() must return a non-null object here, or the thread throws
                    // before any message is sent and the screen stays in its loading state.
                    data = new String[]{orderId, YaoApp.getUserInfo().getUser_checked()};
                    result = yaoHttpClient.doPost(keys, data, url);
                    msg.what = GET;
                    break;
            }
            // The handler casts obj back to String, so it must stay a String.
            msg.obj = result;
            handler.sendMessage(msg);
            Log.i("order------>>>",result);
        }
    }
    public class OrderSuccessHandler extends Handler {
        JsonUtil jsonUtil = new JsonUtil();

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String)msg.obj;
            // A response equal to this fixed marker string skips parsing and goes straight to the
            // reload state.
            if (!result.equals("{DC*vxEDA}_^")){
                // As used here, Judge returns an array: element 0 is "true" on success, element 1
                // is a message for the user and element 2 is the payload that is parsed further.
                String[] flag = jsonUtil.Judge(result);
                Log.i("--->>--",result);
                if (flag[0].equals("true"))
                {
                    switch (msg.what){
                        case GET:
                            // Hides the loading panel only if it is still showing.
                            if (loading.getVisibility() == View.VISIBLE) {
                                loading.setVisibility(View.GONE);
                            }
                            content.setVisibility(View.VISIBLE);
                            // getInfo() supplies consignee, phone, area, address and shipping fee;
                            // getOrderInfo() supplies order number and amount.
                            orderDetailedInfo = jsonUtil.getOrderDetailed(flag[2]);
                            name.setText(orderDetailedInfo.getInfo().getConsignee());
                            num.setText(orderDetailedInfo.getInfo().getPhone_mob());
                            area.setText(orderDetailedInfo.getInfo().getComm_name());
                            address.setText(orderDetailedInfo.getInfo().getAddress());
                            freight.setText(orderDetailedInfo.getInfo().getShipping_fee());
                            orderSn.setText(orderDetailedInfo.getOrderInfo().getOrder_sn());
                            sum.setText(orderDetailedInfo.getOrderInfo().getOrder_amount());
                            break;
                    }
                }
                else {
                    // On a rejected response the server's text from flag[1] is shown, and the user
                    // can retry with reload.
                    progressBar.setVisibility(View.GONE);
                    reload.setVisibility(View.VISIBLE);
                    Toast.makeText(OrderSuccess.this, flag[1], Toast.LENGTH_LONG).show();
                }
            }
            else{
                progressBar.setVisibility(View.GONE);
                reload.setVisibility(View.VISIBLE);
            }
        }
    }
}
