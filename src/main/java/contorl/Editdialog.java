package contorl;

import android.content.Context;
import android.widget.EditText;

import com.example.administrator.yao.R;

/**
 * Dialog with a title, an edit text and two buttons whose texts, colours and listeners the caller
 * sets, as in SelectDialog.
 */
public class Editdialog extends SelectDialog {
    private EditText editText;

    public Editdialog(Context context) {
        super(context, R.layout.edit_dialog);
        editText = (EditText) findViewById(R.id.dialog_edit);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public EditText getEditText() {
        return editText;
    }
}
