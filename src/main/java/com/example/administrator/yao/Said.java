/*
 * Lets the user write a comment on a goods item: the goods id comes from the "goods_id" extra.
 * Submitting non-empty text shows a non-cancelable dialog and starts SaidThread, which posts the
 * text, the goods id and the user's check value to add_said. SaidHandler dismisses the dialog. On
 * success it returns the text to the caller as RESULT_OK data under "content" and finishes after a
 * 500 ms delay; otherwise it shows a toast.
 */
package com.example.administrator.yao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import contorl.MessageDialog;

import net.YaoHttpClient;

import util.JsonUtil;

import lanlavik.YaoApp;

public class Said extends Activity implements View.OnClickListener {
    private ImageView back;//返回小图标
    private TextView submit;//提交评论
    private EditText content;//输入框
    private String goodsId = null;
    private SaidHandler handler = new SaidHandler();
    private Dialog dialog;
    private YaoHttpClient yaoHttpClient = new YaoHttpClient();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_said);
        initview();
    }
    void initview(){
        content = (EditText)findViewById(R.id.said);
        back = (ImageView)findViewById(R.id.back);
        submit = (TextView)findViewById(R.id.submit);
        submit.setOnClickListener(this);
        back.setOnClickListener(this);
        goodsId = getIntent().getStringExtra("goods_id");
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessage("正在提交...");
        dialog = messageDialog.oncreate();
        // Non-cancelable, so the back key cannot dismiss the dialog while the request runs; only
        // the handler dismisses it.
        dialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // Empty input does nothing and shows no message.
                if (content.getText()!=null&&!content.getText().toString().equals("")){
                    dialog.show();
                    new SaidThread().start();
                }
                break;
        }
    }
    public class SaidThread extends Thread{
        @Override
        public void run() {
            super.run();
            String url = "https://shop.example/buy.php?app=member&act=add_said";
            String[] keys = new String[]{ "content" ,"goods_id","user_checked"};
            // The text is read on the background thread; getUserInfo() must return a non-null
            // object here.
            String[] data = new String[]{content.getText().toString(),goodsId,YaoApp.getUserInfo().getUser_checked()};
            String result = yaoHttpClient.doPost(keys,data,url);
            // msg.what stays 0 because the handler does not check it.
            Message msg = Message.obtain();
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }
    public class SaidHandler extends Handler {
        JsonUtil jsonUtil = new JsonUtil();
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dialog.isShowing()){
                dialog.dismiss();
            }
            String result = (String)msg.obj;
            // A reply equal to the fixed marker string skips parsing and shows the no-network
            // toast.
            if (!result.equals("{DC*vxEDA}_^")){
                String[] flag = jsonUtil.Judge(result);
                if (flag[0].equals("true"))
                {
                    Toast.makeText(getApplication(),"评论提交成功",Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    // The result carries the same text that was submitted, read again from the
                    // input field.
                    intent.putExtra("content", content.getText().toString());
                    // The result is set before finish runs, so the calling activity receives it
                    // with RESULT_OK.
                    Said.this.setResult(Activity.RESULT_OK, intent);
                    //执行返回操作
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Said.this!=null)
                                finish();
                        }
                    },500);
                }else {
                    Toast.makeText(Said.this, flag[1], Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(Said.this, "无网路连接，请重试！", Toast.LENGTH_LONG).show();
            }
        }
    }
}
