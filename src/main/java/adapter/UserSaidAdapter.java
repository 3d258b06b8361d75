/*
 * Binds SaidInfo reviews to user_said_item rows: the reviewer's portrait loads through the shared
 * Universal Image Loader, and name, time and text are set as plain text. Rows are recycled through
 * a view holder kept in the row's tag. Every bind rewrites all four views, so no recycled row
 * keeps an earlier review.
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

import info.SaidInfo;

import java.util.ArrayList;

/**
 * Reviews of a goods: the reviewer's portrait and name, the time and the text.
 */
public class UserSaidAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<SaidInfo> list;
    /**
     * Memory and disk caching are on, with the white placeholder while a portrait loads and when
     * it fails.
     */
    private DisplayImageOptions options;

    public UserSaidAdapter(Context context, ArrayList<SaidInfo> list) {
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
        // Ids are positions, not review identifiers.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up only for a new row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.user_said_item, null);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.add_time);
            viewHolder.content = (TextView) convertView.findViewById(R.id.said_content);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        SaidInfo info = list.get(position);
        // The portrait is requested on each bind and arrives asynchronously, replacing the
        // placeholder.
        ImageLoader.getInstance().displayImage(info.getPortrait(), viewHolder.logo, options);
        viewHolder.name.setText(info.getUser_name());
        viewHolder.time.setText(info.getTime());
        // The review text is set as is, with no length limit applied here.
        viewHolder.content.setText(info.getContent());
        return convertView;
    }

    class ViewHolder {
        private ImageView logo;
        private TextView name;
        private TextView time;
        private TextView content;
    }
}
