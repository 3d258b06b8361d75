/*
 * Feeds an expandable list from ExpandAreaInfo records: each record is one group whose header
 * shows the area name, and expanding it reveals a single child that loads the area's image from
 * its URL. Groups and children are both addressed by index into the same list, so the child for
 * group n is the image of record n. Views are reused when given, but with no holder the lookups
 * run on every bind.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.yao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import info.ExpandAreaInfo;

import java.util.ArrayList;

/**
 * Opened areas: each group is an area name and has one child, the area's picture.
 */
public class ExpandAreaAdapter extends BaseExpandableListAdapter {
    private ArrayList<ExpandAreaInfo> list;
    private Context context;
    private DisplayImageOptions options;

    public ExpandAreaAdapter(ArrayList<ExpandAreaInfo> list, Context context) {
        this.list = list;
        this.context = context;
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(R.mipmap.white).showImageOnFail(R.mipmap.white)
                .cacheOnDisk(true).build();
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Fixed at one because the only child is the picture, so childPosition is always 0.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the image URL string, not a record, for whichever child position is asked.
        return list.get(groupPosition).getImg_url();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they are not stable across list changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.expand_area_group_item, null);
        ((TextView) convertView.findViewById(R.id.name))
                .setText(list.get(groupPosition).getArea_name());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.expand_area_child_item, null);
        // The URL is read from the group, so childPosition plays no part in what is shown.
        ImageLoader.getInstance().displayImage(list.get(groupPosition).getImg_url(),
                (ImageView) convertView.findViewById(R.id.area_image), options);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children cannot be selected, so tapping the picture raises no child click.
        return false;
    }
}
