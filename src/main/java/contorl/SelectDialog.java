package contorl;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.administrator.yao.R;

/**
 * Dialog with a title, a message and two buttons whose texts, colours and listeners the caller
 * sets. The layout is set in the constructor, so the window can be sized before show().
 */
public class SelectDialog extends Dialog {
    private TextView title;
    private TextView message;
    private TextView positive;
    private TextView negative;

    public SelectDialog(Context context) {
        this(context, R.layout.select_dialog);
    }

    /** For a layout with the same title and button ids, such as Editdialog's. */
    protected SelectDialog(Context context, int layout) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        title = (TextView) findViewById(R.id.dialog_title);
        message = (TextView) findViewById(R.id.dialog_message);
        positive = (TextView) findViewById(R.id.dialog_positive);
        negative = (TextView) findViewById(R.id.dialog_negative);
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setButtonText(String positiveText, String negativeText) {
        positive.setText(positiveText);
        negative.setText(negativeText);
    }

    public void setButtonTextColor(int positiveColor, int negativeColor) {
        positive.setTextColor(positiveColor);
        negative.setTextColor(negativeColor);
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        positive.setOnClickListener(listener);
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        negative.setOnClickListener(listener);
    }
}
