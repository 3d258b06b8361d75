/*
 * Renders shopping-cart rows: a select icon, thumbnail, name, dose, quantity and a line total of
 * price times quantity. Taps on select, add and reduce do not change any data here. They pass the
 * tapped view and the row position to the ShoppingCartListener. Each bind reads isSelect and
 * quantity again from the item, so changes made to the items show on the next redraw. The
 * thumbnail is a square one sixth of YaoApp's metric width.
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

import info.ShoppingCartInfo;

import java.math.BigDecimal;
import java.util.ArrayList;

import lanlavik.YaoApp;

public class ShoppingCartAdapter extends BaseAdapter {
    private ArrayList<ShoppingCartInfo> list = new ArrayList<ShoppingCartInfo>();
    private ShoppingCartListener listener;
    private Context context;
    private DisplayImageOptions options;

    public ShoppingCartAdapter(Context context, ArrayList<ShoppingCartInfo> list,
                               ShoppingCartListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        // Images are cached in memory and on disk, with no loading or failure placeholder.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only new rows are inflated and sized, and recycled rows reuse the holder from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shopping_cart_item, null);
            viewHolder.select = (ImageView) convertView.findViewById(R.id.select);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
            ViewGroup.LayoutParams params = viewHolder.logo.getLayoutParams();
            // For example, a widthPixels of 1080 gives a 180 by 180 thumbnail.
            params.width = YaoApp.getMetric().widthPixels / 6;
            params.height = YaoApp.getMetric().widthPixels / 6;
            viewHolder.logo.setLayoutParams(params);
            viewHolder.add = (ImageView) convertView.findViewById(R.id.add);
            viewHolder.reduce = (ImageView) convertView.findViewById(R.id.reduce);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.sepc = (TextView) convertView.findViewById(R.id.sepc);
            viewHolder.buy_num = (TextView) convertView.findViewById(R.id.buy_num);
            viewHolder.num = (TextView) convertView.findViewById(R.id.num);
            viewHolder.sum = (TextView) convertView.findViewById(R.id.sum);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        // The three listeners are reassigned on every bind, so the captured position is the row
        // shown now and not the one the view was first inflated for.
        viewHolder.select.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     // The tapped view is passed with the position, so
                                                     // the listener can act on the view itself.
                                                     listener.select(v, position);
                                                 }
                                             }
        );
        viewHolder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.add(v, position);
            }
        });
        viewHolder.reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.reduce(v, position);
            }
        });
        // The item's selection flag picks between the selected icon and the empty circle.
        if (list.get(position).getIsSelect())
            viewHolder.select.setImageResource(R.mipmap.select);
        else
            viewHolder.select.setImageResource(R.mipmap.assess_circle);
        viewHolder.name.setText(list.get(position).getGoods_name());
        viewHolder.sepc.setText(list.get(position).getMedicine_dose());
        // The quantity string is shown in two places: buy_num and num.
        viewHolder.buy_num.setText(list.get(position).getQuantity());
        viewHolder.num.setText(list.get(position).getQuantity());
        // Both strings are parsed as BigDecimal, so a price or quantity that is not a decimal
        // number throws NumberFormatException while binding.
        BigDecimal price = new BigDecimal(list.get(position).getPrice());
        BigDecimal num = new BigDecimal(list.get(position).getQuantity());
        // BigDecimal multiplication is exact and adds the scales: price "12.50" times quantity "3"
        // gives "37.50", with no floating-point rounding.
        viewHolder.sum.setText(price.multiply(num) + "");
        ImageLoader.getInstance().displayImage(list.get(position).getGoods_image(),
                viewHolder.logo, options);
        return convertView;
    }

    /**
     * Implemented by the cart's owner. Each callback gets the tapped view and the index into the
     * constructor's list.
     */
    public interface ShoppingCartListener {
        public void select(View v, int position);

        public void add(View v, int position);

        public void reduce(View v, int position);
    }

    /**
     * Caches every child view of a row, including the three tap targets.
     */
    class ViewHolder {
        private ImageView select;
        private ImageView logo;
        private TextView name;
        private TextView sepc;
        private TextView buy_num;
        private TextView num;
        private TextView sum;
        private ImageView add;
        private ImageView reduce;
    }
}
