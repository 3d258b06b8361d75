/*
 * Shows each LabelInfo's name in an assess_label_item cell and keeps a Boolean array, index for
 * index with the list, that records which labels are on. getView paints a cell green with white
 * text when its flag is set, and grey with dark text otherwise. It hands taps to the caller's
 * listener rather than flipping state itself, so the caller decides whether to call take, which
 * flips the flag and redraws.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.yao.R;

import info.LabelInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Review labels as toggles. A tap goes to TextViewListener, which calls take to flip the label;
 * getIsSelect gives the state of every label, in list order.
 */
public class AssessGridViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<LabelInfo> list;
    private TextViewListener listener;
    /**
     * getIsSelect hands out this array itself, so a caller that writes to it changes what the next
     * redraw shows.
     */
    private Boolean[] isSelect;

    public AssessGridViewAdapter(Context context, ArrayList<LabelInfo> list,
                                 TextViewListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        // Sized once: the caller builds a new adapter for every new label list.
        isSelect = new Boolean[list.size()];
        Arrays.fill(isSelect, false);
    }

    public Boolean[] getIsSelect() {
        return isSelect;
    }

    public void take(int position) {
        // Example: a label at position 2 that is off turns on, and a second take(2) turns it off
        // again; notifyDataSetChanged makes the grid rebind so the colours follow.
        isSelect[position] = !isSelect[position];
        notifyDataSetChanged();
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
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.assess_label_item, null);
            viewHolder.label = (TextView) convertView.findViewById(R.id.label);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.label.setText(list.get(position).getLabel_name());
        // Both branches set background and text colour, since a recycled cell may carry the other
        // state's colours.
        if (isSelect[position]) {
            viewHolder.label.setBackgroundResource(R.color.green);
            viewHolder.label.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            viewHolder.label.setBackgroundResource(R.color.grey1);
            viewHolder.label.setTextColor(context.getResources().getColor(R.color.text_black6));
        }
        // Set on every bind so a recycled row reports its current position.
        final int p = position;
        viewHolder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the label TextView, not the whole row, and p is the position captured at
                // this bind.
                listener.change(v, p);
            }
        });
        return convertView;
    }

    public interface TextViewListener {
        public void change(View item, int position);
    }

    class ViewHolder {
        private TextView label;
    }
}
