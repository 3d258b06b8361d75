/*
 * Shows the user's shopping cart and lets them change quantities, select items, delete them or go
 * on to checkout. Each server call runs on a ShoppingCartThread, which builds the request from the
 * shared list and the user token and posts the raw response to ShoppingCartHandler. The handler
 * runs on the UI thread, updates list, adapter and bars, and clears the canPose lock. bottomBar1
 * visible means checkout mode and bottomBar2 visible means edit (delete) mode. Quantity changes,
 * selection toggles and deletes go through list first, then adapter and changeSum/judge read it
 * back.
 */
package com.example.administrator.yao;

import adapter.ShoppingCartAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import contorl.MessageDialog;

import info.ShoppingCartInfo;

import java.math.BigDecimal;
import java.util.ArrayList;

import net.YaoHttpClient;

import util.JsonUtil;

import lanlavik.YaoApp;

//个人中心==购物车
public class ShoppingCart extends Activity implements ShoppingCartAdapter.ShoppingCartListener,View.OnClickListener{
    private ListView listView;
    private TextView all1,all2,sum1,bt2,edit;
    private Button bt1,reload;
    private ImageView back;
    /**
     * isAll mirrors whether every item is selected and is recomputed by judge(); toEdit is true
     * while the delete bar (bottomBar2) is shown.
     */
    private Boolean isAll=false,toEdit=false;
    private LinearLayout bottomBar1,bottomBar2,none;
    private RelativeLayout bottomBar,loading;
    private Drawable drawable,drawable2,drawable3,drawable4;
    /**
     * Single list instance shared with the adapter and the worker threads; it is cleared and
     * refilled in place so the adapter keeps seeing the same object.
     */
    private ArrayList<ShoppingCartInfo> list;
    private ShoppingCartAdapter adapter;
    /**
     * Created in a field initializer while the activity is being built on the main thread, so
     * handleMessage runs on the UI thread and may touch views.
     */
    private ShoppingCartHandler handler=new ShoppingCartHandler();
    private YaoHttpClient yaoHttpClient=new YaoHttpClient();
    private BigDecimal money;
    private Dialog dialog;
    private TextView bt3;
    private ProgressBar progressBar;
    /**
     * Request types; each is passed to ShoppingCartThread and copied into Message.what so the
     * handler knows which response it is handling.
     */
    private static final int GET_CART_INFO=0;
    private static final int EDIT_CART_INFO=1;
    private static final int DELE_CART_INFO=2;
    /**
     * Built by the bt2 click as rec_ids joined by commas, e.g. ids 5 and 9 give "5,9"; reset after
     * a successful delete and on return from the order page.
     */
    private String deleItems="";//需要删除的购物车商品id
    /**
     * Lock for quantity edits: false from the moment an add/reduce request starts until the
     * handler receives any response, so only one edit is in flight at a time.
     */
    private Boolean canPose=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_cart);
        initview();
        // The cart is fetched only when the user token differs from this fixed marker string;
        // otherwise the loading view stays as laid out.
        if(!YaoApp.getUserInfo().getUser_checked().equals("_A{A*BB][123}")){
            //获取购物车信息
            new ShoppingCartThread(GET_CART_INFO,0,0).start();
        }
    }
    /*
    * 购物车操作子线程（获取/修改数量/删除）
    * */
    public class ShoppingCartThread extends Thread{
        private int type,what,position;//what:标记是否是加/减:0减，1加

        /**
         * position and what matter only for EDIT_CART_INFO; GET and DELE requests pass 0 for both.
         */
        public ShoppingCartThread(int type,int position,int what){
            this.type=type;
            this.position=position;
            this.what=what;
        }
        @Override
        public void run() {
            super.run();
            String result=null;
            String URL;
            Message msg=Message.obtain();
            switch (type){
                case GET_CART_INFO:
                    URL="https://api.pharmacy.example/buy.php?app=cart";
                    String[] data={"user_checked"};
                    String[] content={YaoApp.getUserInfo().getUser_checked()};
                    result=yaoHttpClient.doPost(data,content,URL);
                    msg.what=GET_CART_INFO;
                    break;
                case EDIT_CART_INFO:
                    URL="https://api.pharmacy.example/buy.php?app=cart&act=edit";
                    String[] edit={"goods_id","quantity","user_checked"};
                    String[] edits;
                    // The new quantity is sent but list is not changed here; the handler applies
                    // the same ±1 only after the server reports success. Example: quantity "3"
                    // with what 0 sends "2".
                    if(what==0)
                        edits=new String[]{list.get(position).getGoods_id(),(Integer.parseInt(list.get(position).getQuantity())-1)+"",YaoApp.getUserInfo().getUser_checked()};
                    else
                        edits=new String[]{list.get(position).getGoods_id(),(Integer.parseInt(list.get(position).getQuantity())+1)+"",YaoApp.getUserInfo().getUser_checked()};
                    result=yaoHttpClient.doPost(edit,edits,URL);
                    msg.what=EDIT_CART_INFO;
                    msg.arg1=position;
                    msg.arg2=what;
                    break;
                case DELE_CART_INFO:
                    URL="https://api.pharmacy.example/buy.php?app=cart&act=drop";
                    String[] dele={"rec_id","user_checked"};
                    // Unlike the other two requests, delete is sent with doGet, passing the
                    // comma-separated rec_id string as one value.
                    Log.i("------>>>dd",deleItems);
                    String[] deles={deleItems,YaoApp.getUserInfo().getUser_checked()};
                    result=yaoHttpClient.doGet(dele,deles,URL);
                    msg.what=DELE_CART_INFO;
                    break;
            }
            // The raw response string travels in msg.obj; arg1/arg2 are set only for edits.
            msg.obj=result;
            handler.sendMessage(msg);
            Log.i("------>>>",result);
        }
    }
    /*
    * 购物车操作结果handler
    * */
    public class ShoppingCartHandler extends Handler{
        JsonUtil jsonUtil=new JsonUtil();

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //防止用户重复快速加减点击购物车
            bt1.setClickable(true);
            bt1.setBackgroundResource(R.color.red);
            canPose=true;
            if(dialog.isShowing())
                dialog.dismiss();
            String result=(String) msg.obj;
            // Any response other than this fixed marker string is parsed as JSON; the marker leads
            // to the network-failure branch below.
            if(!result.equals("{DC*vxEDA}_^")){
                String[] flag=jsonUtil.Judge(result);
                Log.i("--->>--",result);
                // From the way Judge's result is read here, flag[0] is "true" on success, flag[1]
                // is the message shown on failure and flag[2] carries the data payload.
                if(flag[0].equals("true")){
                    switch (msg.what){
                        case GET_CART_INFO:
                            bottomBar.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);
                            ArrayList<ShoppingCartInfo> newList=jsonUtil.getShoppingCartInfo(flag[2]);
                            // An empty cart shows the "none" view and hides the bottom bar; list
                            // is only replaced when the server returns at least one item.
                            if(newList.size()==0){
                                none.setVisibility(View.VISIBLE);
                                bottomBar.setVisibility(View.GONE);
                            }else {
                                none.setVisibility(View.GONE);
                                bottomBar.setVisibility(View.VISIBLE);
                                list.clear();
                                list.addAll(jsonUtil.getShoppingCartInfo(flag[2]));
                                adapter.notifyDataSetChanged();
                            }
                            // Editing is enabled only when there is cart content, matching the
                            // setClickable(false) done in initview and onActivityResult.
                            if(bottomBar.getVisibility()==View.VISIBLE)
                                edit.setClickable(true);
                            break;
                        case EDIT_CART_INFO:
                            // arg1 is the row and arg2 the direction (0 minus, 1 plus), copied
                            // from the thread so the same change is applied locally that was sent
                            // to the server.
                            int what=msg.arg2;
                            int position=msg.arg1;
                            if(what==0){
                                list.get(position).setQuantity((Integer.parseInt(list.get(position).getQuantity())-1)+"");
                            }else {
                                list.get(position).setQuantity((Integer.parseInt(list.get(position).getQuantity())+1)+"");
                            }
                            adapter.notifyDataSetChanged();
                            changeSum();
                            break;
                        case DELE_CART_INFO:
                            // Removing inside the inner loop shifts the next item into index j,
                            // which is then skipped; repeating the pass size-many times catches
                            // those. Example: [A selected, B selected, C]: pass one removes A and
                            // skips B, pass two removes B.
                            int k=list.size();
                            if(k!=0){
                                for(int i=0;i<k;i++){
                                    for(int j=0;j<list.size();j++){
                                        if(list.get(j).getIsSelect())
                                            list.remove(j);
                                    }
                                }
                            }
                            if(list.size()==0){
                                none.setVisibility(View.VISIBLE);
                                bottomBar.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                            // Cleared only here on success, so a failed delete keeps the id string
                            // until the next bt2 click rebuilds it.
                            deleItems="";
                            break;
                    }
                }else{
                    Toast.makeText(ShoppingCart.this,flag[1],Toast.LENGTH_LONG).show();
                }
            }else{
                // Only a failed initial fetch swaps the spinner for the reload button; failed
                // edits and deletes just show the toast.
                if(msg.what==GET_CART_INFO){
                    progressBar.setVisibility(View.GONE);
                    reload.setVisibility(View.VISIBLE);
                }
                Toast.makeText(ShoppingCart.this,"网络连接失败，请重试",Toast.LENGTH_LONG).show();
            }
        }
    }

    void initview(){
        listView= (ListView) findViewById(R.id.listview);
        all1= (TextView) findViewById(R.id.all1);
        all2= (TextView) findViewById(R.id.all2);
        sum1= (TextView) findViewById(R.id.sum1);
        bt1= (Button) findViewById(R.id.bt1);
        bt2= (TextView) findViewById(R.id.bt2);
        edit= (TextView) findViewById(R.id.edit);
        back= (ImageView) findViewById(R.id.back);
        bottomBar1= (LinearLayout) findViewById(R.id.bottom_bar1);
        bottomBar2= (LinearLayout) findViewById(R.id.bottom_bar2);
        bottomBar= (RelativeLayout) findViewById(R.id.bottom_bar);
        none= (LinearLayout) findViewById(R.id.none);
        loading= (RelativeLayout) findViewById(R.id.loading);
        reload= (Button) findViewById(R.id.reload);
        progressBar= (ProgressBar) findViewById(R.id.load);
        bt3= (TextView) findViewById(R.id.bt3);

        reload.setOnClickListener(this);
        edit.setOnClickListener(this);
        all1.setOnClickListener(this);
        all2.setOnClickListener(this);
        bt2.setOnClickListener(this);
        bt1.setOnClickListener(this);
        bt3.setOnClickListener(this);
        back.setOnClickListener(this);

        // All four check icons get the bounds of the first drawable, so selected and unselected
        // states draw at the same size.
        drawable=getResources().getDrawable(R.mipmap.circle_white);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        drawable2=getResources().getDrawable(R.mipmap.select_white);
        drawable2.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        drawable3=getResources().getDrawable(R.mipmap.assess_circle);
        drawable3.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        drawable4=getResources().getDrawable(R.mipmap.select);
        drawable4.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        MessageDialog messageDialog=new MessageDialog(this);
        messageDialog.setMessage("正在执行操作...");
        dialog=messageDialog.oncreate();
        // The progress dialog is not closed by outside touches; the handler dismisses it when the
        // response arrives.
        dialog.setCanceledOnTouchOutside(false);

        edit.setClickable(false);//购物车有数据，才能点击编辑按钮
        list=new ArrayList<>();
        // list is still empty here, so judge() sets isAll to false and the unchecked icon is
        // chosen.
        judge();
        if(isAll)
            all1.setCompoundDrawables(drawable2, null, null, null);
        else
            all1.setCompoundDrawables(drawable,null,null,null);
        adapter=new ShoppingCartAdapter(this,list,this);
        listView.setAdapter(adapter);

        // With an empty list this shows ¥0.00 and also makes money non-null before checkout can
        // read it.
        changeSum();
    }

    //加的实现
    @Override
    public void add(View view, int position) {
        // Quantity buttons work only in checkout mode and only while no other edit is pending.
        if(bottomBar1.getVisibility()==View.VISIBLE){
            if(canPose){
                dialog.show();
                new ShoppingCartThread(EDIT_CART_INFO,position,1).start();
                canPose=false;//防止重复快速点击加减
                bt1.setBackgroundResource(R.color.grey1);
                bt1.setClickable(false);
            }
        }
    }

    //减的实现
    @Override
    public void reduce(View vie, int position) {
        if(bottomBar1.getVisibility()==View.VISIBLE){
            if(canPose){
                // Decrease is ignored at quantity 1, so a quantity never drops below 1 through
                // this path.
                if(Integer.parseInt(list.get(position).getQuantity())>1){
                    dialog.show();
                    new ShoppingCartThread(EDIT_CART_INFO,position,0).start();
                    canPose=false;//防止重复快速点击加减
                    bt1.setClickable(false);
                    bt1.setBackgroundResource(R.color.grey1);
                }
            }
        }
    }
    //列表项内所有checkbox点击时
    @Override
    public void select(View vie, int position) {
        // Flips the row's selection, then redraws, re-totals (checkout mode only) and refreshes
        // the matching select-all icon for whichever bar is showing.
        list.get(position).setIsSelect(!list.get(position).getIsSelect());
        adapter.notifyDataSetChanged();
        if(bottomBar1.getVisibility()==View.VISIBLE)
            changeSum();
        judge();
        if(isAll){
            Log.i("select","11111");
            if(bottomBar1.getVisibility()==View.VISIBLE){
                all1.setCompoundDrawables(drawable2, null, null, null);
            }else  if(bottomBar2.getVisibility()==View.VISIBLE){
                all2.setCompoundDrawables(drawable4,null,null,null);
            }
        } else {
            if(bottomBar1.getVisibility()==View.VISIBLE){
                all1.setCompoundDrawables(drawable,null,null,null);
            }else  if(bottomBar2.getVisibility()==View.VISIBLE){
                all2.setCompoundDrawables(drawable3,null,null,null);
            }
        }
    }

    //onClick事件
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back://退出
                finish();
                break;
            case R.id.reload://重新连接
                reload.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Same token check as onCreate; if it fails, the spinner stays visible and no
                // request is made.
                if(!YaoApp.getUserInfo().getUser_checked().equals("_A{A*BB][123}")){
                    //获取购物车信息
                    new ShoppingCartThread(GET_CART_INFO,0,0).start();
                }
                break;
            case R.id.bt1:
                Intent intent=new Intent(this,SureOrder.class);
                //判断是否有商品选择
                ArrayList<ShoppingCartInfo> newList=new ArrayList<>();
                for(int i=0;i<list.size();i++){
                    if(list.get(i).getIsSelect()){
                        newList.add(list.get(i));
                    }
                }
                // Checkout is refused when nothing is selected or while a quantity edit is still
                // pending, since quantities may be about to change.
                if(newList.size()==0||!canPose){
                    Toast.makeText(this,"请选择药品",Toast.LENGTH_LONG).show();
                }else{
                    // money is the total from the last changeSum call, passed as a string
                    // alongside the selected items.
                    intent.putExtra("money",money.toString());
                    intent.putExtra("list",newList);
                    Log.i("money",money.toString());
                    // Request code 1; onActivityResult reloads the cart whatever code or result
                    // comes back.
                    startActivityForResult(intent,1);
                }
                break;
            case R.id.edit:
                // Entering edit mode selects every item and shows the filled delete-bar icon;
                // leaving it also selects every item and recomputes the total, since select()
                // skips totals while in edit mode.
                if(toEdit==false){
                    edit.setText("完成");
                    toEdit=true;
                    bottomBar1.setVisibility(View.GONE);
                    bottomBar2.setVisibility(View.VISIBLE);
                    for(int i=0;i<list.size();i++)
                        list.get(i).setIsSelect(true);
                    judge();
                    all2.setCompoundDrawables(drawable4, null, null, null);
                    adapter.notifyDataSetChanged();
                }else {
                    edit.setText("编辑");
                    toEdit=false;
                    bottomBar2.setVisibility(View.GONE);
                    bottomBar1.setVisibility(View.VISIBLE);
                    for(int i=0;i<list.size();i++)
                        list.get(i).setIsSelect(true);
                    judge();
                    changeSum();
                    all1.setCompoundDrawables(drawable2, null, null, null);
                    adapter.notifyDataSetChanged();
                }
                break;
            // Toggles every item to the opposite of isAll and re-totals; the icon and flag change
            // together so they stay in step.
            case R.id.all1:
                if(isAll){
                    all1.setCompoundDrawables(drawable,null,null,null);
                    isAll=false;
                    for(int i=0;i<list.size();i++)
                        list.get(i).setIsSelect(false);
                    changeSum();
                    adapter.notifyDataSetChanged();
                }else{
                    all1.setCompoundDrawables(drawable2,null,null,null);
                    isAll=true;
                    for(int i=0;i<list.size();i++)
                        list.get(i).setIsSelect(true);
                    changeSum();
                    adapter.notifyDataSetChanged();
                }
                break;
            // Same toggle for the edit-mode bar; no total is computed here because the total is
            // recomputed on leaving edit mode.
            case R.id.all2:
                if(isAll){
                    all2.setCompoundDrawables(drawable3,null,null,null);
                    isAll=false;
                    for(int i=0;i<list.size();i++)
                        list.get(i).setIsSelect(false);
                    adapter.notifyDataSetChanged();
                }else{
                    all2.setCompoundDrawables(drawable4,null,null,null);
                    isAll=true;
                    for(int i=0;i<list.size();i++)
                        list.get(i).setIsSelect(true);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.bt2:
                deleItems="";
                // With an empty list nothing is sent and no message is shown; with items but none
                // selected, a toast asks for a selection.
                if(list.size()!=0){
                    for(int i=0;i<list.size();i++){
                        Log.i("------>>>ft",list.get(i).getIsSelect()+"");
                        Log.i("------>>>aa",""+list.get(i).getRec_id());
                        if(list.get(i).getIsSelect()){
                            Log.i("------>>>bb",list.get(i).getRec_id()+"");
                            if(deleItems.equals(""))
                                deleItems+=list.get(i).getRec_id();
                            else
                                deleItems+=","+list.get(i).getRec_id();
                        }
                    }
                    if(deleItems.equals("")){
                        Toast.makeText(this,"请选择药品!",Toast.LENGTH_LONG).show();
                    }else {
                        dialog.show();
                        new ShoppingCartThread(DELE_CART_INFO,0,0).start();
                    }
                }
                break;
            case R.id.bt3://返回首页
                Intent intent2=new Intent(this,MainActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                break;
        }
    }

    //计算合计
    public void changeSum(){
        // Sums price × quantity over selected items as exact decimals. Example: price "12.50" ×
        // quantity "2" = 25.00, plus "3.5" × "2" = 7.0, gives ¥32.00.
        String m="0.00";
        money=new BigDecimal(m);
        for(int i=0;i<list.size();i++){
            if(list.get(i).getIsSelect()){
                BigDecimal price=new BigDecimal(list.get(i).getPrice());
                BigDecimal num=new BigDecimal(list.get(i).getQuantity());
                money=money.add(price.multiply(num));
            }
        }
        sum1.setText("¥"+money);
    }
    //判断是否全部被选择
    public void judge(){
        // Starts from the first item's state and stops at the first unselected item; an empty list
        // counts as not all selected.
        if(list.size()!=0){
            isAll=list.get(0).getIsSelect();
            for(int i=0;i<list.size();i++){
                isAll=isAll&list.get(i).getIsSelect();
                if(!isAll)
                    return;
            }
        } else
            isAll=false;
    }
    //从填写订单页面返回后重新获取购物车信息
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resets the screen to its loading state and empties the cart before refetching, so stale
        // selections and totals are not shown while the request runs.
        loading.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        reload.setVisibility(View.GONE);

        deleItems = "";
        edit.setClickable(false);
        list.clear();
        changeSum();
        judge();
        if (isAll)
            all1.setCompoundDrawables(drawable2, null, null, null);
        else
            all1.setCompoundDrawables(drawable, null, null, null);
        //获取购物车信息
        new ShoppingCartThread(GET_CART_INFO, 0, 0).start();
    }
}
