/*
 * Builds a loading dialog that shows a text message. setMessage stores the text, then oncreate
 * builds a new dialog in the dialogloading style from the dialog_message layout, copies the stored
 * text into it and returns it. Callers show the returned dialog, so the message must be set first.
 */
package contorl;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.example.administrator.yao.R;

public class MessageDialog extends Dialog{
	
	private Context context;
	private String message=null;
	
	public MessageDialog(Context context) {
		super(context);
		this.context=context;
	}
	
	 public MessageDialog(Context context, int theme) {
		 super(context, theme);  
     }
	 
	 public void setMessage(String message)
	 {
		 this.message=message;
	 }


 	/**
 	 * Uses the context saved by the one-argument constructor to get the layout inflater.
 	 */
 	public MessageDialog oncreate() {  
		 	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		 	// 加载自定义的布局文件  
		 	MessageDialog dialog = new MessageDialog(context, R.style.dialogloading);  
		 	View layout = inflater.inflate(R.layout.dialog_message, null); 
		 	dialog.addContentView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
		 	TextView textView=(TextView) layout.findViewById(R.id.dialog_message_tv);
		 	textView.setText(message);
        // 添加的自定义的布局  
        dialog.setContentView(layout);  
        return dialog;  
    }  
	 
	 
}
