/*
 * Searches areas by name and returns the one the user taps to the calling activity. Each non-empty
 * edit of the search field records the text in content and starts an AreaThread, which sends a GET
 * with that text as comm_name and hands {query, response} to AreaHandler. The handler runs on the
 * thread that built the activity, drops any response whose query no longer equals content, and
 * refills the list that backs SetAreaAdapter. A row tap returns that row's comm_name and comm_id
 * as the "area" and "area_id" extras with RESULT_OK.
 */
package com.example.administrator.yao;

import adapter.SetAreaAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import info.AreaInfo;

import java.util.ArrayList;

import net.YaoHttpClient;

import util.JsonUtil;

public class SelectArea extends Activity implements AdapterView.OnItemClickListener,
View.OnClickListener{
    private YaoHttpClient yaoHttpClient=new YaoHttpClient();
    private EditText area;
    private ImageView cancle,back;
    private ListView listView;
    private SetAreaAdapter adapter;
    /**
     * The adapter holds this same list instance, so it is only cleared and refilled in place and
     * never reassigned; a change shows once notifyDataSetChanged is called.
     */
    private ArrayList<AreaInfo>list=new ArrayList<AreaInfo>();
    private static final int GET_INFO=0;
    /**
     * Latest text of the search field, written by the watcher on each change; read by each new
     * AreaThread as its query and by the handler to spot stale replies.
     */
    private String content;
    private AreaHandler handler=new AreaHandler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_area);
        initview();
    }
    void initview(){
        listView=(ListView)findViewById(R.id.listview);
        cancle=(ImageView)findViewById(R.id.cancle);
        area=(EditText)findViewById(R.id.area);
        back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);
        area.addTextChangedListener(new AreaTextWatcher());
        adapter=new SetAreaAdapter(this,list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        cancle.setOnClickListener(this);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent();
        // The position indexes list directly, which matches the adapter's rows because both share
        // the one list.
        intent.putExtra("area",list.get(position).getComm_name());
        intent.putExtra("area_id",list.get(position).getComm_id());
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancle:
                // Clearing the text fires onTextChanged with "", which starts no request, so the
                // list keeps its last results while any reply still in flight is dropped as stale.
                area.setText("");
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    public class AreaTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            content=s.toString();
            // Empty text sends nothing; typing "a" then "ab" starts two threads, one querying "a"
            // and one "ab".
            if(!content.equals("")){
                new AreaThread(GET_INFO).start();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
    public class AreaThread extends Thread{
        private int type;
        /**
         * Captured when the thread object is built on the main thread, not when run executes, so
         * each reply carries the exact query that produced it.
         */
        private String key=content;//发起时的搜索内容
        public AreaThread(int type){
            this.type=type;
        }

        @Override
        public void run() {
            super.run();
            String url;
            String[]data,keys;
            String result=null;
            Message msg=Message.obtain();
            switch (type){
                case GET_INFO:
                    url="http://shop.example/buy.php?app=community";
                    data=new String[]{key};
                    keys=new String[]{"comm_name"};
                    result=yaoHttpClient.doGet(keys,data,url);
                    msg.what=GET_INFO;
                    break;
                default:
                    break;
            }
            // Query and raw response travel together so the handler can compare the query against
            // the current content.
            msg.obj=new String[]{key,result};
            handler.sendMessage(msg);
            Log.i("area--->",result);
        }
    }

    public class AreaHandler extends Handler{
        JsonUtil jsonUtil=new JsonUtil();
        public AreaHandler(){
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String[] keyResult=(String[])msg.obj;
            //搜索内容已改变的结果不再显示
            if(!keyResult[0].equals(content))
                return;
            // If "a" and then "ab" were typed and the reply for "a" comes in last, content is
            // "ab", the check above returns early and only the "ab" results are kept.
            String result=keyResult[1];
            if(!result.equals("{DC*vxEDA}_^")){
                String []flag=jsonUtil.Judge(result);
                Log.i("area--->",flag[2]);
                // When Judge's first element is not "true", nothing changes and the previous
                // results stay visible.
                if(flag[0].equals("true")){
                    ArrayList<AreaInfo>newList=jsonUtil.getAreaInfoList(flag[2]);
                    // Both branches clear the list, so a successful empty search empties the
                    // visible list rather than keeping old rows.
                    if(newList.size()==0){
                        Log.i("area--->","1");
                        list.clear();
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        Log.i("area--->","2");
                        list.clear();
                        list.addAll(newList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            else{
                Toast.makeText(SelectArea.this,"网络连接失败，请重试！",Toast.LENGTH_LONG).show();
            }
        }
    }
}
