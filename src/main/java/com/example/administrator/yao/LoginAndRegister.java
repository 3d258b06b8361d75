/*
 * Provides a screen with login and registration tabs that talk to the member endpoints of the shop
 * server. Button clicks check the input fields, show a progress dialog, disable the action buttons
 * and start an LRThread. The thread posts the request on a background thread and returns the raw
 * response to LRHandler on the main thread, with the request type as the message code. LRHandler
 * restores the buttons, dismisses the dialog and acts on the parsed result. A sent code starts a
 * 180-second countdown driven by a Timer that posts SEND_SUCCESS ticks; a login stores the user
 * fields in shared preferences and opens MainActivity; a registration switches back to the login
 * tab.
 */
package com.example.administrator.yao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import contorl.MessageDialog;

import info.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

import net.YaoHttpClient;

import util.JsonUtil;

import lanlavik.YaoApp;

public class LoginAndRegister extends Activity implements View.OnClickListener{
    private Button loginButton,registerButton;
    private TextView send,loginReset,registerReset,aa,loginText,registerText;
    private LinearLayout login,register;
    private RelativeLayout loginContent,registerContent;
    private ImageView back;
    private YaoHttpClient yaoHttpClient;
    /**
     * Seconds left before another code can be requested; it is reset to 180 on each successful
     * send and drops by one on each SEND_SUCCESS tick.
     */
    private int sendTime=180;
    private EditText loginNum,loginPassword,registerNum,registerCode,registerPassword;
    private LRHandler handler;
    /**
     * SEND, LOGIN and REGISTER tag request results, while SEND_SUCCESS tags the once-a-second
     * countdown tick.
     */
    private static final int SEND_SUCCESS=0,SEND=1,LOGIN=2,REGISTER=3,DOWN=4;
    private Dialog sendDialog,registerDialog,loginDialog;
    /**
     * timer and task exist only after a code was sent successfully; LRHandler checks task for null
     * to tell whether a countdown was ever started.
     */
    private Timer timer;
    private TimerTask task;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_and_register);
        initview();
    }
    //离开界面时停止倒计时
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null until the first successful send, so the check is needed here.
        if (timer!=null)
            timer.cancel();
    }

    void initview(){
        loginButton=(Button)findViewById(R.id.login_button);
        loginNum=(EditText)findViewById(R.id.login_num);
        loginPassword=(EditText)findViewById(R.id.login_password);
        loginReset=(TextView)findViewById(R.id.login_reset);
        back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);
        registerButton=(Button)findViewById(R.id.register_button);
        registerNum=(EditText)findViewById(R.id.register_num);
        registerCode=(EditText)findViewById(R.id.register_code);
        registerPassword=(EditText)findViewById(R.id.register_password);
        send=(TextView)findViewById(R.id.send);
        registerReset=(TextView)findViewById(R.id.register_reset);
        login=(LinearLayout)findViewById(R.id.login);
        register=(LinearLayout)findViewById(R.id.register);
        loginContent=(RelativeLayout)findViewById(R.id.login_content);
        registerContent=(RelativeLayout)findViewById(R.id.register_content);
        loginText=(TextView)findViewById(R.id.login_text);
        registerText=(TextView)findViewById(R.id.register_text);
        loginReset.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        send.setOnClickListener(this);
        registerReset.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        yaoHttpClient=new YaoHttpClient();
        handler=new LRHandler();
        // The dialogs are built once here and reused for every request.
        initDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.back:
                finish();
                break;
            case R.id.send:
                // send is made unclickable and both action buttons are disabled so that no second
                // request starts while this one runs; LRHandler enables them again.
                if (registerNum.getText()!=null&&!registerNum.getText().toString().equals("")){
                    send.setClickable(false);
                    loginButton.setEnabled(false);
                    registerButton.setEnabled(false);
                    sendDialog.show();
                    new LRThread(SEND).start();
                    Log.i("log--->>>", "1");
                }else {
                    Toast.makeText(LoginAndRegister.this,"手机号码不能为空",Toast.LENGTH_LONG).show();
                }
                break;
            // Tab switch: swaps the two background drawables and text colors and shows only the
            // matching form.
            case R.id.login:
                login.setBackgroundResource(R.drawable.login_button_white_bg_left);
                register.setBackgroundResource(R.drawable.login_button_green_bg_right);
                loginText.setTextColor(getResources().getColor(R.color.green));
                registerText.setTextColor(getResources().getColor(R.color.white));
                loginContent.setVisibility(View.VISIBLE);
                registerContent.setVisibility(View.GONE);
                break;
            case R.id.register:
                login.setBackgroundResource(R.drawable.login_button_green_bg_left);
                register.setBackgroundResource(R.drawable.login_button_while_bg_right);
                loginText.setTextColor(getResources().getColor(R.color.white));
                registerText.setTextColor(getResources().getColor(R.color.green));
                loginContent.setVisibility(View.GONE);
                registerContent.setVisibility(View.VISIBLE);
                break;
            case R.id.login_button:
                // Login needs a non-empty number and password. The thread starts before the dialog
                // is shown, but its result arrives through the main-thread handler, so the dismiss
                // cannot run before this click handler returns.
                if (loginNum.getText()!=null&&!loginNum.getText().toString().equals("")
                        &&!loginPassword.getText().toString().equals("")){
                    new LRThread(LOGIN).start();
                    loginDialog.show();
                    send.setClickable(false);
                    loginButton.setEnabled(false);
                    registerButton.setEnabled(false);
                }else {
                    Toast.makeText(getApplication(),"手机号/密码 不能为空",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.login_reset:
                Intent intent=new Intent(this,ReSetPasswordOne.class);
                startActivity(intent);
                break;
            case R.id.register_button:
                // All three fields, number, password and code, must be non-empty before
                // registration is sent.
                if (registerNum.getText().toString()!=null&&!registerNum.getText().toString().equals("")
                        &&registerPassword.getText().toString()!=null&&!registerPassword.getText().toString().equals("")
                        &&registerCode.getText().toString()!=null&&!registerCode.getText().toString().equals("")){
                    new LRThread(REGISTER).start();
                    registerDialog.show();
                    send.setClickable(false);
                    loginButton.setEnabled(false);
                    registerButton.setEnabled(false);
                }else {
                    Toast.makeText(getApplication(),"手机号/密码/验证码 不能为空",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.register_reset:
                Intent intent1=new Intent(this,ReSetPasswordOne.class);
                startActivity(intent1);
                break;

        }
    }
    public void initDialog(){
        // The same MessageDialog is reused: each setMessage comes just before the oncreate call
        // whose dialog is stored, so each message must stay paired with its assignment.
        MessageDialog dialog=new MessageDialog(this);
        dialog.setMessage("正在发送验证码...");
        sendDialog=dialog.oncreate();
        sendDialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("正在注册...");
        registerDialog=dialog.oncreate();
        registerDialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("正在登录中...");
        loginDialog=dialog.oncreate();
        loginDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Reads the input fields off the UI thread when the request is made; type is copied into
     * msg.what so the handler knows how to treat the result.
     */
    public class LRThread extends Thread {
        private int type;
         public LRThread(int type){
             this.type=type;
         }
        @Override
        public void run() {
            super.run();
            String url,result = null;
            String[] keys, data;
            Message msg=Message.obtain();
            switch (type){
                // SEND and REGISTER post to the same register action and are told apart by the
                // step value: "verify" asks for a code and "register" submits the account.
                case SEND:
                    url = "https://shop.example/buy.php?app=member&act=register";
                    keys = new String[]{"phone_number", "step"};
                    data = new String[]{registerNum.getText().toString(), "verify"};
                    result = yaoHttpClient.doPost(keys, data, url);
                    msg.what=SEND;
                    break;
                case LOGIN:
                    url = "https://shop.example/buy.php?app=member&act=login";
                    keys = new String[]{"phone_number", "password"};
                    data = new String[]{loginNum.getText().toString(), loginPassword.getText().toString()};
                    result = yaoHttpClient.doPost(keys, data, url);
                    msg.what=LOGIN;
                    break;
                case REGISTER:
                    url="https://shop.example/buy.php?app=member&act=register";
                    keys=new String[]{"phone_number","password","verify_code","step"};
                    data=new String[]{registerNum.getText().toString(),registerPassword.getText().toString(),registerCode.getText().toString(),"register"};
                    result=yaoHttpClient.doPost(keys, data, url);
                    msg.what=REGISTER;
                    break;
            }
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }
    public class LRHandler extends Handler{
        JsonUtil jsonUtil=new JsonUtil();
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result=(String)msg.obj;
            String []flag;
            switch (msg.what){
                // Countdown tick from the Timer: after a fresh send sendTime is 180, the first
                // tick, which fires at once, shows 179, and the 180th tick reaches 0, which stops
                // the timer and restores the send button.
                case SEND_SUCCESS:
                    sendTime--;
                    if (sendTime==0){
                        task.cancel();
                        timer.cancel();
                        send.setBackgroundResource(R.drawable.circle_green_bg);
                        send.setClickable(true);
                        send.setText("获取验证码");
                    }else {
                        send.setText(sendTime +"秒后再次获取");
                    }
                    break;
                // The buttons are enabled again for every outcome; send becomes clickable again
                // only on failure, and after a success it stays locked until the countdown ends.
                case SEND:
                    sendDialog.dismiss();
                    loginButton.setEnabled(true);
                    registerButton.setEnabled(true);
                    // The client's fixed marker string is treated as a connection failure.
                    if (result.equals("{DC*vxEDA}_^")){
                        send.setClickable(true);
                        Toast.makeText(LoginAndRegister.this,"连接网络失败，请重试！",Toast.LENGTH_LONG).show();

                    }else {
                        flag=jsonUtil.Judge(result);
                        if (flag[0].equals("true")){
                            send.setBackgroundResource(R.drawable.circle_light_green_bg);
                            sendTime=180;
                            // Each tick posts to the handler instead of touching views, because a
                            // TimerTask runs on the Timer's own thread.
                            task = new TimerTask() {
                                public void run() {
                                    Message message = Message.obtain();
                                    message.what = SEND_SUCCESS;
                                    handler.sendMessage(message);
                                }
                            };
                            timer = new Timer();
                            timer.schedule(task, 0, 1000);
                        }else {
                            Toast.makeText(LoginAndRegister.this, flag[1], Toast.LENGTH_LONG).show();
                            send.setClickable(true);
                        }
                    }
                    break;
                case LOGIN:
                    loginButton.setEnabled(true);
                    registerButton.setEnabled(true);
                    // send is made clickable again only if no countdown is running, either because
                    // none was ever started or because it already reached 0.
                    if (task==null||sendTime==0)
                        send.setClickable(true);
                    loginDialog.dismiss();
                    if (result.equals("{DC*vxEDA}_^")){
                        Toast.makeText(LoginAndRegister.this,"连接网络失败，请重试！",Toast.LENGTH_LONG).show();
                    }else {
                        flag=jsonUtil.Judge(result);
                        if (flag[0].equals("true")){
                            Toast.makeText(LoginAndRegister.this, flag[1], Toast.LENGTH_LONG).show();
                            UserInfo info=jsonUtil.getUserInfo(flag[2]);
                            // User fields from the payload are saved to the app's user
                            // preferences, and check_logo is reset to 0; commit writes
                            // synchronously, so the values are stored before MainActivity starts.
                            SharedPreferences.Editor editor=YaoApp.getSpUserInfo().edit();
                            editor.putString("nick_name",info.getNick_name());
                            editor.putString("portrait",info.getPortrait());
                            editor.putString("gender",info.getGender());
                            editor.putString("birthday",info.getBirthday());
                            editor.putString("user_id",info.getUser_id());
                            editor.putString("sess_id",info.getSess_id());
                            editor.putString("user_checked",info.getUser_checked());
                            editor.putInt("check_logo",0);
                            editor.commit();
                            Log.i("------>>>111",YaoApp.getUserInfo().getUser_checked());
                            Intent intent=new Intent(LoginAndRegister.this,MainActivity.class);
                            // CLEAR_TOP brings back an existing MainActivity and removes the
                            // activities above it, and finish also closes this screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }else {
                            Toast.makeText(LoginAndRegister.this,flag[1],Toast.LENGTH_LONG).show();
                        }

                    }
                    break;
                case REGISTER:
                    registerButton.setEnabled(true);
                    loginButton.setEnabled(true);
                    if (task==null||sendTime==0)
                        send.setClickable(true);
                    registerDialog.dismiss();
                    if (result.equals("{DC*vxEDA}_^")){
                        Toast.makeText(LoginAndRegister.this,"连接网络失败，请重试！",Toast.LENGTH_LONG).show();
                    }else {
                        flag=jsonUtil.Judge(result);
                        // After a successful registration the view switches to the login tab,
                        // making the same changes as a click on the login tab.
                        if (flag[0].equals("true")){
                            Toast.makeText(LoginAndRegister.this, flag[1], Toast.LENGTH_LONG).show();
                            login.setBackgroundResource(R.drawable.login_button_white_bg_left);
                            register.setBackgroundResource(R.drawable.login_button_green_bg_right);
                            loginText.setTextColor(getResources().getColor(R.color.green));
                            registerText.setTextColor(getResources().getColor(R.color.white));
                            loginContent.setVisibility(View.VISIBLE);
                            registerContent.setVisibility(View.GONE);
                        }else {
                            Toast.makeText(LoginAndRegister.this,flag[1],Toast.LENGTH_LONG).show();
                        }

                    }
                    break;

            }
        }
    }
}
