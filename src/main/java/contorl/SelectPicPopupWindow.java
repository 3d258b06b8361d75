package contorl;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.administrator.yao.R;

/**
 * Bottom popup with two choices, R.id.btn_photograph (text1) and R.id.btn_photo (text2), both
 * reported to the caller's listener, and a cancel button. A touch outside also closes it.
 */
public class SelectPicPopupWindow extends PopupWindow {

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick, String text1, String text2) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.select_pic_popup, null);
        TextView first = (TextView) view.findViewById(R.id.btn_photograph);
        TextView second = (TextView) view.findViewById(R.id.btn_photo);
        first.setText(text1);
        second.setText(text2);
        first.setOnClickListener(itemsOnClick);
        second.setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A background is what lets a touch outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
