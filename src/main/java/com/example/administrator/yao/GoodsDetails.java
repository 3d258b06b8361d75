/*
 * Shows one product's details and user reviews, loaded for the goods_id passed in the starting
 * intent, and lets a logged-in user add the product to the cart. Each network request runs in its
 * own GoodsDetailsThread. The thread tags the raw response with a request type and posts it to the
 * GoodsDetailsHandler created in initview, which fills the views, the image banner, the review
 * list or the cart badge. initview must therefore run before any thread starts. Login is judged by
 * comparing the user's user_checked value with a fixed marker; when they match, cart and review
 * actions are refused with a toast.
 */
package com.example.administrator.yao;

import adapter.UserSaidAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import contorl.BadgeView;
import contorl.MessageDialog;
import contorl.ScrollViewExtend;

import info.GoodsDetailsInfo;
import info.SaidInfo;
import info.ShoppingCartSummaryInfo;

import java.util.ArrayList;

import net.YaoHttpClient;

import util.JsonUtil;

import viewpager_cycle.ADInfo;
import viewpager_cycle.ImageCycleView;

import lanlavik.YaoApp;

public class GoodsDetails  extends Activity implements ImageCycleView.ImageCycleViewListener,View.OnClickListener{

    private ImageView back,cart;
    private Button reload;
    private LinearLayout call,desc,said,add,bottomBar,assessButton;
    private TextView descText,saidText,name,medicineDose,price,description,component,indication,sepcText,usage,contraindication,note,interaction;
    private RelativeLayout goodsInfo,userAssess,loading;
    private ListView listView;
    private UserSaidAdapter adapter;
    private ArrayList<SaidInfo> list;
    private Dialog dialog;
    private ScrollViewExtend scrollViewExtend;
    private ProgressBar progressBar;
    private BadgeView badge;

    private YaoHttpClient yaoHttpClient;
    private GoodsDetailsHandler handler;
    private String goodsId;

    private ImageCycleView imageCycleView;
    private ArrayList<ADInfo> infos=new ArrayList<ADInfo>();
    private DisplayImageOptions options;
    private LinearLayout show;

    private int i=1;

