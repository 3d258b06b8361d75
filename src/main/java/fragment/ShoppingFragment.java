/*
 * Runs a shopping home screen with a cycling banner, a grid of categories and a searchable goods
 * list that loads more pages on demand, all filled from HTTP requests on background threads. Each
 * request is a GetTabulationThread whose type picks the endpoint and parameters. Its reply returns
 * as a Message to GetTabulationHandler, which runs on the main thread, parses the body with
 * JsonUtil and refills the shared lists before notifying the grid adapter, list adapter or banner
 * view. Typing in the search box resets paging and requests the first page, and reaching the
 * list's end calls loadMore for the next page. Search replies carry the key they were sent with,
 * so a reply for text the user has since changed is dropped.
 */
package fragment;

import adapter.GoodsListAdapter;
import adapter.MainGridViewAdapter;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.yao.GoodsDetails;
import com.example.administrator.yao.GoodsList;
import com.example.administrator.yao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import contorl.LoadMoreListView;
import contorl.MyGridView;
import contorl.MySwipeRefreshLayout;

import info.GoodsListInfo;
import info.MainItemInfo;
import info.PageInfo;
import info.SUserInfo;

import java.util.ArrayList;

import net.YaoHttpClient;

import util.JsonUtil;

import viewpager_cycle.ADInfo;
import viewpager_cycle.ImageCycleView;

import lanlavik.YaoApp;

/**
 * Implements OnLoadMore so the list view can ask for the next search page, and OnClickListener for
 * the two buttons that switch the header between the logo bar and the search bar.
 */
