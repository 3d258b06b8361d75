/*
 * Renders order rows: amount, order number, time and a status label chosen from the order's status
 * code. Only completed and cancelled orders show the bottom bar with its button. A tap on that
 * button reports just the row position to the OrderListener given by the owner, and the owner
 * decides what the tap does. Rows are recycled through a tagged ViewHolder.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.yao.R;

import info.OrderInfo;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<OrderInfo> list;
    /**
     * The status codes are strings compared with equals against OrderInfo.getStatus(), so
     * getStatus() must not return null or the comparison throws NullPointerException.
     */
    private static final String DELIVERED = "30"; //已经发送
    private static final String COMPLETE = "40";  //已经完成
    private static final String CANCEL = "0";     //已经取消
    private static final String TO_BE_SHIPPED = "20"; //待发货
    /**
     * Receives button taps from completed and cancelled rows.
     */
    private OrderListener listener;

    public OrderListAdapter(Context context, ArrayList<OrderInfo> list,
                            OrderListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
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
        // The id is the position, not any order field.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up only when a row is inflated, and later binds reuse the holder stored
        // in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.order_item, null);
            viewHolder.bt = (TextView) convertView.findViewById(R.id.bt1);
            viewHolder.num = (TextView) convertView.findViewById(R.id.order_num);
            viewHolder.sum = (TextView) convertView.findViewById(R.id.order_sum);
            viewHolder.time = (TextView) convertView.findViewById(R.id.add_time);
            viewHolder.state = (TextView) convertView.findViewById(R.id.order_state);
            viewHolder.bottom = (LinearLayout) convertView.findViewById(R.id.bottom_bar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.sum.setText(list.get(position).getOrder_amount());
        viewHolder.num.setText(list.get(position).getOrder_sn());
        viewHolder.time.setText(list.get(position).getAdd_time());

        //订单显示的状态，只有以下几种
        //待发货,已发货,已取消,已完成,
        if (list.get(position).getStatus().equals(TO_BE_SHIPPED)) {
            // Status "20" shows the pending-shipment label and hides the button bar.
            viewHolder.state.setText("待发货");
            viewHolder.bottom.setVisibility(View.GONE);
        } else if (list.get(position).getStatus().equals(DELIVERED)) {
            viewHolder.state.setText("已发货");
            // Status "30" shows the shipped label and also hides the bar.
            viewHolder.bottom.setVisibility(View.GONE);
        } else if (list.get(position).getStatus().equals(COMPLETE)) {
            viewHolder.state.setText("已完成");
            // A completed order shows the bar, and the listener is set on each bind so that a
            // recycled row reports its current position.
            viewHolder.bottom.setVisibility(View.VISIBLE);
            viewHolder.bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the position is passed, so the listener looks the order up in its own
                    // copy of the list.
                    listener.onclick(position);
                }
            });
        } else if (list.get(position).getStatus().equals(CANCEL)) {
            // Status "0" is handled like a completed order: the bar is shown and the button
            // reports the position.
            viewHolder.state.setText("已取消");
            //显示底部
            viewHolder.bottom.setVisibility(View.VISIBLE);
            viewHolder.bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onclick(position);
                }
            });
        }
        return convertView;
    }

    /**
     * Implemented by the owner of the list. The position indexes the list passed to the
     * constructor.
     */
    public interface OrderListener {
        public void onclick(int position);
    }

    //android程序提升效率
    class ViewHolder {
        private TextView bt;
        private TextView num;
        private TextView time;
        private TextView sum;
        private TextView state;
        /**
         * The bar that holds bt. Its visibility is set per status.
         */
        private LinearLayout bottom;
    }
}
