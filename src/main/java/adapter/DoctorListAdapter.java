/*
 * Binds DoctorInfo records to doctor_item rows, loading each doctor's photo through the shared
 * Universal Image Loader instance and writing name, grade, department and introduction as text.
 * Rows are recycled through a view holder kept in the row's tag. Every bind rewrites all five
 * views, so a recycled row never keeps another doctor's data.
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

import info.DoctorInfo;

import java.util.ArrayList;

/**
 * Doctor rows: photo, name, grade, department and introduction.
 */
public class DoctorListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<DoctorInfo> list;
    /**
     * Built once per adapter: images are cached in memory and on disk, and the white placeholder
     * shows both while a photo loads and when it fails.
     */
    private DisplayImageOptions options;

    public DoctorListAdapter(Context context, ArrayList<DoctorInfo> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its views looked up only when the list view has none to
        // recycle.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.doctor_item, null);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.grade = (TextView) convertView.findViewById(R.id.grade);
            viewHolder.department = (TextView) convertView.findViewById(R.id.department);
            viewHolder.introduction = (TextView) convertView.findViewById(R.id.introduction);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        DoctorInfo info = list.get(position);
        // The photo loads asynchronously; until it arrives, the loading placeholder from options
        // fills the view.
        ImageLoader.getInstance().displayImage(info.getLogo(), viewHolder.logo, options);
        viewHolder.name.setText(info.getDoctor_name());
        viewHolder.grade.setText(info.getGrade());
        viewHolder.department.setText(info.getDepartment());
        viewHolder.introduction.setText(info.getIntroduction());
        return convertView;
    }

    class ViewHolder {
        private ImageView logo;
        private TextView name;
        private TextView grade;
        private TextView department;
        private TextView introduction;
    }
}
