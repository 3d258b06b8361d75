/*
 * Binds a list of AddressInfo records to rows of the address_item layout for a list view. A row is
 * inflated only when the list view has none to recycle, and the row keeps its four text views in
 * its tag. Every bind then rewrites all four texts from the record at that position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.yao.R;

import info.AddressInfo;

import java.util.ArrayList;

/**
 * The user's addresses: consignee, phone, community and detailed address.
 */
public class AddressListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show after
     * notifyDataSetChanged; getCount reads its size each time.
     */
    private ArrayList<AddressInfo> list;

    public AddressListAdapter(Context context, ArrayList<AddressInfo> list) {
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
        // The position doubles as the row id, so ids follow positions rather than records.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.address_item, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.num = (TextView) convertView.findViewById(R.id.num);
            viewHolder.area = (TextView) convertView.findViewById(R.id.area);
            viewHolder.address = (TextView) convertView.findViewById(R.id.detailed_address);
            // The holder rides on the row, so a recycled convertView skips the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.name.setText(list.get(position).getConsignee());
        viewHolder.num.setText(list.get(position).getPhone_mob());
        viewHolder.area.setText(list.get(position).getComm_name());
        viewHolder.address.setText(list.get(position).getAddress());
        return convertView;
    }

    class ViewHolder {
        private TextView name;
        private TextView num;
        private TextView area;
        private TextView address;
    }
}