public class ShoppingFragment extends Fragment implements View.OnClickListener,LoadMoreListView.OnLoadMore{
    private ImageCycleView mAdView;
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener;
    private RelativeLayout goSearch;
    private MyGridView gridView;
    private LoadMoreListView listView;
    private LinearLayout ll;
    private View holderView;
    private DisplayImageOptions options;
    private YaoHttpClient yaoHttpClient;
    private MySwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created in initview on the main thread, so it is bound to that thread's Looper and messages
     * sent from worker threads are handled where views may be touched.
     */
    private GetTabulationHandler handler;//主线程
    private MainGridViewAdapter mainGridViewAdapter;
    private GoodsListAdapter adapter;
    private TextView tCancle;
    private EditText search;
    private RelativeLayout rl1;
    private RelativeLayout rl2;
    private ImageView iCancle;
    /**
     * Backs the category grid adapter and is replaced wholesale on each category reply.
     */
    private ArrayList<MainItemInfo> list = new ArrayList<MainItemInfo>();
    /**
     * Banner entries currently shown, kept so a new reply can be compared and the cycle view only
     * reset when something differs.
     */
    private ArrayList<ADInfo> infos = new ArrayList<ADInfo>();
    /**
     * Backs the search list adapter; it is cleared on new text and appended to on each further
     * page.
     */
    private ArrayList<GoodsListInfo> goodsList = new ArrayList<GoodsListInfo>();
    private String[]  imageUrls;
    private boolean isCanGet = true;
    /**
     * Latest text of the search box, possibly empty; replies whose echoed key no longer equals it
     * are ignored.
     */
    private String keyword = "";
    /**
     * Last non-empty keyword, passed to the thread that loads further pages.
     */
    private String searchKey = "";
    /**
     * Number of the next page to request; after a first page that has a next link it is 2.
     */
    private int page = 1;
    /**
     * These codes serve both as the thread's request type and as Message.what, so the handler
     * switches on the same values the thread was built with.
     */
    private static final int DOWN = 1;
    private static final int GET_AD = 2;
    private static final int GET_ITEM = 0;
    private static final int GET_LIST = 3;
    private static final int LOAD_LIST = 4;
    private static final int GET_INFO = 5;
    private static final int BANNER = 6;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("shopping","111111");
        // The inflated view is kept across calls, so a recreated view reuses the same widgets and
        // data instead of inflating and requesting again.
        if (holderView == null) {
            holderView = inflater.inflate(R.layout.main_shopping, container, false);
            initview();
            addListener();
        }
        // A view can have only one parent, so the cached view is detached from any previous
        // container before being returned for a new one.
        ViewGroup parent = (ViewGroup) holderView.getParent();
        if (parent != null) {
            parent.removeView(holderView);
        }
        return holderView;
    }
    /**
     * Wires widgets, adapters, the banner and the image options, then starts the first loads; it
     * runs once, on the first onCreateView.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) void initview(){
        listView = (LoadMoreListView)holderView.findViewById(R.id.listview);
        gridView = (MyGridView)holderView.findViewById(R.id.gview);
        swipeRefreshLayout = (MySwipeRefreshLayout)holderView.findViewById(R.id.sr);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
        goSearch = (RelativeLayout)holderView.findViewById(R.id.go_search);
        rl1 = (RelativeLayout)holderView.findViewById(R.id.logo_button);
        rl2 = (RelativeLayout)holderView.findViewById(R.id.rl2);
        tCancle = (TextView)holderView.findViewById(R.id.cancle_button);
        search = (EditText)holderView.findViewById(R.id.search);
        ll = (LinearLayout)holderView.findViewById(R.id.ll);
        adapter = new GoodsListAdapter(getActivity(),goodsList);
        listView.setAdapter(adapter);
        listView.setLoadMoreListen(this);
        // Every edit of the search text resets paging and may start a new first-page request.
        search.addTextChangedListener(new GoodsWatcher());
        yaoHttpClient = new YaoHttpClient();
        handler = new GetTabulationHandler();

        mainGridViewAdapter = new MainGridViewAdapter(getActivity(),list);
        gridView.setFocusable(false);
        gridView.setAdapter(mainGridViewAdapter);
        mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
            @Override
            public void onImageClick(ADInfo info, int position, View imageView) {

            }
            @Override
            public void displayImage(String imageURL, ImageView imageView) {
                ImageLoader.getInstance().displayImage(imageURL,imageView,options);
            }
        };
        mAdView = new ImageCycleView(getActivity(),1,true);
        // Banner height is width times 10 divided by 27 in integer math, for example 1080 pixels
        // wide gives 400 pixels high.
        mAdView.setLayoutParams(new ActionBar.LayoutParams(YaoApp.getMetric().widthPixels,YaoApp.getMetric().widthPixels*10/27));
        ll.addView(mAdView);
        // RGB_565 stores two bytes per pixel instead of four, halving decoded image memory at the
        // cost of alpha.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
         // Posted so the spinner and the first banner and category requests start once the layout
         // is attached; the category reply turns the spinner off.
         swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                new GetTabulationThread(BANNER,null).start();
                new GetTabulationThread(GET_ITEM,null).start();
            }
        });

        // User details are fetched only when the stored portrait differs from this fixed marker
        // string.
        if(!YaoApp.getUserInfo().getPortrait().equals("_A{A*BB][123}")){
            new GetTabulationThread(GET_INFO,null).start();
        }
    }

    void addListener(){
        goSearch.setOnClickListener(this);
        tCancle.setOnClickListener(this);
        // A tapped category opens the goods list screen with that entry's type, category id and
        // category name.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(),GoodsList.class);
                i.putExtra("type",list.get(position).getType());
                i.putExtra("cate_id",list.get(position).getCate_id());
                i.putExtra("cate_name",list.get(position).getCate_name());
                startActivity(i);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), GoodsDetails.class);
                // The row is looked up through the list view's own adapter rather than by index
                // into goodsList.
                i.putExtra("goods_id",((GoodsListInfo)parent.getAdapter().getItem(position)).getGoods_id());
                startActivity(i);
            }
        });
        // Pull-to-refresh reloads categories and banner; only the category reply clears the
        // spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new GetTabulationThread(GET_ITEM,null).start();
                new GetTabulationThread(BANNER,null).start();
            }
        });
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mAdView != null) {
                mAdView.startImageCycle();
            }
        } else {
            if (mAdView != null) {
                mAdView.pushImageCycle();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Relies on initview having run, since onCreateView precedes onResume in the fragment
        // lifecycle.
        mAdView.startImageCycle();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdView.pushImageCycle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdView.pushImageCycle();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_search:
                rl1.setVisibility(View.GONE);
                rl2.setVisibility(View.VISIBLE);
                search.setFocusable(true);
                break;
            case R.id.cancle_button:
                rl2.setVisibility(View.GONE);
                rl1.setVisibility(View.VISIBLE);
                goodsList.clear();
                adapter.notifyDataSetChanged();
                // Clearing the text fires onTextChanged, which sets keyword to empty and starts no
                // request.
                search.setText("");
                break;
        }
    }

    /**
     * One thread per request; type selects the endpoint and key is the search text echoed back
     * with search replies.
     */
    public class GetTabulationThread extends Thread{
        private int type;//0为获取首页分类,3为搜索第一页商品,4为加载更多商品,5为获取用户信息,6为获取广告
        private String key;
        public GetTabulationThread(int type,String key){
            this.type = type;
            this.key = key;
        }
        @Override
        public void run() {
            super.run();
            String url;
            String[] keys = null;
            String[] data = null;
            String result = "";
            // A pooled Message is filled in by the chosen case and always sent, even if the result
            // is still empty.
            Message msg = Message.obtain();
            switch (type){
                case GET_ITEM: //首页加载
                    url = "https://shop-api.example/buy.php?app=goods&act=cat_list";
                    // keys and data stay null here, so the category and banner requests send no
                    // parameters of their own.
                    result = yaoHttpClient.doGet(keys,data,url);
                    msg.what = GET_ITEM;
                    Log.i("resulttext",result);
                    msg.obj = result;
                    break;
                case GET_LIST: //获取第一页商品列表
                    url = "https://shop-api.example/buy.php?app=goods&act=search";
                    keys = new String[]{"keyword","page"};
                    data = new String[]{key,"1"};
                    result = yaoHttpClient.doGet(keys,data,url);
                    msg.what = GET_LIST;
                    // Search replies send a two-element array of key then body, letting the
                    // handler drop replies for text that has changed.
                    msg.obj = new String[]{key,result};
                    break;
                case LOAD_LIST:  // 加载更多商品列表
                    url = "https://shop-api.example/buy.php?app=goods&act=search";
                    keys = new String[]{"keyword","page"};
                    // Reads the keyword and page fields at the moment the thread runs, not when it
                    // was created.
                    data = new String[]{keyword,page+""};
                    result = yaoHttpClient.doGet(keys,data,url);
                    msg.what = LOAD_LIST;
                    msg.obj = new String[]{key,result};
                    break;
                case GET_INFO: //获取用户信息
                    url = "https://shop-api.example/buy.php?app=member&act=member_info";
                    keys = new String[]{"user_id","user_checked"};
                    data = new String[]{YaoApp.getUserInfo().getUser_id(),YaoApp.getUserInfo().getUser_checked()};
                    result = yaoHttpClient.doGet(keys,data,url);
                    msg.what = GET_INFO;
                    msg.obj = result;
                    break;
                case BANNER:
                    url = "https://shop-api.example/buy.php?app=ad&act=index";
                    result = yaoHttpClient.doGet(keys,data,url);
                    msg.what = BANNER;
                    msg.obj = result;
                    break;
            }
            // Queues the message on the main thread's handler, where the result is applied.
            handler.sendMessage(msg);
        }
    }


    /**
     * Applies each reply on the main thread. A reply equal to the fixed marker string is shown as
     * a network error; otherwise Judge splits it, with flag[0] "true" for success, flag[1] the
     * message shown on failure and flag[2] the data passed to the parsers.
     */
    public class GetTabulationHandler extends Handler {
        JsonUtil jsonUtil = new JsonUtil();
        @Override
        public void handleMessage(Message msg) {
            // After the fragment is detached there is no activity for toasts or intents, so late
            // replies are discarded.
            if (getActivity()==null){
                return ;
            }
            super.handleMessage(msg);
            String result;
            String[] flag;
            switch (msg.what){
                case DOWN:
                    Log.i("resulttext11","");

                    break;
                case GET_ITEM:
                    result = (String)msg.obj;
                    Log.i("resulttext22","");
                    if(!result.equals("{DC*vxEDA}_^")){
                        flag = jsonUtil.Judge(result);
                        if(flag[0].equals("true")){
                            ArrayList<MainItemInfo> getlist  = jsonUtil.getTabulation(flag[2]);
                            list.clear();
                            list.addAll(getlist);
                            for (int i=0;i<list.size();i++){
                                Log.i("idaa",list.get(i).getCat_img());
                            }
                            mainGridViewAdapter.notifyDataSetChanged();
                        }else{
                            Toast.makeText(getActivity(),flag[1],Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(getActivity().getApplication(),"网路连接失败，请重试",Toast.LENGTH_LONG).show();
                    }
                    // Runs on every outcome, so the pull-to-refresh spinner always stops once
                    // categories answer.
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case GET_LIST:
                    String[] keyResult = (String[])msg.obj;
                    // A reply for outdated text is ignored, for example a reply for "ab" that
                    // arrives after the user has typed "abc".
                    if(keyResult[0].equals(keyword)){
                        if(listView.isLoading()){
                            listView.onLoadComplete();
                        }
                        result = keyResult[1];
                        if(!result.equals("{DC*vxEDA}_^")){
                            flag = jsonUtil.Judge(result);
                            if(flag[0].equals("true")){
                                listView.onLoadComplete();
                                // page is reset to 1 and raised to 2 when a next link exists, so
                                // the next loadMore asks for page 2; an empty next link disables
                                // further loading instead.
                                page = 1;
                                ArrayList<GoodsListInfo> getlist = jsonUtil.getGoodsList(flag[2]);
                                goodsList.clear();
                                PageInfo pageInfo = jsonUtil.getPageInfo(flag[2]);

                                if(pageInfo.getNext_link().equals("")){
                                    listView.setCanLoad(false);
                                }else{
                                    page++;
                                }

                                if(getlist.size()!=0){
                                    goodsList.addAll(getlist);
                                }
                                adapter.notifyDataSetChanged();
                            }else{
                                Toast.makeText(getActivity(),flag[1],Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(getActivity(),"网路连接失败，请重试",Toast.LENGTH_LONG).show();
                        }
                    }

                    break;
                case LOAD_LIST:
                    String[] keyResult1 = (String[])msg.obj;
                    // Appended results are accepted only while the keyword still matches the key
                    // they were requested with.
                    if(keyResult1[0].equals(keyword)){
                        result = keyResult1[1];
                        if(!result.equals("{DC*vxEDA}_^")){
                            flag = jsonUtil.Judge(result);
                            if(flag[0].equals("true")){
                                listView.onLoadComplete();
                                ArrayList<GoodsListInfo> getlist = jsonUtil.getGoodsList(flag[2]);
                                PageInfo pageInfo = jsonUtil.getPageInfo(flag[2]);
                                if(pageInfo.getNext_link().equals("")){
                                    listView.setCanLoad(false);
                                }else{
                                    // Each page with a next link advances the counter, for example
                                    // from 2 to 3 after page 2 arrives.
                                    page++;
                                }
                                if(getlist.size()!=0){
                                    goodsList.addAll(getlist);
                                }
                                adapter.notifyDataSetChanged();
                            }else{
                                Toast.makeText(getActivity(),flag[1],Toast.LENGTH_LONG).show();
                                // On failure the list view is told so its loading state ends and
                                // another attempt can be made.
                                listView.onLoadFail();
                            }
                        }else{
                            Toast.makeText(getActivity(),"网路连接失败，请重试",Toast.LENGTH_LONG).show();
                            listView.onLoadFail();
                        }
                    }

                    break;
                case GET_INFO:
                    result = (String)msg.obj;
                    if(!result.equals("{DC*vxEDA}_^")){
                        flag = jsonUtil.Judge(result);
                        if(flag[0].equals("true")){
                            // Only fields that differ from the in-memory user info are written to
                            // the preferences editor.
                            SharedPreferences.Editor editor = YaoApp.getSpUserInfo().edit();
                            SUserInfo sUserInfo = jsonUtil.getSUserInfo(flag[2]);
                            if(!sUserInfo.getBirthday().equals(YaoApp.getUserInfo().getBirthday())){
                                editor.putString("birthday",sUserInfo.getBirthday());
                            }
                            if(!sUserInfo.getGender().equals(YaoApp.getUserInfo().getGender())){
                                editor.putString("gender",sUserInfo.getGender());
                            }
                            if(!sUserInfo.getNick_name().equals(YaoApp.getUserInfo().getNick_name())){
                                editor.putString("nick_name",sUserInfo.getNick_name());
                            }
                            if(!sUserInfo.getPortrait().equals(YaoApp.getUserInfo().getPortrait())){
                                editor.putString("portrait",sUserInfo.getPortrait());
                                // A new portrait also resets check_logo to 0 in the same batch.
                                editor.putInt("check_logo",0);
                            }
                            // commit writes synchronously on the main thread and applies all the
                            // changed fields at once.
                            editor.commit();
                        }else{
                            Toast.makeText(getActivity(),flag[1],Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case BANNER:
                    result = (String) msg.obj;
                    if(!result.equals("{DC*vxEDA}_^")){
                        flag = jsonUtil.Judge(result);
                        if(flag[0].equals("true")){
                            ArrayList<ADInfo> getlist = jsonUtil.getADList(flag[2]);
                            Log.i("infos--->>fL",infos.size()+"");
                            Log.i("infos--->>fL",getlist.size()+"");
                            // A length change replaces the banner entries outright. An empty new
                            // list clears them but does not hand the view new images.
                            if(infos.size()!= getlist.size()){
                                infos.clear();
                                infos.addAll(getlist);
                                if(infos.size()!=0){
                                    mAdView.setImageResources(infos,mAdCycleViewListener);
                                }
                                // Leaves the switch, skipping the element-by-element check below.
                                break;
                            }
                            boolean changed = false;
                            // With equal lengths, the first entry whose logo, link or title
                            // differs marks the list as changed; identical lists leave the running
                            // cycle untouched.
                            for(int i=0;i<getlist.size();i++){
                                if(!(infos.get(i).getLogo().equals(getlist.get(i).getLogo())&&
                                        infos.get(i).getLink().equals(getlist.get(i).getLink())&&
                                        infos.get(i).getTitle().equals(getlist.get(i).getTitle()))){
                                    Log.i("infos--->>fL", infos.get(i).getLogo());
                                    Log.i("infos--->>gL", getlist.get(i).getLogo());
                                    Log.i("infos--->>flink", infos.get(i).getLink());
                                    Log.i("infos--->>gLink", getlist.get(i).getLink());
                                    Log.i("infos--->>fT", infos.get(i).getTitle());
                                    Log.i("infos--->>gT", getlist.get(i).getTitle());
                                    changed = true;
                                    break;
                                }
                            }
                            if(changed){
                                Log.i("infos--->>gT", "");
                                infos.clear();
                                infos.addAll(getlist);
                                if(infos.size()!=0){
                                    mAdView.setImageResources(infos,mAdCycleViewListener);
                                }
                            }

                        }else{
                            Toast.makeText(getActivity(),flag[1],Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(getActivity().getApplication(),"网路连接失败，请重试",Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }
    /*---------------------------------自定义输入框监听--------------------------------*/
    public class GoodsWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i("editext000",s.toString());
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each edit resets paging, re-enables loading, ends any pending load and clears old
            // results before a new search begins.
            keyword = s.toString();
            page = 1;
            listView.setCanLoad(true);
            listView.onLoadComplete();
            if(goodsList.size()!=0){
                goodsList.clear();
                adapter.notifyDataSetChanged();
            }
            // Empty text starts no request, so clearing the box only empties the list.
            if(!keyword.equals("")&& keyword!=null){
                searchKey = keyword;
                new GetTabulationThread(GET_LIST,searchKey).start();
                isCanGet = false;
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
    /*------------------------------加载更多-------------------------*/
    @Override
    public void loadMore() {
        new GetTabulationThread(LOAD_LIST,searchKey).start();
    }
}
