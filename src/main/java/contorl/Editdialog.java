package contorl;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.yao.R;

/**
 * Dialog with a title, an edit text and two buttons whose texts, colours and listeners the caller
 * sets. The layout is set in the constructor, so the window can be sized before show().
 */
public class Editdialog extends Dialog {
    private TextView title;
    private EditText editText;
    private TextView positive;
    private TextView negative;

    public Editdialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_dialog);
        title = (TextView) findViewById(R.id.dialog_title);
        editText = (EditText) findViewById(R.id.dialog_edit);
        positive = (TextView) findViewById(R.id.dialog_positive);
        negative = (TextView) findViewById(R.id.dialog_negative);
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public EditText getEditText() {
        return editText;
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
