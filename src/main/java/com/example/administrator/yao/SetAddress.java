/*
 * Form that creates, edits or deletes an address record on the server. The "flag" extra picks the
 * mode: missing or 0 gives POSE (create), any other value gives CHANGE (edit), with the fields
 * prefilled from the other extras. The area is chosen in SelectArea through
 * startActivityForResult, which fills areaId. Saving or deleting disables both buttons, shows a
 * progress dialog and starts a SetAddressThread that POSTs the form. The thread passes the raw
 * reply to SetAddressHandler, which re-enables the form and, on success, returns RESULT_OK with
 * flag=1 and finishes.
 */
package com.example.administrator.yao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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

public class SetAddress extends Activity implements View.OnClickListener{
    /**
     * These values serve as the thread's request type and as msg.what; only POSE and CHANGE are
     * ever stored in flag.
     */
    private static final int POSE=0,CHANGE=1,DELETE=2;
    private TextView delete;
    private EditText consignee,detailedAddress,phoneNum,selectArea;
    private ImageView back;
    private Button keepAddress;
    private int flag;
    /**
     * areaId stays null until the comm_id extra or a SelectArea result sets it, and judge requires
     * it; addrId is set only in edit mode and is sent by the edit and drop requests.
     */
    private String areaId=null,addrId=null;
    private String area;
    private YaoHttpClient yaoHttpClient=new YaoHttpClient();
    private SetAddressHandler handler=new SetAddressHandler();
    private Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_address);
        initview();
    }
    void initview(){
        selectArea=(EditText)findViewById(R.id.select_area);
        detailedAddress=(EditText)findViewById(R.id.detailed_address);
        consignee=(EditText)findViewById(R.id.consignee);
        phoneNum=(EditText)findViewById(R.id.phone_num);
        keepAddress=(Button)findViewById(R.id.keep_address);
        // With TYPE_NULL the field takes no typed text; its value only comes from SelectArea
        // through onActivityResult.
        selectArea.setInputType(InputType.TYPE_NULL);
        delete=(TextView)findViewById(R.id.delete);
        delete.setOnClickListener(this);
        back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);
        // getIntExtra defaults to 0, so a caller that sends no flag gets create mode; flag=1 gives
        // edit mode with addr_id, comm_id and the text fields filled from extras.
        if(getIntent().getIntExtra("flag",0)==0){
            flag=POSE;
        }
        else{
            addrId=getIntent().getStringExtra("addr_id");
            areaId=getIntent().getStringExtra("comm_id");
            phoneNum.setText(getIntent().getStringExtra("phone_mob"));
            detailedAddress.setText(getIntent().getStringExtra("address"));
            consignee.setText(getIntent().getStringExtra("consignee"));
            selectArea.setText(getIntent().getStringExtra("comm_name"));
            flag=CHANGE;
        }
        selectArea.setOnClickListener(this);
        keepAddress.setOnClickListener(this);
        // The dialog is built once and reused by every request; tapping outside does not dismiss
        // it, so it stays until the handler dismisses it.
        MessageDialog messageDialog=new MessageDialog(SetAddress.this);
        messageDialog.setMessage("正在提交...");
        dialog=messageDialog.oncreate();
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.select_area:
                Intent intent=new Intent(SetAddress.this,SelectArea.class);
                // Request code 1 must match the check in onActivityResult, or the chosen area is
                // ignored.
                startActivityForResult(intent,1);
                break;
            case R.id.keep_address:
                if (judge()){
                    if(flag==POSE){
                        new SetAddressThread(POSE).start();
                        // Both buttons stay disabled until SetAddressHandler runs, so neither can
                        // start a second request while one is in flight.
                        keepAddress.setEnabled(false);
                        delete.setEnabled(false);
                        dialog.show();
                    }
                    // Two separate ifs rather than else, but flag only ever holds POSE or CHANGE,
                    // so exactly one branch runs.
                    if(flag==CHANGE){
                        Log.i("area--->","xiugai");
                        new SetAddressThread(CHANGE).start();
                        keepAddress.setEnabled(false);
                        delete.setEnabled(false);
                        dialog.show();
                    }
                }
                else {
                    Toast.makeText(SetAddress.this,"请完善信息",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.delete:
                // In edit mode delete drops the stored address on the server; in create mode there
                // is no addrId, so it only closes the screen.
                if(flag==CHANGE) {
                    new SetAddressThread(DELETE).start();
                    keepAddress.setEnabled(false);
                    delete.setEnabled(false);
                    dialog.show();
                }
                if(flag==POSE){
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SelectArea sets RESULT_OK only on a row tap, so leaving it through back skips this block
        // and leaves areaId and the field unchanged.
        if(1==requestCode&&resultCode==RESULT_OK){
            Bundle bundle=data.getExtras();
            area=bundle.getString("area");
            areaId=bundle.getString("area_id");
            selectArea.setText(area);
        }
    }

    /**
     * True only when areaId and the consignee, address and phone fields are all non-empty; for
     * example a chosen area with an empty phone field gives false and no request is sent.
     */
    public Boolean judge(){
        if(areaId!=null&&!areaId.equals("")&&consignee.getText().toString()!=null&&!consignee.getText().toString()
                .equals("")&&detailedAddress.getText().toString()!=null&&!detailedAddress.getText().toString().equals("")&&phoneNum.getText().toString()!=null
                &&!phoneNum.getText().toString().equals("")){
            return true;
        }
        else {
            return false;
        }
    }
    public class SetAddressThread extends Thread{
        private int type;
        public SetAddressThread(int type){
            this.type=type;
        }

        @Override
        public void run() {
            super.run();
            String url;
            String[]data,keys;
            String result=null;
            Message msg=Message.obtain();
            switch (type){
                case DELETE:
                    url="https://shop.example/buy.php?app=address&act=drop";
                    // user_checked from the app's stored user info goes with every request type.
                    data=new String[]{addrId, YaoApp.getUserInfo().getUser_checked()};
                    keys=new String[]{"addr_id","user_checked"};
                    result=yaoHttpClient.doPost(keys,data,url);
                    msg.what=DELETE;
                    break;
                case POSE:
                    url="https://shop.example/buy.php?app=address&act=add";
                    data=new String[]{consignee.getText().toString(),detailedAddress.getText().toString(),
                                        phoneNum.getText().toString(),areaId, YaoApp.getUserInfo().getUser_checked()};
                    // keys and data are parallel arrays: the value at each index is sent under the
                    // key at the same index.
                    keys=new String[]{"consignee","address","phone_mob","comm_id","user_checked"};
                    result=yaoHttpClient.doPost(keys,data,url);
                    msg.what=POSE;
                    break;
                case CHANGE:
                    url="https://shop.example/buy.php?app=address&act=edit";
                    data=new String[]{addrId,consignee.getText().toString(),detailedAddress.getText().toString(),
                            phoneNum.getText().toString(),areaId, YaoApp.getUserInfo().getUser_checked()};
                    keys=new String[]{"addr_id","consignee","address","phone_mob","comm_id","user_checked"};
                    result=yaoHttpClient.doPost(keys,data,url);
                    msg.what=CHANGE;
                    Log.i("area--->","xiugai_t");
                    break;
                default:
                    break;
            }
            // Only the raw reply is passed on; the handler decides success or failure from it and
            // from msg.what.
            msg.obj=result;
            handler.sendMessage(msg);
            Log.i("area--->",result);
        }
    }

    public class SetAddressHandler extends Handler{
        JsonUtil jsonUtil=new JsonUtil();
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed and both buttons re-enabled before the reply is checked, so
            // any failure leaves the form usable for another try.
            dialog.dismiss();
            keepAddress.setEnabled(true);
            delete.setEnabled(true);
            String result=(String)msg.obj;
            if(!result.equals("{DC*vxEDA}_^")){
                String []flag=jsonUtil.Judge(result);
                // Judge's first element "true" means success; otherwise its second element is
                // shown as the error message.
                if(flag[0].equals("true")){
                    Intent intent;
                    // Every successful request type returns RESULT_OK with flag=1 and closes the
                    // screen; only the toast text differs between delete and save.
                    switch (msg.what){
                        case POSE:
                            Toast.makeText(SetAddress.this,"保存地址成功！",Toast.LENGTH_LONG).show();
                            Log.i("area--->","xiugai_b");
                            intent=new Intent();
                            intent.putExtra("flag",1);
                            setResult(RESULT_OK,intent);
                            finish();
                            break;
                        case CHANGE:
                            Toast.makeText(SetAddress.this,"保存地址成功！",Toast.LENGTH_LONG).show();
                            Log.i("area--->","xiugai_b");
                            intent=new Intent();
                            intent.putExtra("flag",1);
                            setResult(RESULT_OK,intent);
                            finish();
                            break;
                        case DELETE:
                            Toast.makeText(SetAddress.this,"删除地址成功！",Toast.LENGTH_LONG).show();
                            intent=new Intent();
                            intent.putExtra("flag",1);
                            setResult(RESULT_OK,intent);
                            finish();
                            break;
                        default:
                            break;
                    }
                }
                else {
                    Toast.makeText(SetAddress.this,flag[1],Toast.LENGTH_LONG).show();
                }
            }
            else {
                // Taken when the reply equals the fixed string checked above, and shown as a
                // network-connection error.
                Toast.makeText(SetAddress.this,"无网络连接，请重试",Toast.LENGTH_LONG).show();
            }
        }
    }

}
