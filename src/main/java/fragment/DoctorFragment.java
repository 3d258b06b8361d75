/*
 * Shows a pull-to-refresh, load-more list of doctors and opens the phone dialer for a tapped
 * doctor's number. A background GetDoctorListThread fetches one page and posts the raw response to
 * GetDoctorListHandler, which runs on the thread that created it (the UI thread in initview). The
 * handler parses the response and updates the shared list, page and next_link state that the next
 * request reads. onCreateView must run createDialog before initview, because item clicks reuse the
 * single dialog it builds.
 */
package fragment;

import adapter.DoctorListAdapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.example.administrator.yao.R;

import contorl.LoadMoreListView;
import contorl.SelectDialog;

import info.DoctorInfo;
import info.PageInfo;

import java.util.ArrayList;

import net.YaoHttpClient;

import util.JsonUtil;

import lanlavik.YaoApp;

public class DoctorFragment extends Fragment implements LoadMoreListView.OnLoadMore,
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	private LoadMoreListView listView;
	private DoctorListAdapter adapter;
	private ArrayList<DoctorInfo> list;
	/**
	 * Paging link from the last parsed response; an empty value means the server has no further
	 * page.
	 */
	private String next_link;
	/**
	 * Next page number to request on load-more: it starts at 1, becomes 2 after a refresh that
	 * reports more pages, and goes up by one after each such load-more.
	 */
	private int page = 1;
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	public static final int GET_ITEM = 0;
	private YaoHttpClient yaoHttpClient;
	private GetDoctorListHandler handler;
	private SwipeRefreshLayout swipeRefreshLayout;
	private SelectDialog dialog;
	/**
	 * Never read or changed in this class.
	 */
	private boolean isRefresh = false;
	/**
	 * Number of the last tapped doctor, shared between onItemClick and the dialog's positive
	 * button.
	 */
	private String phone = "";
	private View holderView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("aaaa","11111111111111");
		// The view is inflated and wired only once per fragment instance, so the list, handler and
		// dialog survive the view being recreated.
		if(holderView==null){
			holderView = inflater.inflate(R.layout.doctor_fragment, container, false);
			createDialog();
			initview();
		}
		// Detach the cached view from its previous parent before reusing it
		ViewGroup parent = (ViewGroup) holderView.getParent();
		if (parent != null) {
			parent.removeView(holderView);
		}
		return holderView;
	}

	void initview() {
		list = new ArrayList<DoctorInfo>();
		listView = (LoadMoreListView) holderView
				.findViewById(R.id.listview);
		listView.setLoadMoreListen(this);
		adapter = new DoctorListAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		yaoHttpClient = new YaoHttpClient();
		handler = new GetDoctorListHandler();
		swipeRefreshLayout = (SwipeRefreshLayout) holderView
				.findViewById(R.id.swipe);
		swipeRefreshLayout.setColorSchemeResources(R.color.green);
		swipeRefreshLayout.setOnRefreshListener(this);
		// The first load is deferred through post so the spinner and request start after
		// onCreateView has returned the view; load-more is switched off until the refresh result
		// arrives.
		swipeRefreshLayout.post(new Runnable() {

			@Override
			public void run() {
				listView.setCanLoad(false);
				swipeRefreshLayout.setRefreshing(true);
				new GetDoctorListThread(page + "", REFRESH).start();
			}
		});
	}

	@Override
	public void loadMore() {
		// Pull-to-refresh is disabled while a page is loading so a refresh cannot clear the list
		// under a load-more; the handler enables it again when any LOADMORE result arrives.
		swipeRefreshLayout.setEnabled(false);
		new GetDoctorListThread(page + "", LOADMORE).start();
	}

	/**
	 * Does one blocking GET with the page parameter off the UI thread and hands the result, tagged
	 * REFRESH or LOADMORE, to the handler.
	 */
	public class GetDoctorListThread extends Thread {
		String page;
		int what;

		public GetDoctorListThread(String page, int what) {
			this.page = page;
			this.what = what;
		}

		@Override
		public void run() {
			super.run();
			String url = "http://yao.example/buy.php?app=doctor&act=index";
			String[] data = { page };
			String[] keys = { "page" };
			String result = yaoHttpClient.doGet(keys, data, url);
			Log.i("result", "--->>>" + page);
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = result;
			handler.sendMessage(msg);
			Log.i("result", "--->>>" + result);
		}
	}

	/**
	 * The response is parsed here rather than in the thread so that the list and adapter are only
	 * changed on the UI thread.
	 */
	public class GetDoctorListHandler extends Handler {
		JsonUtil jsonUtil = new JsonUtil();

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Results that arrive after the fragment has left its activity are dropped, because
			// the views and resources are no longer usable.
			if(getActivity()==null){
				return;
			}
			switch (msg.what) {
			case REFRESH:
				swipeRefreshLayout.setRefreshing(false);
				listView.setCanLoad(true);
				String result = (String) msg.obj;
				// A response equal to this fixed marker string is not parsed; Judge's first entry
				// must be "true", and its third entry supplies both the rows and the paging info.
				if (!result.equals("{DC*vxEDA}_^")) {
					String[] flag = jsonUtil.Judge(result);
					if (flag[0].equals("true")) {
						ArrayList<DoctorInfo> getlist = jsonUtil
								.getDoctorList(flag[2]);
						PageInfo pageInfo = jsonUtil.getPageInfo(flag[2]);
						next_link = pageInfo.getNext_link();
						// A refresh replaces the list, and page 1 is now shown, so the next
						// load-more asks for page 2.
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
						// The list's loading state is closed only on a successful parse; both
						// failure branches report onLoadFail instead.
						if (listView.isLoading()) {
							listView.onLoadComplete();
						}
						ArrayList<DoctorInfo> getlist = jsonUtil
								.getDoctorList(flag[2]);
						PageInfo pageInfo = jsonUtil.getPageInfo(flag[2]);
						next_link = pageInfo.getNext_link();
						list.addAll(getlist);
						Log.i("123", "--->>"+next_link);
						if (next_link.equals("")) {
							listView.setCanLoad(false);
						} else {
							// For example, after page 2 is appended with a non-empty next_link,
							// page becomes 3 for the next request.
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
		listView.setCanLoad(false);
		new GetDoctorListThread("1", REFRESH).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DoctorInfo info = (DoctorInfo) parent.getAdapter().getItem(position);
		phone = info.getNum();
		dialog.setMessage(phone);
		dialog.show();
	}

	/**
	 * Builds the single call dialog once; it needs an attached activity for its context, resources
	 * and window.
	 */
	void createDialog() {
		dialog = new SelectDialog(getActivity());
		dialog.setTitle("拨打电话");
		dialog.setButtonText("确定", "取消");
		dialog.setButtonTextColor(getResources().getColor(R.color.green),
				getResources().getColor(R.color.text_black6));
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The dialog is six ninths of the screen width, for example 720 pixels on a
		// 1080-pixel-wide screen.
		params.width = YaoApp.getMetric().widthPixels * 6 / 9;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		dialog.setOnNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in and leaves placing the
				// call to the user.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + phone));
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}
}