    /**
     * These are the request types. Each one is passed to GoodsDetailsThread, copied into
     * Message.what, and switched on again in the handler.
     */
    private static final int GET_INFO=0;
    private static final int ADD_CART=1;
    private static final int GET_CART_INFO=2;
    private static final int GET_ADDRESS=3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_details);
        initview();
        new GoodsDetailsThread(GET_INFO).start();
        // A user_checked value equal to the fixed marker is treated as not logged in (the matching
        // branches in onClick show a login toast), so the cart count is fetched only for logged-in
        // users.
        if (!YaoApp.getUserInfo().getUser_checked().equals("_A{A*BB][123}")) {
            new GoodsDetailsThread(GET_CART_INFO).start();
        }
    }

    void initview(){
        back=(ImageView) findViewById(R.id.back);
        cart=(ImageView) findViewById(R.id.shopping_cart);
        call=(LinearLayout) findViewById(R.id.call);
        add=(LinearLayout) findViewById(R.id.add);
        descText=(TextView) findViewById(R.id.desc_text);
        saidText=(TextView) findViewById(R.id.said_text);
        desc=(LinearLayout) findViewById(R.id.desc);
        said=(LinearLayout) findViewById(R.id.said);
        userAssess=(RelativeLayout) findViewById(R.id.user_assess);
        goodsInfo=(RelativeLayout) findViewById(R.id.goods_info_content);
        listView=(ListView) findViewById(R.id.listview);
        show=(LinearLayout) findViewById(R.id.show);
        name=(TextView) findViewById(R.id.name);
        medicineDose=(TextView) findViewById(R.id.medicine_dose);
        price=(TextView) findViewById(R.id.price);
        description=(TextView) findViewById(R.id.description);
        component=(TextView) findViewById(R.id.component);
        indication=(TextView) findViewById(R.id.indication);
        sepcText=(TextView) findViewById(R.id.sepc_text);
        usage=(TextView) findViewById(R.id.usage);
        contraindication=(TextView) findViewById(R.id.contraindication);
        note=(TextView) findViewById(R.id.note);
        interaction=(TextView) findViewById(R.id.interaction);
        scrollViewExtend=(ScrollViewExtend) findViewById(R.id.scrollView);
        bottomBar=(LinearLayout) findViewById(R.id.bottom_bar);
        loading=(RelativeLayout) findViewById(R.id.loading);
        reload=(Button) findViewById(R.id.reload);
        progressBar=(ProgressBar) findViewById(R.id.load);
        assessButton=(LinearLayout) findViewById(R.id.user_assess_content);

        assessButton.setOnClickListener(this);
        reload.setOnClickListener(this);
        desc.setOnClickListener(this);
        said.setOnClickListener(this);
        back.setOnClickListener(this);
        add.setOnClickListener(this);
        call.setOnClickListener(this);
        cart.setOnClickListener(this);

        MessageDialog messageDialog=new MessageDialog(this);
        messageDialog.setMessage("正在提交...");
        // This dialog is shown while an item is being added to the cart, and the handler dismisses
        // it when any response arrives.
        dialog=messageDialog.oncreate();
        dialog.setCanceledOnTouchOutside(false);

        list=new ArrayList<SaidInfo>();
        adapter=new UserSaidAdapter(this,list);
        listView.setAdapter(adapter);
        listView.setFocusable(false);

        yaoHttpClient=new YaoHttpClient();
        // The handler is built here on the main thread, so handleMessage runs there and can update
        // views. It must exist before any GoodsDetailsThread sends to it.
        handler=new GoodsDetailsHandler();

        goodsId=getIntent().getStringExtra("goods_id");
        imageCycleView = new ImageCycleView(this,2,false);
        // The banner height is the width times 10/27; on a 1080 px screen that is 1080 * 10 / 27 =
        // 400 px.
        imageCycleView.setLayoutParams(new LinearLayout.LayoutParams(YaoApp.getMetric().widthPixels,YaoApp.getMetric().widthPixels*10/27));
        show.addView(imageCycleView);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.white)
                .showImageOnLoading(R.drawable.white)// 设置图片在加载时显示的默认图片
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The badge sits on the cart icon's top-right corner. The handler replaces its text with
        // the server quantity before it ever shows the badge.
        badge=new BadgeView(this,cart);
        badge.setText("1");
        badge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        badge.setTextColor(getResources().getColor(R.color.red));
        badge.setGravity(Gravity.CENTER);
        badge.setBackgroundColor(0xffffffff);
    }

    @Override
    public void displayImage(String imageURL, ImageView imageView) {
        // ImageCycleView calls this for each banner image; it loads the URL with the memory- and
        // disk-cached RGB_565 options built in initview.
        ImageLoader.getInstance().displayImage(imageURL, imageView, options);

    }


    @Override
    public void onImageClick(ADInfo info, int postion, View imageView) {
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.reload:
                // Swaps the retry button for the spinner and repeats the same startup requests as
                // onCreate.
                reload.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                new GoodsDetailsThread(GET_INFO).start();
                if (!YaoApp.getUserInfo().getUser_checked().equals("_A{A*BB][123}")) {
                    new GoodsDetailsThread(GET_CART_INFO).start();
                }
                break;
            case R.id.call:
                intent=new Intent(this,Doctor.class);
                startActivity(intent);
                break;
            case R.id.shopping_cart:
                if (!YaoApp.getUserInfo().getUser_checked().equals("_A{A*BB][123}")) {
                    intent = new Intent(this, ShoppingCart.class);
                    startActivityForResult(intent,1);
                }else{
                    Toast.makeText(this,"您还未登录，请登录后再进行操作哦！",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.desc:
                if (goodsInfo.getVisibility()!=View.VISIBLE) {
                    goodsInfo.setVisibility(View.VISIBLE);
                    desc.setBackgroundResource(R.drawable.fillet_button_grey_bg_left);
                    said.setBackgroundResource(R.drawable.fillet_button_while_bg_right);
                    descText.setTextColor(getResources().getColor(R.color.white));
                    saidText.setTextColor(getResources().getColor(R.color.black));
                    userAssess.setVisibility(View.GONE);
                }
                break;
            case R.id.said:
                if (userAssess.getVisibility()!=View.VISIBLE) {
                    desc.setBackgroundResource(R.drawable.fillet_button_white_bg_left);
                    said.setBackgroundResource(R.drawable.fillet_button_grey_bg_right);
                    descText.setTextColor(getResources().getColor(R.color.black));
                    saidText.setTextColor(getResources().getColor(R.color.white));
                    goodsInfo.setVisibility(View.GONE);
                    userAssess.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.user_assess_content:
                if (!YaoApp.getUserInfo().getUser_checked().equals("_A{A*BB][123}")) {
                    intent = new Intent(this, Said.class);
                    intent.putExtra("goods_id",goodsId);
                    startActivityForResult(intent,3);
                }else{
                    Toast.makeText(this,"您还未登录，请登录后再进行操作哦！",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.add:
                if (!YaoApp.getUserInfo().getUser_checked().equals("_A{A*BB][123}")) {
                    dialog.show();
                    // The add button stays unclickable until the handler gets the ADD_CART
                    // response, so taps during a pending request start no further additions.
                    add.setClickable(false);
                    new GoodsDetailsThread(ADD_CART).start();
                }else{
                    Toast.makeText(this,"您还未登录，请登录后再进行购物！",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("abcabcabc", "111");
        // Request code 3 is the review screen started from user_assess_content. A successful
        // return from it reloads the details, which include the review list. Any other return,
        // such as from the cart (request 1), refreshes the cart badge instead.
        if (requestCode==3&&resultCode==RESULT_OK){
            new GoodsDetailsThread(GET_INFO).start();
            Log.i("abcabcabc", "222");
        }else{
            new GoodsDetailsThread(GET_CART_INFO).start();
        }
    }

    public class GoodsDetailsThread extends Thread{

        private int type;

        public GoodsDetailsThread(int type){
            this.type=type;
        }

        @Override
        public void run() {
            super.run();
            String result=null;
            String[] key,data;
            String url;
            Message msg= Message.obtain();

            // key and data are parallel arrays of parameter names and values for YaoHttpClient.
            // The ADD_CART request always asks for quantity 1.
            switch (type){
                case GET_INFO:
                    url="http://shop.example/buy.php?app=goods&act=goods_details";
                    key=new String[]{"goods_id"};
                    data=new String[]{goodsId};
                    result=yaoHttpClient.doGet(key,data,url);
                    msg.what=GET_INFO;
                    break;
                case ADD_CART:
                    url="https://shop.example/buy.php?app=cart&act=add";
                    key=new String[]{"goods_id","quantity","user_checked"};
                    data=new String[]{goodsId,"1",YaoApp.getUserInfo().getUser_checked()};
                    result=yaoHttpClient.doGet(key,data,url);
                    msg.what=ADD_CART;
                    break;
                case GET_CART_INFO:
                    url="https://shop.example/buy.php?app=cart&act=get_cart_sub";
                    key=new String[]{"user_checked"};
                    data=new String[]{YaoApp.getUserInfo().getUser_checked()};
                    result=yaoHttpClient.doGet(key,data,url);
                    msg.what=GET_CART_INFO;
                    break;
                case GET_ADDRESS:
                    url="https://shop.example/buy.php?app=address&act=get_default_addr";
                    key=new String[]{"user_checked"};
                    data=new String[]{YaoApp.getUserInfo().getUser_checked()};
                    // Unlike the other three requests, this one is sent with doPost.
                    result=yaoHttpClient.doPost(key,data,url);
                    msg.what=GET_ADDRESS;
                    break;
            }
            Log.i("goodssssss",result);
            msg.obj=result;
            // Whatever the request, the raw response string goes to the handler with what set to
            // the request type, so all parsing and view updates happen on the main thread.
            handler.sendMessage(msg);
        }
    }

    public class GoodsDetailsHandler extends Handler{

        JsonUtil jsonUtil=new JsonUtil();

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result=(String) msg.obj;
            // The dialog and the add button are reset before the result is checked, so failures
            // release them too.
            if (dialog.isShowing()){
                dialog.dismiss();
            }
            if (msg.what==ADD_CART){
                add.setClickable(true);
            }
            // The handler treats this fixed marker result as a connection failure. Any other
            // result is parsed by Judge, whose array holds a success flag in element 0, a message
            // in element 1 and the payload in element 2.
            if (!result.equals("{DC*vxEDA}_^")){
                String[] flag=jsonUtil.Judge(result);
                if (flag[0].equals("true")){
                    switch (msg.what){
                        case GET_INFO:
                            // A successful load reveals the scrolling content and the bottom bar
                            // and hides the loading overlay.
                            scrollViewExtend.setVisibility(View.VISIBLE);
                            bottomBar.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);
                            // flag[2] holds the product payload, parsed into GoodsDetailsInfo. The
                            // dose appears twice: with a prefix in the header and plain in the
                            // spec section.
                            GoodsDetailsInfo details=jsonUtil.getGoodsDetails(flag[2]);
                            name.setText(details.getGoods_name());
                            medicineDose.setText("规格:"+details.getMedicine_dose());
                            price.setText("¥"+details.getPrice());
                            description.setText(details.getDescription());
                            component.setText(details.getComponent());
                            contraindication.setText(details.getContraindication());
                            indication.setText(details.getIndication());
                            sepcText.setText(details.getMedicine_dose());
                            usage.setText(details.getUsage_dosage());
                            note.setText(details.getAnnouncements());
                            interaction.setText(details.getDrug_interaction());
                            // Banner entries and review items are rebuilt from scratch on every
                            // GET_INFO, so a reload after posting a review replaces entries rather
                            // than appending them. The banner is set only when there is at least
                            // one image.
                            infos.clear();
                            for (int i=0;i<details.getImgs().size();i++){
                                ADInfo adInfo=new ADInfo();
                                adInfo.setLogo(details.getImgs().get(i));
                                infos.add(adInfo);
                            }
                            if (infos.size()!=0){
                                imageCycleView.setImageResources(infos,GoodsDetails.this);
                            }
                            ArrayList<SaidInfo> newList=details.getSaid();
                            list.clear();
                            // The adapter holds this same list object, so its contents are
                            // replaced in place and then announced with notifyDataSetChanged.
                            list.addAll(newList);
                            adapter.notifyDataSetChanged();
                            break;
                        case ADD_CART:
                            ShoppingCartSummaryInfo shoppingCartSummaryInfo=jsonUtil.getShoppingCartSummaryInfo(flag[2]);
                            badge.setText(shoppingCartSummaryInfo.getQuantity());
                            // After an add, the badge shows the returned cart quantity and is made
                            // visible if it is hidden.
                            if (!badge.isShown()){
                                badge.show();
                            }
                            break;
                        case GET_CART_INFO:
                            ShoppingCartSummaryInfo summaryInfo=jsonUtil.getShoppingCartSummaryInfo(flag[2]);
                            badge.setText(summaryInfo.getQuantity());
                            badge.show();
                            break;
                    }
                }else{
                    // Failures reported by the server show the returned message. A failed
                    // GET_CART_INFO is ignored and leaves the badge as it was.
                    switch (msg.what){
                        case GET_INFO:
                            progressBar.setVisibility(View.GONE);
                            reload.setVisibility(View.VISIBLE);
                            Toast.makeText(GoodsDetails.this,flag[1],Toast.LENGTH_LONG).show();
                            break;
                        case ADD_CART:
                            Toast.makeText(GoodsDetails.this,flag[1],Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }else{
                // Connection failures for the cart-count request stay silent, while a failed
                // details load also brings back the retry button.
                if (msg.what!=GET_CART_INFO) {
                    Toast.makeText(GoodsDetails.this,"网络连接失败，请重试", Toast.LENGTH_LONG).show();
                }
                if (msg.what==GET_INFO){
                    progressBar.setVisibility(View.GONE);
                    reload.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
