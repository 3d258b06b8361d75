/*
 * Builds a banner from a ViewPager filling the frame, with an optional row of dots laid over its
 * bottom centre. setImageResources installs a fresh adapter over a copy of the list, rebuilds the
 * dots and marks the first one. The adapter creates one ImageView per page and asks the listener
 * to load its image and handle taps. One Runnable on the view's Handler advances the page and
 * reposts itself, so startImageCycle and pushImageCycle only add or remove that single callback,
 * and a page-change listener keeps the dots in step for swipes and timed turns alike.
 */
package viewpager_cycle;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Image banner: a ViewPager of ImageViews whose images the listener displays. Between
 * startImageCycle() and pushImageCycle() it turns to the next page every 3 s; taps go to
 * onImageClick.
 */
public class ImageCycleView extends FrameLayout {
    /**
     * Milliseconds before the first turn after startImageCycle, and between each later turn.
     */
    private static final int CYCLE_DELAY = 3000;
    private ViewPager viewPager;
    private LinearLayout indicator;
    private ImageView.ScaleType scaleType;
    private boolean showIndicator;
    /**
     * Bound to the thread that builds the view, normally the main thread, so cycleTask runs there
     * and may touch the pager.
     */
    private Handler handler = new Handler();
    private Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            // With no adapter, or with zero or one page, nothing turns. The task still reposts, so
            // it begins turning once more pages are set.
            if (adapter != null && adapter.getCount() > 1) {
                // The modulo wraps the last page back to the first: with 4 pages, page 3 goes to
                // (3 + 1) % 4 = 0, animating back across the pages.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // Reposting from inside run keeps the cycle going until pushImageCycle removes it.
            handler.postDelayed(this, CYCLE_DELAY);
        }
    };

    /**
     * style 1 crops the images to fill the banner (ads); any other value shows each image whole
     * (goods photos). showIndicator adds a row of dots marking the current page.
     */
    public ImageCycleView(Context context, int style, boolean showIndicator) {
        super(context);
        this.scaleType = style == 1 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER;
        this.showIndicator = showIndicator;
        viewPager = new ViewPager(context);
        // Added first, so the indicator added next is drawn over it.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markIndicator(position);
            }
        });
    }

    /**
     * Shows these images from the first page. The list is copied, so the caller may change its
     * own list later without telling the pager.
     */
    public void setImageResources(ArrayList<ADInfo> infoList, ImageCycleViewListener listener) {
        // Throws NullPointerException when infoList is null, because the copy constructor reads
        // it.
        ArrayList<ADInfo> infos = new ArrayList<ADInfo>(infoList);
        // A new adapter each time means the old pages and their listener are dropped.
        viewPager.setAdapter(new ImageCycleAdapter(infos, listener));
        indicator.removeAllViews();
        // A single image gets no dots, since there is nothing to switch between.
        if (showIndicator && infos.size() > 1) {
            // 6 dp converted to pixels: at a density of 2.0 each dot is 12 px across.
            int size = (int) (6 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < infos.size(); i++) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(0xffffffff);
                View view = new View(getContext());
                view.setBackground(dot);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                // Half a dot's width on each side and a full dot above and below; at 12 px the
                // margins are 6, 12, 6 and 12 px.
                params.setMargins(size / 2, size, size / 2, size);
                indicator.addView(view, params);
            }
        }
        // When no dots were built, the loop in markIndicator does nothing.
        markIndicator(0);
    }

    /** The current page's dot is opaque, the others faint. */
    private void markIndicator(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // For example, position 2 with 4 dots leaves the alphas at 0.4, 0.4, 1 and 0.4.
            indicator.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
        }
    }

    public void startImageCycle() {
        // Removing first stops a repeated start from queueing a second copy of cycleTask, which
        // would double the turning speed.
        handler.removeCallbacks(cycleTask);
        handler.postDelayed(cycleTask, CYCLE_DELAY);
    }

    /** Stops the page turning until the next startImageCycle(). */
    public void pushImageCycle() {
        handler.removeCallbacks(cycleTask);
    }

    private class ImageCycleAdapter extends PagerAdapter {
        private ArrayList<ADInfo> infos;
        private ImageCycleViewListener listener;

        ImageCycleAdapter(ArrayList<ADInfo> infos, ImageCycleViewListener listener) {
            this.infos = infos;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // The count stays fixed for this adapter's life, because it reads its own copy of the
            // list.
            return infos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(scaleType);
            // position is captured for each page, so a tap reports the entry that this view was
            // built for.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick(infos.get(position), position, v);
                }
            });
            // PagerAdapter leaves adding the page to the adapter, so the view must join the
            // container here.
            container.addView(imageView);
            listener.displayImage(infos.get(position).getLogo(), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes the addView in instantiateItem when the pager drops a page out of its
            // offscreen range.
            container.removeView((View) object);
        }
    }

    public interface ImageCycleViewListener {
        /**
         * Called for every page the pager creates, and possibly again for the same position after
         * that page was destroyed, so loading must cope with repeats.
         */
        void displayImage(String imageURL, ImageView imageView);

        void onImageClick(ADInfo info, int position, View imageView);
    }
}
