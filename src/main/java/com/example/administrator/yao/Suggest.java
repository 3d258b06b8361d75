/*
 * Collects a contact and a feedback text, checks that both are filled, then posts them with the
 * user token on a SuggestThread. SuggestHandler receives the raw response on the UI thread, closes
 * the progress dialog, and either reports success and closes the page after one second or shows
 * the server or network error. A text watcher keeps a character counter under the feedback field.
 */
package com.example.administrator.yao;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import contorl.MessageDialog;

import net.YaoHttpClient;

import util.JsonUtil;

import lanlavik.YaoApp;

//个人中心==意见建议
public class Suggest extends Activity implements View.OnClickListener{
    private Button bt1;
    private TextView num;
    private EditText contact,content;
    private ImageView back;
    private YaoHttpClient yaoHttpClient=new YaoHttpClient();
    private SuggestHandler handler=new SuggestHandler();
    private Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest);
        initview();
    }
    void initview(){
        bt1= (Button) findViewById(R.id.bt1);
        num= (TextView) findViewById(R.id.num);
        contact= (EditText) findViewById(R.id.info);
        content= (EditText) findViewById(R.id.suggest);
        back= (ImageView) findViewById(R.id.back);

        back.setOnClickListener(this);
        bt1.setOnClickListener(this);

        // After each change the counter shows the length of the sequence captured in
        // beforeTextChanged, in the form "n/100".
        content.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp=s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("count--->>>",""+count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                num.setText(temp.length()+"/100");
            }
        });

        MessageDialog messageDialog=new MessageDialog(this);
        messageDialog.setMessage("正在提交...");
        dialog=messageDialog.oncreate();
        // The progress dialog cannot be cancelled, so the user waits until the handler dismisses
        // it on the response.
        dialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.bt1:
                // Both fields must be non-empty; text made only of spaces still passes this check.
                if(content.getText().toString()==null||content.getText().toString().equals("")||contact.getText().toString()==null
                        ||contact.getText().toString().equals("")){
                    Toast.makeText(this,"联系方式/内容不能为空哦~！",Toast.LENGTH_LONG).show();
                } else {
                    dialog.show();
                    new SuggestThread().start();
                }
                break;
        }
    }
    /*
     * 意见反馈子线程
     * */
    public class SuggestThread extends Thread{
        @Override
        public void run() {
            super.run();
            String url="https://api.pharmacy.example/buy.php?app=member&act=add_reply";
            String[] keys={"contact","content","user_checked"};
            // Field contents are read on the worker thread at send time, together with the user
            // token, under the keys contact, content and user_checked.
            String[] data={contact.getText().toString(),content.getText().toString(),YaoApp.getUserInfo().getUser_checked()};
            String result=yaoHttpClient.doPost(keys,data,url);
            Message msg=Message.obtain();
            msg.obj=result;
            handler.sendMessage(msg);
        }
    }
    /*
     * 意见反馈handler
     * */
    public class SuggestHandler extends Handler {
        JsonUtil jsonUtil=new JsonUtil();

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(dialog.isShowing())
                dialog.dismiss();
            String result=(String) msg.obj;
            // Any response other than this fixed marker string is parsed; flag[0] "true" means
            // success and flag[1] holds the message shown otherwise.
            if(!result.equals("{DC*vxEDA}_^")){
                String[] flag=jsonUtil.Judge(result);
                Log.i("--->>--",result);
                if(flag[0].equals("true")){
                    // Uses the application context, which stays valid after finish(), so the toast
                    // can outlive the page.
                    Toast.makeText(getApplication(),"建议提交成功",Toast.LENGTH_LONG).show();
                    // The page closes one second after success, giving the toast time to show.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(Suggest.this!=null)
                                finish();
                        }
                    },1000);
                }else{
                    Toast.makeText(Suggest.this,flag[1],Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(Suggest.this,"无网路连接，请重试！",Toast.LENGTH_LONG).show();
            }
        }
    }
}
