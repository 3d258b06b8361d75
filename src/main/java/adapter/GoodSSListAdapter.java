/*
 * Binds ShoppingCartInfo records to goods_s_item rows that have no controls, for lines that are
 * not edited here. Each row's picture comes through the shared Universal Image Loader, and its
 * size is fixed from the screen metrics held by YaoApp when the row is first inflated. Each row's
 * total is worked out with BigDecimal from the record's price and quantity at every bind.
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

/**
 * Read-only order lines: picture, name, spec, quantity and line total (price times quantity).
 */
public class GoodSSListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ShoppingCartInfo> list;
    private DisplayImageOptions options;

    public GoodSSListAdapter(Context context, ArrayList<ShoppingCartInfo> list) {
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
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.goods_s_item, null);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
            // Square at one sixth of the screen width, as in the cart rows.
            ViewGroup.LayoutParams params = viewHolder.logo.getLayoutParams();
            // Example: on a 1080-pixel-wide screen the picture is 180 by 180 pixels; integer
            // division drops any remainder.
            params.width = YaoApp.getMetric().widthPixels / 6;
            params.height = YaoApp.getMetric().widthPixels / 6;
            viewHolder.logo.setLayoutParams(params);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.sepc = (TextView) convertView.findViewById(R.id.sepc);
            viewHolder.num = (TextView) convertView.findViewById(R.id.num);
            viewHolder.sum = (TextView) convertView.findViewById(R.id.sum);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        ShoppingCartInfo info = list.get(position);
        viewHolder.name.setText(info.getGoods_name());
        viewHolder.sepc.setText(info.getMedicine_dose());
        // The quantity is prefixed with x, so 3 shows as x3.
        viewHolder.num.setText("x" + info.getQuantity());
        // BigDecimal multiply is exact, and the product's scale is the sum of both scales.
        // Example: a price of 12.5 and a quantity of 3 give 37.5, so the row reads ¥37.5.
        BigDecimal price = new BigDecimal(info.getPrice());
        BigDecimal num = new BigDecimal(info.getQuantity());
        viewHolder.sum.setText("¥" + price.multiply(num));
        // The picture loads last and asynchronously; the white placeholder stands in until it
        // arrives, or for good if it fails.
        ImageLoader.getInstance().displayImage(info.getGoods_image(), viewHolder.logo, options);
        return convertView;
    }

    class ViewHolder {
        private ImageView logo;
        private TextView name;
        private TextView sepc;
        private TextView num;
        private TextView sum;
    }
}
