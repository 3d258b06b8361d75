/*
 * Supplies the main page's category grid from MainItemInfo records, inflating main_grid_item cells
 * and recycling them through a view holder kept in each cell's tag. Each bind starts the icon load
 * through the shared Universal Image Loader and sets the category name.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.yao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import info.MainItemInfo;

import java.util.ArrayList;

/**
 * The main page's category grid: icon over name.
 */
public class MainGridViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MainItemInfo> list;
    /**
     * Caches icons in memory and on disk, and shows the white placeholder while loading and when a
     * load fails.
     */
    private DisplayImageOptions options;

    public MainGridViewAdapter(Context context, ArrayList<MainItemInfo> list) {
        this.context = context;
        this.list = list;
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
        // Ids are positions, so a click handler gets the same number as the index into the
        // caller's list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.main_grid_item, null);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        // The icon request is made on every bind, so a recycled cell is pointed at this position's
        // image rather than keeping the old one.
        ImageLoader.getInstance().displayImage(list.get(position).getCat_img(),
                viewHolder.logo, options);
        viewHolder.name.setText(list.get(position).getCate_name());
        return convertView;
    }

    class ViewHolder {
        private ImageView logo;
        private TextView name;
    }
}
