/*
 * Supplies product rows to a list view. Each row shows a GoodsListInfo item: its image, name,
 * description, dose and price. The constructor keeps a reference to the caller's list, so count
 * and row content always follow that list. getView reuses recycled rows through a tagged holder.
 * The image is a square a quarter of the display width, and its size is set only when a row is
 * first inflated.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.yao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import info.GoodsListInfo;

import java.util.ArrayList;

public class GoodsListAdapter extends BaseAdapter {
    private ArrayList<GoodsListInfo> list = new ArrayList<GoodsListInfo>();
    private DisplayImageOptions options;
    private WindowManager wm;
    private Context context;

    public GoodsListAdapter(Context context, ArrayList<GoodsListInfo> list) {
        this.list = list;
        this.context = context;
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Images are cached in memory and on disk, and the white placeholder is shown both while
        // an image loads and when loading fails.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(R.mipmap.white).showImageOnFail(R.mipmap.white)
                .cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids are not tied to any field of the goods item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        // A recycled row already carries its holder in the tag, so inflating and findViewById run
        // only for new rows.
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.goods_item, null);
            holderView.logo = (ImageView) convertView.findViewById(R.id.goods_image);
            holderView.name = (TextView) convertView.findViewById(R.id.name);
            holderView.spec = (TextView) convertView.findViewById(R.id.spec);
            holderView.brief = (TextView) convertView.findViewById(R.id.brief);
            holderView.price = (TextView) convertView.findViewById(R.id.price);
            ViewGroup.LayoutParams params = holderView.logo.getLayoutParams();
            // For example, a 1080-pixel-wide display gives a 270 by 270 image; recycled rows keep
            // this size, so it is not set again.
            params.width = wm.getDefaultDisplay().getWidth() / 4;
            params.height = wm.getDefaultDisplay().getWidth() / 4;
            holderView.logo.setLayoutParams(params);
            convertView.setTag(holderView);
        } else
            holderView = (HolderView) convertView.getTag();
        // This runs on every bind, so a reused row gets the URL of its new position, and the image
        // arrives asynchronously.
        ImageLoader.getInstance().displayImage(list.get(position).getDefault_image(),
                holderView.logo, options);
        holderView.name.setText(list.get(position).getGoods_name());
        holderView.brief.setText(list.get(position).getDescription());
        // The dose is shown after a fixed "规格 : " label.
        holderView.spec.setText("规格 : " + list.get(position).getMedicine_dose());
        holderView.price.setText(list.get(position).getPrice());
        return convertView;
    }


    /**
     * Caches the row's child views so each bind only sets content.
     */
    class HolderView {
        private ImageView logo;
        private TextView name;
        private TextView spec;
        private TextView price;
        private TextView brief;
    }
}
