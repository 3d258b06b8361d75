/*
 * Shows the opened service areas as groups in an ExpandableListView. On create, one background GET
 * fetches the areas. A Handler on the main thread parses the reply and appends the areas to the
 * list the adapter holds. Only one group can be open at a time, and the back icon closes the
 * screen.
 */
package com.example.administrator.yao;

import adapter.ExpandAreaAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import info.ExpandAreaInfo;

import java.util.ArrayList;

import net.YaoHttpClient;

import util.JsonUtil;

public class AreaOpened extends Activity{
    private ExpandableListView mainlistview;
    private ArrayList<ExpandAreaInfo> list= new ArrayList<ExpandAreaInfo>();
    private ExpandAreaAdapter adapter;
    private YaoHttpClient yaoHttpClient=new YaoHttpClient();
    private AreaOpenedHandler handler=new AreaOpenedHandler();
    private ImageView back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_opened);
        initview();
        new AreaOpenedThread().start();
    }

    public void initview(){
        mainlistview = (ExpandableListView) findViewById(R.id.expandable_listview);
        back=(ImageView)findViewById(R.id.back);

        // Expanding a group collapses every other group. For example, opening group 2 of 4
        // collapses groups 0, 1 and 3.
        mainlistview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < adapter.getGroupCount() ; i++) {
                    if(groupPosition!=i)//判断，展开一个item自动收起其余展开的item
                        mainlistview.collapseGroup(i);//收起分组
                }
            }
        });
        // The adapter keeps this list instance, so the handler's additions appear after
        // notifyDataSetChanged.
        adapter = new ExpandAreaAdapter(list, this);//生成适配器
        mainlistview.setAdapter(adapter);    //装载适配器
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    public class AreaOpenedThread extends Thread{
        @Override
        public void run() {
            super.run();
            String url = "https://api.pharmacy.example/buy.php?app=open_area&act=index";
            // The request carries no parameters, and doGet blocks until the reply arrives, so it
            // runs on this thread.
            String result = yaoHttpClient.doGet(null, null, url);
            Message message = Message.obtain();
            message.obj = result;
            Log.i("areaInfoList",result);
            handler.sendMessage(message);
        }
    }

/**
 * It is created during activity construction on the main thread, so it updates the views on the UI
 * thread.
 */
public class AreaOpenedHandler extends Handler{
    JsonUtil jsonUtil = new JsonUtil();

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String result = (String) msg.obj;
        // A result equal to this fixed string shows the no-connection toast. Anything else is
        // parsed.
        if (!result.equals("{DC*vxEDA}_^")) {
            String[] flag = jsonUtil.Judge(result);
            // A reply that Judge does not mark "true" is dropped without any message.
            if(flag[0].equals("true")){
               ArrayList<ExpandAreaInfo> newList= jsonUtil.getExpandAreaInfoList(flag[2]);
                // The areas are appended to the existing contents rather than replacing them.
                list.addAll(newList);
                adapter.notifyDataSetChanged();
            }

        }else
            Toast.makeText(getApplication(), "无网络连接，请重试！", Toast.LENGTH_LONG).show();


    }
}

}
