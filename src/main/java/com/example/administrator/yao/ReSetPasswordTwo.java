/*
 * Final step of password recovery: initview takes the phone number from the "phone" extra. On
 * submit, ReSetTwoThread posts that number, both password fields and step "reset" to the findPwd
 * endpoint off the UI thread. ReSetTwoHandler dismisses the progress dialog and re-enables the
 * button. On success it shows the server's message, opens LoginAndRegister and finishes; otherwise
 * it shows the server's message or a connection toast.
 */
package com.example.administrator.yao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import contorl.MessageDialog;

import net.YaoHttpClient;

import util.JsonUtil;

public class ReSetPasswordTwo extends Activity implements View.OnClickListener {

    private EditText password1; //密码一
    private EditText password2;//密码二
    private Button bt;//提交按钮
    private ImageView back;
    private YaoHttpClient yaoHttpClient = new YaoHttpClient();
    private ReSetTwoHandler handler = new ReSetTwoHandler();
    /**
     * The only msg.what value used; the thread sets it and the handler matches on it.
     */
    private static final int POSE = 1;//密码修改提交。
    private Dialog dialog ;
    /**
     * Set from the intent extra in initview and sent by the thread as phone_number.
     */
    private String phoneNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        initview();
    }
    void initview(){
        password1 = (EditText)findViewById(R.id.password1);
        password2 = (EditText)findViewById(R.id.password2);
        bt = (Button)findViewById(R.id.button);
        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);
        bt.setOnClickListener(this);
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessage("正在设置新密码...");
        dialog = messageDialog.oncreate();
        phoneNum = getIntent().getStringExtra("phone");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.button:
                if (poseJudge()){
                    dialog.show();
                    // Locked so the form cannot be submitted again while the request runs; the
                    // handler re-enables it on any reply.
                    bt.setEnabled(false);
                    new ReSetTwoThread(POSE).start();
                }
                else
                    Toast.makeText(getApplicationContext(),"手机号码/验证码不能为空",Toast.LENGTH_LONG).show();
                break;
        }
    }
    /**
     * Checks only that both fields are non-empty; it does not compare them, and both are sent to
     * the server as password and re_password.
     */
    public boolean poseJudge(){
        boolean flag = false;
        if (password1.getText() != null && !password1.getText().toString().equals("") &&password2.getText() != null && !password2.getText().toString().equals(""))
        {
            flag = true;
        }
        return flag;
    }
    public class ReSetTwoThread extends Thread{
        int type;
        public ReSetTwoThread(int type)
        {
            this.type = type;
        }
        @Override
        public void run() {
            super.run();
            String url;
            String[] key;
            String[] data;
            String result = null;
            Message msg = Message.obtain();
            switch (type) {
                case POSE:
                    url = "https://shop.example/buy.php?app=member&act=findPwd";
                    key = new String[]{"phone_number","step","password","re_password"};
                    // Both password fields are read here on the background thread, at the time the
                    // request is built.
                    data = new String[]{phoneNum,"reset",password1.getText().toString(),password2.getText().toString()};
                    result = yaoHttpClient.doPost(key, data, url);
                    msg.what = POSE;
                    break;
            }
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }
    public class ReSetTwoHandler extends Handler {
        JsonUtil jsonUtil = new JsonUtil();
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            // Dismissed without a check, because only submits that first showed the dialog send
            // messages to this handler.
            dialog.dismiss();
            bt.setEnabled(true);
            switch (msg.what) {
                case POSE:
                    // A reply equal to the fixed marker string skips parsing and shows the
                    // connection-failure toast.
                    if (!result.equals("{DC*vxEDA}_^")){
                        String[] flag = jsonUtil.Judge(result);
                        if (flag[0].equals("true"))
                        {
                            // On success flag[1] holds the server's message, which is shown before
                            // moving to the login screen.
                            Toast.makeText(getApplicationContext(), flag[1], Toast.LENGTH_LONG).show();
                            phoneNum = jsonUtil.getPhone(flag[2]);  //拿到用户提交的手机号
                            Intent intent = new Intent(ReSetPasswordTwo.this,LoginAndRegister.class);
                            startActivity(intent);
                            finish();
                        }
                        else{
                            Toast.makeText(getApplicationContext(),flag[1],Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                        Toast.makeText(getApplicationContext(), "连接网络失败，请重试！", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
