/*
 * Shows a paged list of sale goods with pull-to-refresh and scroll-to-load-more. A background
 * GetGoodsListThread sends each request and posts the raw result string, tagged REFRESH or
 * LOADMORE, to GetGoodsListHandler. That handler parses the result and updates the shared list and
 * adapter on the thread that created it. page holds the next page number to request, and an empty
 * next_link turns load-more off. The first load starts automatically the first time the page is
 * visible and its views exist.
 */
package fragment;

import adapter.GoodsListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.example.administrator.yao.GoodsDetails;
import com.example.administrator.yao.R;

import contorl.LoadMoreListView;

import info.GoodsListInfo;
import info.PageInfo;

import java.util.ArrayList;

import net.YaoHttpClient;

import util.JsonUtil;

public class SShoppingFragment extends Fragment implements AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMore, SwipeRefreshLayout.OnRefreshListener
{
    private View holderView;
    private GoodsListAdapter adapter;
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GetGoodsListHandler handler;
    private String type, cateId;
    /**
     * Message codes that tell the handler whether to replace the list or append to it.
     */
    private static final int LOADMORE = 2;
    private static final int REFRESH = 1;
    private YaoHttpClient yaoHttpClient;
    private ArrayList<GoodsListInfo> list = new ArrayList<GoodsListInfo>();
    private String next_link;
    /**
     * The next page to fetch. A refresh with more pages sets it to 2, and each successful
     * load-more adds 1.
     */
    private int page = 1;
    /**
     * Ensures the automatic first load happens only once, even when the pager reports visibility
     * repeatedly.
     */
    private boolean isRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (holderView == null)
        {
            holderView = inflater.inflate(R.layout.main_sshopping, container, false);
            initview();
            // The pager may have shown this page before its view existed; load it now.
            if (getUserVisibleHint()) setUserVisibleHint(true);
        }
        // Detaches the cached view tree from its old parent so it can be returned again without
        // throwing.
        ViewGroup parent = (ViewGroup) holderView.getParent();
        if (parent != null)
        {
            parent.removeView(holderView);
        }
        return holderView;
    }

    void initview()
    {
        // "2" is the only type the request thread builds a URL and parameters for.
        type = "2";
        listView = (LoadMoreListView) holderView.findViewById(R.id.listview);
        swipeRefreshLayout = (SwipeRefreshLayout) holderView.findViewById(R.id.swipe);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new GoodsListAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setLoadMoreListen(this);
        listView.setOnItemClickListener(this);
        yaoHttpClient = new YaoHttpClient();
        // The handler is created here on the UI thread, so its messages are handled on that thread
        // and may touch views.
        handler = new GetGoodsListHandler();
    }

    @Override
    public void loadMore()
    {
        // Pull-to-refresh is blocked while a page is being appended, so the two requests cannot
        // overlap. The LOADMORE branch of the handler enables it again.
        swipeRefreshLayout.setEnabled(false);
        new GetGoodsListThread(page + "", LOADMORE).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(getActivity(), GoodsDetails.class);
        // The item is taken from the adapter, which is backed by the same list the handler fills.
        intent.putExtra("goods_id", ((GoodsListInfo) parent.getAdapter().getItem(position)).getGoods_id());
        startActivity(intent);
    }

    @Override
    public void onRefresh()
    {
        // Load-more is blocked during a refresh, and the REFRESH branch enables it again whatever
        // the result.
        listView.setCanLoad(false);
        new GetGoodsListThread("1", REFRESH).start();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the views exist, swipeRefreshLayout is null and nothing happens. onCreateView
        // calls this method again once they are ready.
        if (isVisibleToUser && !isRefresh && swipeRefreshLayout != null)
        {
            // Posting defers the work until the layout is attached, so the refreshing spinner can
            // actually be shown.
            swipeRefreshLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listView.setCanLoad(false);
                    swipeRefreshLayout.setRefreshing(true);
                    new GetGoodsListThread(page + "", REFRESH).start();

                }
            });
            isRefresh = true;
        }
    }

    public static final int GET_ITEM = 0;

    public class GetGoodsListThread extends Thread
    {
        String page;
        int what;

        public GetGoodsListThread(String page, int what)
        {
            this.page = page;
            this.what = what;
        }

        @Override
        public void run()
        {
            super.run();
            String url = null;
            String data[] = null;
            String keys[] = null;

            // For any other type, url, keys and data all stay null.
            if (type.equals("2"))
            {
                data = new String[]{type, page};
                keys = new String[]{"type", "page"};
                url = "http://yao.example/buy.php?app=goods&act=sale_goods";
            }

            String result = yaoHttpClient.doGet(keys, data, url);
            Log.i("result", "--->>>" + page);
            // Message.obtain takes a message from the shared pool. Sending it to the handler moves
            // the result back to the UI thread.
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = result;
            handler.sendMessage(msg);

            Log.i("result", "--->>>" + result);

        }
    }

    public class GetGoodsListHandler extends Handler
    {
        JsonUtil jsonUtil = new JsonUtil();

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            String[] flag;
            // If the fragment has been detached while the request ran, the result is dropped.
            if (getActivity() != null)
                switch (msg.what)
                {
                    case REFRESH:
                    {
                        swipeRefreshLayout.setRefreshing(false);
                        listView.setCanLoad(true);
                        String result = (String) msg.obj;
                        // A result equal to this fixed marker is not parsed. Only the spinner
                        // stops and load-more is re-enabled.
                        if (!result.equals("{DC*vxEDA}_^"))
                        {
                            flag = jsonUtil.Judge(result);
                            // flag[0] holds the success text from Judge, and flag[2] is the
                            // payload given to both parsers.
                            if (flag[0].equals("true"))
                            {

                                ArrayList<GoodsListInfo> getlist = jsonUtil.getGoodsList(flag[2]);
                                PageInfo pageInfo = jsonUtil.getPageInfo(flag[2]);
                                next_link = pageInfo.getNext_link();
                                // The list is cleared and refilled rather than replaced, because
                                // the adapter holds a reference to this same list object.
                                list.clear();
                                list.addAll(getlist);
                                Log.i("123", "--->>" + next_link);
                                if (next_link.equals(""))
                                {
                                    listView.setCanLoad(false);
                                }
                                else
                                {
                                    page = 2;
                                }
                                adapter.notifyDataSetChanged();

                            }

                        }
                        break;
                    }
                    case LOADMORE:
                    {
                        swipeRefreshLayout.setEnabled(true);
                        String result = (String) msg.obj;
                        if (!result.equals("{DC*vxEDA}_^"))
                        {
                            flag = jsonUtil.Judge(result);
                            if (flag[0].equals("true"))
                            {
                                // onLoadComplete is called only when the list view reports a load
                                // in progress.
                                if (listView.isLoading())
                                    listView.onLoadComplete();
                                ArrayList<GoodsListInfo> getlist = jsonUtil.getGoodsList(flag[2]);

                                PageInfo pageInfo = jsonUtil.getPageInfo(flag[2]);
                                next_link = pageInfo.getNext_link();

                                list.addAll(getlist);
                                Log.i("123", "--->>" + next_link);
                                if (next_link.equals(""))
                                {
                                    listView.setCanLoad(false);
                                }
                                else
                                {
                                    // For example, a refresh sets page to 2, the first load-more
                                    // fetches page 2 and sets it to 3, and the next fetches page
                                    // 3.
                                    page = page + 1;
                                }
                                adapter.notifyDataSetChanged();
                                break;
                            }
                            else
                            {
                                // On a failed load, page is not advanced, so a retry asks for the
                                // same page again.
                                listView.onLoadFail();
                                break;
                            }
                        }
                        else
                        {
                            listView.onLoadFail();
                            break;
                        }
                    }
                }

        }
    }

}
