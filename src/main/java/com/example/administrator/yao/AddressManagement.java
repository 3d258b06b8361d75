/*
 * Lists the user's saved addresses. A background thread posts a request, and a Handler on the main
 * thread parses the JSON through JsonUtil and refills the list in place. The "flag" extra sets the
 * mode: with 0, tapping an address opens SetAddress to edit it; with any other value, the chosen
 * address goes back to the caller as the result and this screen closes. Adding or editing comes
 * back through onActivityResult, which fetches again when the result carries flag 1. The reload
 * button fetches again after a failure.
 */
package com.example.administrator.yao;

import adapter.AddressListAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import contorl.MessageDialog;

import info.AddressInfo;

import java.util.ArrayList;

import net.YaoHttpClient;

import util.JsonUtil;

import lanlavik.YaoApp;

public class AddressManagement extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private ArrayList<AddressInfo> list = new ArrayList<AddressInfo>();
    private AddressListAdapter adapter;
    private LinearLayout addAddress;
    private ListView listView;
    private YaoHttpClient yaoHttpClient = new YaoHttpClient();
    /**
     * It is built during the activity's construction, which happens on the main thread, so its
     * messages run on the UI thread and it may touch views.
     */
    private AddressHandler handler = new AddressHandler();  //创建一个地址处理器   需要继承自handler然后复写 handleMessage( Message msg)
    private RelativeLayout loading;
    private Button reload;
    private ImageView back;
    private ProgressBar progressBar;
    /**
     * It is 0 when the extra is missing, which means edit mode.
     */
    private int flag; //订单确认页面跳转时携带flag
    private Dialog dialog;
    private String area;
    /**
     * Selects the request in AddressThread and is reused as the message's what code.
     */
    private static final int POSE = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.address_management);
        initview();//加载控件
        // The fetch starts right away, and the handler updates the UI when it returns.
        new AddressThread(POSE).start();

    }
    void initview() {
        listView = (ListView) findViewById(R.id.listview);
        addAddress = (LinearLayout) findViewById(R.id.new_address);
        loading = (RelativeLayout) findViewById(R.id.loading);
        reload = (Button) findViewById(R.id.reload);
        progressBar = (ProgressBar) findViewById(R.id.load);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        reload.setOnClickListener(this);
        // The adapter holds this same list instance, and the handler later refills it in place.
        adapter = new AddressListAdapter(this, list);
        listView.setAdapter(adapter);   // 建立适配器连接
        addAddress.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        flag = getIntent().getIntExtra("flag", 0);

        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessage("正在获取最新地址...");
        // The handler dismisses this dialog on every response, whether it succeeded or failed.
        dialog = messageDialog.oncreate();
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
    }
    //实现监听接口 定义点击哪个item，哪个item弹出编辑窗口
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (flag == 0) {   //在个人信息中,查看
            Intent intent = new Intent(this, SetAddress.class);
            intent.putExtra("comm_id", list.get(position).getComm_id());
            intent.putExtra("comm_name", list.get(position).getComm_name());
            intent.putExtra("user_id", list.get(position).getUser_id());
            intent.putExtra("addr_id", list.get(position).getAddr_id());
            intent.putExtra("address", list.get(position).getAddress());
            intent.putExtra("consignee", list.get(position).getConsignee());
            intent.putExtra("phone_mob", list.get(position).getPhone_mob());
            // Flag 1 opens SetAddress in edit mode, and request code 2 marks the result as coming
            // back from an edit.
            intent.putExtra("flag", 1);
            startActivityForResult(intent, 2);
        } else {   //在订单中选择地址,(选择完地址直接传回订单)
            Intent intent = new Intent();
            intent.putExtra("comm_id", list.get(position).getComm_id());
            intent.putExtra("comm_name", list.get(position).getComm_name());
            intent.putExtra("user_id", list.get(position).getUser_id());
            intent.putExtra("addr_id", list.get(position).getAddr_id());
            intent.putExtra("address", list.get(position).getAddress());
            intent.putExtra("consignee", list.get(position).getConsignee());
            intent.putExtra("phone_mob", list.get(position).getPhone_mob());
            // The whole AddressInfo is added as well, which needs it to be Serializable or
            // Parcelable for putExtra to accept it.
            intent.putExtra("list", list.get(position));

            // The result has to be set before finish so that the calling screen receives the
            // chosen address.
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.new_address:
                Intent intent = new Intent(AddressManagement.this, SetAddress.class);
                intent.putExtra("flag", 0);  // flag ==0 添加地址  flag==1 编辑地址
                startActivityForResult(intent, 1);
                break;
            case R.id.reload:
                // Shows the loading panel with its spinner and hides the add and reload buttons
                // until a response arrives.
                loading.setVisibility(View.VISIBLE);
                addAddress.setVisibility(View.GONE);
                reload.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // A request is sent only when the user's checked value differs from this fixed
                // string; otherwise nothing is sent and the spinner stays up.
                if (!YaoApp.getUserInfo().getUser_checked().equals("_A{A*BB][123}"))
                    new AddressThread(POSE).start();
                break;
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //添加地址和编辑地址1  addAddress
        if ((1 == requestCode || 2 == requestCode) && resultCode == RESULT_OK) {
            int flag = data.getExtras().getInt("flag");
            // Only a returned flag of 1 starts a fetch again, and any other value leaves the list
            // as it is.
            if (flag == 1) {
                loading.setVisibility(View.VISIBLE);
                addAddress.setVisibility(View.GONE);
                reload.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                if (!YaoApp.getUserInfo().getUser_checked().equals("_A{A*BB][123}"))
                    new AddressThread(POSE).start();
                Log.i("address--->", "1111");
            }
        }

    }


    //异步发送请求
    public class AddressThread extends Thread {
        /**
         * Chooses the request to send, and only POSE is handled.
         */
        private int type;
        public AddressThread(int type) {
            this.type = type;
        }
        public void run() {
            super.run();
            String url = null;
            String[] data = null;
            String result = null;
            String[] keys = null;
            // Message.obtain takes a message from the system pool instead of allocating a new one.
            Message msg = Message.obtain();
            switch (type) {
                case POSE:
                    url = "https://api.pharmacy.example/buy.php?app=address";
                    data = new String[]{YaoApp.getUserInfo().getUser_checked()};
                    keys = new String[]{"user_checked"};
                    // doPost blocks until the reply arrives, which is why it runs on this thread.
                    // keys and data are parallel arrays, so key i goes with value i.
                    result = yaoHttpClient.doPost(keys, data, url);//进行请求
                    msg.what = POSE;
                    break;
            }

            msg.obj = result;
            // Hands the raw result to the main thread, where the handler parses it.
            handler.sendMessage(msg);//通过handler给处理器发送信息
            Log.i("address--->", result);
        }
    }

    //定义地址管理Handler
    public class AddressHandler extends Handler {
        JsonUtil jsonUtil = new JsonUtil();
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed first, so it closes whatever the outcome.
            dialog.dismiss();
            String result = (String) msg.obj;  //获取结果
            // A result equal to this fixed string takes the no-connection branch. Anything else is
            // parsed.
            if (!result.equals("{DC*vxEDA}_^")) {
                // The code reads Judge's array as follows: [0] is "true" on success, [1] is the
                // message shown on failure, and [2] is the payload parsed into addresses.
                String[] flag = jsonUtil.Judge(result);
                if (flag[0].equals("true")) {
                    addAddress.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    Log.i("address--->ss", "suc");
                    ArrayList<AddressInfo> newList = jsonUtil.getAddressInfoList(flag[2]);
                    Log.i("address--->size", newList.size() + "");
                    // Clearing and refilling the same list instance is what lets
                    // notifyDataSetChanged work; assigning a new list would leave the adapter
                    // showing the old one.
                    list.clear();
                    list.addAll(newList);
                    adapter.notifyDataSetChanged();


                } else {
                    // On failure the spinner gives way to the reload button, and the loading panel
                    // stays shown.
                    progressBar.setVisibility(View.GONE);
                    reload.setVisibility(View.VISIBLE);
                    Toast.makeText(AddressManagement.this, flag[1], Toast.LENGTH_LONG).show();
                }
            } else {
                // Only the POSE request owns this panel, so only it switches to the reload button.
                if (msg.what == POSE) {
                    progressBar.setVisibility(View.GONE);
                    reload.setVisibility(View.VISIBLE);
                }
                Toast.makeText(AddressManagement.this, "无网络连接，请重试", Toast.LENGTH_LONG).show();
            }
        }

    }
}
