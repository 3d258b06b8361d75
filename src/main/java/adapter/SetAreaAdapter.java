/*
 * Lists AreaInfo records by community name, one set_area_item row each, recycling rows through a
 * view holder in the row's tag.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.yao.R;

import info.AreaInfo;

import java.util.ArrayList;

/**
 * Community names found by SelectArea's search, one per row.
 */
public class SetAreaAdapter extends BaseAdapter {
    private Context context;
    /**
     * This is the caller's list itself, not a copy; after it changes, notifyDataSetChanged is
     * needed before the rows show the new entries.
     */
    private ArrayList<AreaInfo> list;

    public SetAreaAdapter(Context context, ArrayList<AreaInfo> list) {
        this.context = context;
        this.list = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated only when the list view passes no view to reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.set_area_item, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        // Only the community name is shown; getItem hands back the whole AreaInfo for the tapped
        // row.
        viewHolder.name.setText(list.get(position).getComm_name());
        return convertView;
    }

    class ViewHolder {
        private TextView name;
    }
}
