/*
 * Binds HeathInfo records to health_item rows: a picture loaded through the shared Universal Image
 * Loader, plus title, description and add time as text. Rows are recycled through a view holder in
 * the row's tag. Each bind rewrites all four views from the record at that position.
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

import info.HeathInfo;

import java.util.ArrayList;

/**
 * Health article rows: picture, title, description and date.
 */
public class HeathListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HeathInfo> list;
    /**
     * Shared by every row of this adapter: memory and disk caching are on, with the white
     * placeholder while loading and on failure.
     */
    private DisplayImageOptions options;

    public HeathListAdapter(Context context, ArrayList<HeathInfo> list) {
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
        // The position is the id, so ids move when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up only for a fresh row; a recycled one brings its holder
        // back through getTag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.health_item, null);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.description = (TextView) convertView.findViewById(R.id.description);
            viewHolder.time = (TextView) convertView.findViewById(R.id.add_time);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        HeathInfo info = list.get(position);
        ImageLoader.getInstance().displayImage(info.getLogo(), viewHolder.logo, options);
        viewHolder.title.setText(info.getTitle());
        viewHolder.description.setText(info.getDescription());
        // The add time is shown as the record gives it, with no formatting here.
        viewHolder.time.setText(info.getAdd_time());
        return convertView;
    }

    class ViewHolder {
        private ImageView logo;
        private TextView title;
        private TextView description;
        private TextView time;
    }
}
