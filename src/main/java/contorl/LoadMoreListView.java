/*
 * Extends ListView with a footer that asks an OnLoadMore listener for the next page once the list
 * is scrolled to its end and comes to rest. Scroll events pass first through
 * PauseOnScrollListener, which pauses image loading while scrolling or flinging and forwards the
 * events here. The footer shows ll1 during a load and ll2 after a failure, and tapping the failure
 * view retries. isLoading stops overlapping loads, and canLoad turns loading off for good. The
 * listener must be set before scrolling, and the caller must report each load through
 * onLoadComplete, onLoadFail or allComplete.
 */
package contorl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.administrator.yao.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class LoadMoreListView extends ListView implements OnScrollListener,android.view.View.OnClickListener{
    
    public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
    
    private View footer;
    private OnLoadMore onLoadMore;
    private boolean isLoading;
    private int totalItem,lastItem;
    private LayoutInflater inflater;
    private LinearLayout ll1,ll2;
    private boolean canLoad=true;
    
    @SuppressLint("InflateParams")
	private void init(Context context)
    {
    	inflater=LayoutInflater.from(context);
    	footer=inflater.inflate(R.layout.loadmore, null, false);
    	footer.setVisibility(View.GONE);
        footer.setOnClickListener(this);
    	ll1=(LinearLayout) footer.findViewById(R.id.ll1);
    	ll2=(LinearLayout) footer.findViewById(R.id.ll2);
    	this.addFooterView(footer);
        // Both true flags pause image loading during scroll and fling; this view receives the
        // forwarded callbacks.
        this.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastItem equals totalItem once the last row, footer included, is on screen: first 8 and
		// visible 5 with a total of 13 gives 13 == 13. Requiring ll1 to be visible means that
		// after a failure only a tap on the footer starts a new load.
		if((totalItem == lastItem) && (scrollState == SCROLL_STATE_IDLE ) && (!isLoading) && canLoad &&view.getAdapter().getItem(0)!=null && ll1.getVisibility()==View.VISIBLE)
	        {  
	            isLoading = true;  
	            footer.setVisibility(View.VISIBLE);  
	            Log.i("wowowowowo", "222");
	            onLoadMore.loadMore();  
	        }
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastItem=firstVisibleItem+visibleItemCount;
		totalItem=totalItemCount;
	}
	
	 public void setLoadMoreListen(OnLoadMore onLoadMore) {  
		 this.onLoadMore = onLoadMore;  
	    } 
	 
	 /**
	  * Clears the failure state so the next scroll to the end can load again.
	  */
	 public void onLoadComplete() {  
	        footer.setVisibility(View.GONE);  
	        if(ll2.getVisibility()==View.VISIBLE)
	        {
	        	ll1.setVisibility(View.VISIBLE);
	        	ll2.setVisibility(View.GONE);
	        }
	        isLoading = false;  
	    } 
	 
	 public interface OnLoadMore{  
	        void loadMore(); 
	    }

	/**
	 * The footer stays visible, now showing the failure view, until it is tapped.
	 */
	public void onLoadFail() {
		
		isLoading=false;
		ll1.setVisibility(View.GONE);
		ll2.setVisibility(View.VISIBLE);
	}

	/**
	 * Removes the footer for good and turns automatic and tap loading off.
	 */
	public void allComplete() {
		this.removeFooterView(footer);
		canLoad=false;
	}

	public Boolean isLoading() {
		return isLoading;
	}

	public void setCanLoad(Boolean canLoad) {
		this.canLoad = canLoad;
	}

	@Override
	public void onClick(View v) {
		// A tap acts only in the failure state, and not while a load is running.
		if(ll1.getVisibility()!=View.VISIBLE && isLoading==false && canLoad)
		{
			isLoading=true;
			ll1.setVisibility(View.VISIBLE);
        	ll2.setVisibility(View.GONE);
	        onLoadMore.loadMore();
	        Log.i("wowowowowo", "111");
		}
	}

}
