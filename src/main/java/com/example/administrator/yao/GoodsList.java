/*
 * Shows a paged list of goods for one category or for the sale listing, fetched page by page from
 * the shop server. initview reads the intent extras, wires up the list and starts a worker thread
 * for page 1. loadMore and the reload button start further workers for the current page. Each
 * worker does a blocking GET and posts the raw response to GetGoodsListHandler on the main thread.
 * The handler appends the parsed items to the shared list, advances page only when a next link
 * exists, and tells the LoadMoreListView whether loading finished, failed or reached the end.
 */
package com.example.administrator.yao;

import adapter.GoodsListAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import contorl.LoadMoreListView;

import info.GoodsListInfo;
import info.PageInfo;

import java.util.ArrayList;

import net.YaoHttpClient;

import util.JsonUtil;

public class GoodsList extends Activity implements LoadMoreListView.OnLoadMore,AdapterView.OnItemClickListener,View.OnClickListener{
    private YaoHttpClient yaoHttpClient;
    private GetGoodsListHandler handler;
    private LoadMoreListView listView;
    private RelativeLayout loading;
    private Button reload;
    /**
     * Next page to request; it starts at 1 and only the handler increments it, after a successful
     * response with a non-empty next link, so a failed load retries the same page.
     */
    private int page=1;
    private ImageView back;
    private TextView title;
    private GoodsListAdapter adapter;
    /**
     * type picks the request: "0" lists by cate_id and "1" lists sale goods; next_link holds the
     * last page's next link, and an empty value means there are no more pages.
     */
    private String next_link,type,cateId;
    /**
     * Backing list shared with the adapter; items are appended here on the main thread, then
     * notifyDataSetChanged refreshes the view.
     */
    private ArrayList<GoodsListInfo> list=new ArrayList<GoodsListInfo>();
    private ProgressBar progressBar;
    public static final int GET_ITEM=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_list);
        initview();
    }

    void initview(){
        cateId=getIntent().getStringExtra("cate_id");
        type=getIntent().getStringExtra("type");
        listView=(LoadMoreListView)findViewById(R.id.listview);
        back=(ImageView)findViewById(R.id.back);
        loading=(RelativeLayout)findViewById(R.id.loading);
        reload=(Button)findViewById(R.id.reload);
        progressBar=(ProgressBar)findViewById(R.id.load);
        reload.setOnClickListener(this);
        back.setOnClickListener(this);
        adapter=new GoodsListAdapter(this,list);
        listView.setAdapter(adapter);
        listView.setLoadMoreListen(this);
        listView.setOnItemClickListener(this);
        title=(TextView)findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("cate_name"));
        yaoHttpClient=new YaoHttpClient();
        handler=new GetGoodsListHandler();
        // The first page request starts here; the loading layout stays visible until the first
        // success hides it.
        new GetGoodsListThread(page+"").start();

    }

    @Override
    public void loadMore() {
        // Called by LoadMoreListView when the user reaches the end; it uses the current page,
        // which the handler already advanced after the previous success.
        new GetGoodsListThread(page+"").start();
    }
    /**
     * Runs on a background thread because doGet blocks; the page is captured as a string at
     * construction, so later changes to the activity's page do not affect a request already
     * running.
     */
    public class GetGoodsListThread extends Thread {
        String page;
        public GetGoodsListThread(String page) {
            this.page=page;
        }

        @Override
        public void run() {
            super.run();
           String url=null;
            String []data=null,keys=null;
            // Keys and values are parallel arrays matched by index: type "0" sends cate_id and
            // page, and type "1" sends type itself and page to the sale endpoint.
            if (type.equals("0")){
                 url="http://shop.example/buy.php?app=goods&act=goods_list";
                data=new String[]{cateId,page};
                keys= new String[]{"cate_id","page"};
            }else if (type.equals("1")){
                data=new String[]{type,page};
                keys= new String[]{"type","page"};
                url="http://shop.example/buy.php?app=goods&act=sale_goods";
            }
            String result=yaoHttpClient.doGet(keys, data, url);
            Log.i("result","--->>>"+page);
            Message msg=Message.obtain();
            msg.what=GET_ITEM;
            msg.obj=result;
            // Views cannot be touched from this thread, so the result goes to the handler that was
            // created on the main thread.
            handler.sendMessage(msg);
            Log.i("result","--->>>"+result);

        }
    }
    public class GetGoodsListHandler extends Handler{
        JsonUtil jsonUtil=new JsonUtil();
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case GET_ITEM:
                    String result=(String)msg.obj;
                    // The client's fixed marker string is handled as a failed request: on the
                    // first page the spinner is swapped for the reload button, and on later pages
                    // the list footer reports the failure.
                    if (result.equals("{DC*vxEDA}_^")){
                        if (GoodsList.this.page==1){
                            progressBar.setVisibility(View.GONE);
                            reload.setVisibility(View.VISIBLE);
                        }
                        if (GoodsList.this.page>1){
                            listView.onLoadFail();
                        }
                    }else {
                        // Judge returns a flag array: index 0 is "true" on success and index 2
                        // carries the payload parsed below.
                        String [] flag=jsonUtil.Judge(result);
                        if (flag[0].equals("true")){
                            if (listView.isLoading()){
                                listView.onLoadComplete();
                            }
                            if(loading.getVisibility()==View.VISIBLE){
                                loading.setVisibility(View.GONE);
                            }
                            ArrayList<GoodsListInfo> getlist=jsonUtil.getGoodsList(flag[2]);
                            PageInfo pageInfo=jsonUtil.getPageInfo(flag[2]);
                            next_link=pageInfo.getNext_link();
                            list.addAll(getlist);
                            Log.i("next","--->>"+next_link);
                            // An empty next link means the last page has arrived, so the list
                            // stops offering more; otherwise page advances, so after page 1
                            // succeeds, page becomes 2 for the next loadMore.
                            if (next_link.equals("")){
                                listView.allComplete();
                            }else {
                                page++;
                            }
                            adapter.notifyDataSetChanged();

                        }else {
                            if (GoodsList.this.page==1){
                                progressBar.setVisibility(View.GONE);
                                reload.setVisibility(View.VISIBLE);
                            }
                            if (GoodsList.this.page>1){
                                listView.onLoadFail();
                            }
                        }
                    }

                    break;
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent(this,GoodsDetails.class);
        // The item is read from the adapter at the clicked position, and its goods_id is passed to
        // the details screen.
        intent.putExtra("goods_id",((GoodsListInfo)parent.getAdapter().getItem(position)).getGoods_id());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            // Retries the current page, which is still 1 if the first load failed, because page
            // only advances on success.
            case R.id.reload:
                reload.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                new GetGoodsListThread(page+"").start();
                break;
        }
    }
}
