/*
 * Shows a pull-to-refresh, load-more list of health articles and opens a tapped article in
 * WebActivity by its id and title. Unlike the doctor list, the first load waits until this page is
 * visible to the user, which setUserVisibleHint detects. GetHeathListThread fetches one page off
 * the UI thread and posts the raw response to GetHeathListHandler, which parses it on the UI
 * thread and updates the shared list, page and next_link state. Refresh replaces the list and
 * load-more appends to it.
 */
package fragment;

import adapter.HeathListAdapter;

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

import com.example.administrator.yao.R;
import com.example.administrator.yao.WebActivity;

import contorl.LoadMoreListView;

import info.HeathInfo;
import info.PageInfo;

import java.util.ArrayList;

import net.YaoHttpClient;

import util.JsonUtil;

public class HealthFragment extends Fragment implements LoadMoreListView.OnLoadMore,
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	private LoadMoreListView listView;
	private HeathListAdapter adapter;
	private ArrayList<HeathInfo> list;
	/**
	 * Paging link from the last parsed response; an empty value turns load-more off.
	 */
	private String next_link;
	/**
	 * Next page number to request; a refresh that reports more pages sets it to 2, and each such
	 * load-more adds one.
	 */
	private int page = 1;
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	public static final int GET_ITEM = 0;
	private YaoHttpClient yaoHttpClient;
	private GetHeathListHandler handler;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Set once the first visible load has been started, so later visibility changes do not reload.
	 */
	private boolean isRefresh = false;
	private View holderView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("aaaa","2222222222");
		// The view is inflated and wired only once per instance; page is reset to 1 so the first
		// visible load fetches the first page.
		if(holderView==null){
			page =1;
			holderView = inflater.inflate(R.layout.health_fragment, container,
					false);
			initview();
			// The pager may have shown this page before its view existed; load it now.
			if (getUserVisibleHint()) setUserVisibleHint(true);
		}
		// Detach the cached view from its previous parent before reusing it
		ViewGroup parent = (ViewGroup) holderView.getParent();
		if (parent != null) {
			parent.removeView(holderView);
		}
		return holderView;
	}

	void initview() {
		listView = (LoadMoreListView) holderView.findViewById(R.id.listview);
		swipeRefreshLayout = (SwipeRefreshLayout) holderView
				.findViewById(R.id.swipe);
		list = new ArrayList<HeathInfo>();
		adapter = new HeathListAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		listView.setLoadMoreListen(this);
		listView.setOnItemClickListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.green);
		swipeRefreshLayout.setOnRefreshListener(this);
		yaoHttpClient = new YaoHttpClient();
		handler = new GetHeathListHandler();
	}

	@Override
	public void loadMore() {
		// Pull-to-refresh stays off during load-more so a refresh cannot clear the list
		// mid-append; the LOADMORE branch re-enables it.
		swipeRefreshLayout.setEnabled(false);
		new GetHeathListThread(page + "", LOADMORE).start();
	}

	/**
	 * Performs one blocking GET for the given page and sends the result, tagged REFRESH or
	 * LOADMORE, to the handler.
	 */
	public class GetHeathListThread extends Thread {
		String page;
		int what;

		public GetHeathListThread(String page, int what) {
			this.page = page;
			this.what = what;
		}

		@Override
		public void run() {
			super.run();
			String url = "http://yao.example/buy.php?app=article&act=index";
			String[] data = { page };
			String[] keys = { "page" };
			String result = yaoHttpClient.doGet(keys, data, url);
			Log.i("result", "--->>>" + page);
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = result;
			handler.sendMessage(msg);
			Log.i("resultHealth", "--->>>" + result);
		}
	}

	/**
	 * Created in initview on the UI thread, so list and adapter changes made here happen on that
	 * thread.
	 */
	public class GetHeathListHandler extends Handler {
		JsonUtil jsonUtil = new JsonUtil();

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops results that arrive after the fragment has left its activity.
			if(getActivity()==null){
				return;
			}
			switch (msg.what) {
			case REFRESH:
				swipeRefreshLayout.setRefreshing(false);
				listView.setCanLoad(true);
				String result = (String) msg.obj;
				// A response equal to this fixed marker string is skipped; otherwise Judge's first
				// entry must be "true" and its third entry is parsed for rows and paging info.
				if (!result.equals("{DC*vxEDA}_^")) {
					String[] flag = jsonUtil.Judge(result);
					if (flag[0].equals("true")) {
						ArrayList<HeathInfo> getlist = jsonUtil
								.getHeathList(flag[2]);
						PageInfo pageInfo = jsonUtil.getPageInfo(flag[2]);
						next_link = pageInfo.getNext_link();
						// The list is replaced, so the next load-more asks for page 2.
						list.clear();
						list.addAll(getlist);
						Log.i("123", "--->>"+next_link);
						if (next_link.equals("")) {
							listView.setCanLoad(false);
						} else {
							page = 2;
						}
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case LOADMORE:
				swipeRefreshLayout.setEnabled(true);
				String result1 = (String) msg.obj;
				if (!result1.equals("{DC*vxEDA}_^")) {
					String[] flag = jsonUtil.Judge(result1);
					if (flag[0].equals("true")) {
						// The loading state is closed only on success; both failure branches call
						// onLoadFail.
						if (listView.isLoading()) {
							listView.onLoadComplete();
						}
						ArrayList<HeathInfo> getlist = jsonUtil
								.getHeathList(flag[2]);
						PageInfo pageInfo = jsonUtil.getPageInfo(flag[2]);
						next_link = pageInfo.getNext_link();
						list.addAll(getlist);
						Log.i("123", "--->>"+next_link);
						if (next_link.equals("")) {
							listView.setCanLoad(false);
						} else {
							// For example, page 2 appended with a non-empty next_link moves page
							// to 3.
							page++;
						}
						adapter.notifyDataSetChanged();
					} else {
						listView.onLoadFail();
					}
				} else {
					listView.onLoadFail();
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onRefresh() {
		// Load-more is blocked until the refresh result re-enables it, and page 1 is always
		// requested.
		listView.setCanLoad(false);
		new GetHeathListThread("1", REFRESH).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HeathInfo info = (HeathInfo) parent.getAdapter().getItem(position);
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("id", info.getId());
		intent.putExtra("title", info.getTitle());
		startActivity(intent);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Load the list the first time this page becomes visible
		if (isVisibleToUser&&!isRefresh&&swipeRefreshLayout!=null) {
			swipeRefreshLayout.post(new Runnable() {
		
				@Override
				public void run() {
					listView.setCanLoad(false);
					swipeRefreshLayout.setRefreshing(true);
					new GetHeathListThread(page + "", REFRESH).start();
				}
			});
			isRefresh = true;
		}
		
	}
}
