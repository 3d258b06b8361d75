/*
 * First step of password recovery: the user enters a phone number, asks for a verification code,
 * then submits the number and the code. Both requests go to the same findPwd endpoint on a
 * ReSetOneThread, told apart by the "step" field, and the thread posts the raw reply to
 * ReSetOneHandler with msg.what set to SEND or POSE. After a successful send, a Timer posts
 * SEND_SUCCESS once per second to that handler, which counts sendTime down from 180 and re-enables
 * the send button at zero. A successful validation opens ReSetPasswordTwo with the phone number
 * from the server's payload and finishes this screen.
 */
package com.example.administrator.yao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import contorl.MessageDialog;

import java.util.Timer;
import java.util.TimerTask;

import net.YaoHttpClient;

import util.JsonUtil;

public class ReSetPasswordOne extends Activity implements View.OnClickListener {

    private YaoHttpClient yaoHttpClient = new YaoHttpClient();
    private EditText num;//手机号
    private EditText code;//验证码
    private  TextView send; //发送验证码按钮
    private  Button bt;//提交验证码审核
    private ImageView back;
    private  ReSetOneHandler handler = new ReSetOneHandler();
    /**
     * SEND and POSE mark server replies, while SEND_SUCCESS marks a countdown tick from the timer;
     * the handler switches on all three.
     */
    private static final int SEND = 0;//发送。
    private static final int POSE = 1;//验证码审核。
    private static final int SEND_SUCCESS = 2;//发送成功回调。
    /**
     * Seconds left before another code can be requested; reset to 180 on each successful send and
     * decremented once per tick.
     */
    private int sendTime = 180; //记录多久之后再次发送验证码间隔
    /**
     * Created anew on each successful send; cancelled when the countdown reaches zero or when the
     * activity is destroyed.
     */
    private Timer timer; //计时器对象
    private TimerTask task; //发送时间间隔
    private Dialog dialog ;
    private String phoneNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_passworld);
        initview();
    }
    //离开界面时停止倒计时
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is still null if no code was ever sent successfully, hence the check.
        if (timer != null)
            timer.cancel();
    }
    void initview(){
        num = (EditText)findViewById(R.id.num);
        send = (TextView)findViewById(R.id.send);
        code = (EditText)findViewById(R.id.code);
        bt = (Button)findViewById(R.id.button);
        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);
        bt.setOnClickListener(this);
        send.setOnClickListener(this);
        // One dialog is built here and reused for both requests; the handler dismisses it when a
        // reply arrives.
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessage("正在提交");
        dialog = messageDialog.oncreate();

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.send:
                if (sendJudge()) {
                    dialog.show();
                    // While the send request runs, both buttons are locked; on a SEND reply the
                    // handler re-enables bt, but it re-enables send only on failure, because on
                    // success send stays locked until the countdown ends.
                    bt.setEnabled(false);
                    send.setClickable(false);
                    new ReSetOneThread(SEND).start();
                }
                else
                    Toast.makeText(getApplicationContext(),"手机号不能为空",Toast.LENGTH_LONG).show();
                break;
            case R.id.button:
                if (poseJudge()){
                    dialog.show();
                    bt.setEnabled(false);
                    // Only bt is locked here, so a countdown still running on the send button is
                    // not affected.
                    new ReSetOneThread(POSE).start();
                }
                else
                    Toast.makeText(getApplicationContext(),"手机号码/验证码不能为空",Toast.LENGTH_LONG).show();
                break;
        }
    }
    /**
     * True only when both fields hold text; input made only of spaces still counts as filled.
     */
    public boolean poseJudge(){
        boolean flag = false;
        if (num.getText() != null && !num.getText().toString().equals("") &&code.getText() != null && !code.getText().toString().equals(""))
        {
            flag = true;
        }
        return flag;
    }
    /**
     * Same check on the phone field alone, used before asking for a code.
     */
    public boolean sendJudge(){
        boolean flag = false;
        if (num.getText() != null && !num.getText().toString().equals(""))
        {
            flag = true;
        }
        return flag;
    }
    public class ReSetOneThread extends Thread{
        int type;
        public ReSetOneThread(int type)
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
            // The inputs are read here on the background thread, so the request uses whatever the
            // fields hold when the thread runs.
            switch (type) {
                case SEND:
                    url = "https://shop.example/buy.php?app=member&act=findPwd";
                    key = new String[]{"phone_number","step"};
                    // Step "verify" asks the server to send a code to this number.
                    data = new String[]{num.getText().toString(),"verify"};
                    result = yaoHttpClient.doPost(key, data, url);
                    msg.what = SEND;
                    break;
                case POSE:
                    url = "https://shop.example/buy.php?app=member&act=findPwd";
                    key = new String[]{"phone_number","step","verify_code"};
                    // Step "validate" sends the number again together with the entered code.
                    data = new String[]{num.getText().toString(),"validate",code.getText().toString()};
                    result = yaoHttpClient.doPost(key, data, url);
                    msg.what = POSE;
                    break;
            }
            Log.i("adsadfadsf",result);
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }
    public class ReSetOneHandler extends Handler {
        JsonUtil jsonUtil = new JsonUtil();
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            // Timer ticks also pass through this handler, so for them the dialog is normally
            // already hidden.
            if (dialog.isShowing())
                dialog.dismiss();
            switch (msg.what) {
                case SEND:
                    bt.setEnabled(true);
                    // A reply equal to the fixed marker string re-enables send and shows the
                    // connection-failure toast instead of parsing.
                    if (!result.equals("{DC*vxEDA}_^")) {
                        String[] flag = jsonUtil.Judge(result);
                        if (flag[0].equals("true")) {
                            // The light-green background marks the locked state; circle_green_bg
                            // is set again when the countdown ends.
                            send.setBackgroundResource(R.drawable.circle_light_green_bg);
                            sendTime = 180;
                            task = new TimerTask() {
                                @Override
                                public void run() {
                                    // This runs on the Timer's own thread, so it only posts a
                                    // message and leaves all view changes to the handler.
                                    Message msg = Message.obtain();
                                    msg.what = SEND_SUCCESS;
                                    handler.sendMessage(msg);
                                }
                            };
                            timer = new Timer();
                            // Delay 0 and period 1000 ms: the first tick arrives at once, so the
                            // text starts at 179 seconds, and after 180 ticks sendTime reaches 0
                            // and the button is unlocked.
                            timer.schedule(task, 0, 1000);
                        } else {
                            Toast.makeText(getApplicationContext(), flag[1], Toast.LENGTH_LONG).show();
                            send.setClickable(true);
                        }
                    }
                    else {
                        send.setClickable(true);
                        Toast.makeText(getApplicationContext(), "连接网络失败，请重试！", Toast.LENGTH_LONG).show();
                    }
                    break;
                case POSE:
                    bt.setEnabled(true);
                    if (!result.equals("{DC*vxEDA}_^")){
                        String[] flag = jsonUtil.Judge(result);
                        if (flag[0].equals("true"))
                        {
                            // The phone number passed on comes from the server's payload, not from
                            // the input field.
                            phoneNum = jsonUtil.getPhone(flag[2]);  //拿到用户提交的手机号
                            Intent intent = new Intent(ReSetPasswordOne.this,ReSetPasswordTwo.class);
                            intent.putExtra("phone",phoneNum);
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
                case SEND_SUCCESS:
                    // Example: sendTime 1 becomes 0, so the task and the timer are cancelled and
                    // no further ticks arrive.
                    sendTime--;
                    if (sendTime==0){
                        task.cancel();
                        timer.cancel();
                        send.setBackgroundResource(R.drawable.circle_green_bg);
                        send.setClickable(true);
                        send.setText("获取验证码");
                    }
                    else {
                        send.setText(sendTime + "秒后再次获取");
                    }
                    break;
            }
        }
    }
}
