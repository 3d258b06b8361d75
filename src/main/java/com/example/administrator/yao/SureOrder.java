/*
 * Shows an order-confirmation screen and submits the order. The launching Intent supplies the
 * total ("money") and the cart list; the goods IDs are joined into one comma-separated string for
 * the submit request. Each network call runs on a SureOrderThread, which posts the raw reply to
 * SureOrderHandler on the main thread with Message.what set to GET_ADDRESS or SUBMIT; the handler
 * parses it with JsonUtil and updates the views. The default address is fetched at start-up and
 * can be replaced through AddressManagement via onActivityResult. Submitting needs addId, and
 * isSubmit together with a disabled bt1 blocks repeat submits until a reply arrives.
 */
package com.example.administrator.yao;

import adapter.GoodSSListAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import contorl.MessageDialog;
import contorl.MyListView;

import info.AddressInfo;
import info.ShoppingCartInfo;

import java.util.ArrayList;

import net.YaoHttpClient;

import util.JsonUtil;

import lanlavik.YaoApp;

public class SureOrder extends Activity implements OnClickListener{
	/**
	 * GET_ADDRESS serves three roles: the thread type, Message.what and the startActivityForResult
	 * request code.
	 */
	private static final int GET_ADDRESS=1;
	private static final int SUBMIT=0;
	private TextView sum,name,num,area,address,payment,bt1,sum2,payment2;
	private EditText postscript;
	private MyListView listView; 
	private GoodSSListAdapter adapter;
	private ImageView back;
	private RelativeLayout loading,goToAddress,bottomBar;
	private Button reload;
	private ProgressBar progressBar;
	private ArrayList<ShoppingCartInfo> list=new ArrayList<ShoppingCartInfo>();
	/**
	 * The Handler is created with the activity, on the main thread, so handleMessage runs there
	 * and may touch the views.
	 */
	private SureOrderHandler handler=new SureOrderHandler();
	private YaoHttpClient yaoHttpClient=new YaoHttpClient();
	private Dialog dialog;
	/**
	 * info and addId are filled either by the default-address reply or by the address picked in
	 * AddressManagement; while addId is null, submitting only shows a toast.
	 */
	private AddressInfo info=null;
	private String addId=null;
	private String goodsStr=null;
	private Boolean isSubmit=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suer_order);
		initview();
	}

	
	void initview()
	{
		sum=(TextView) findViewById(R.id.sum);
		name=(TextView) findViewById(R.id.name);
		num=(TextView) findViewById(R.id.num);
		area=(TextView) findViewById(R.id.area);
		payment=(TextView) findViewById(R.id.payment);
		payment2=(TextView) findViewById(R.id.payment2);
		address=(TextView) findViewById(R.id.detailed_address);
		listView=(MyListView) findViewById(R.id.listview);
		goToAddress=(RelativeLayout) findViewById(R.id.rl1);
		back=(ImageView) findViewById(R.id.back);
		bt1=(TextView) findViewById(R.id.bt1);
		
		postscript=(EditText) findViewById(R.id.postscript);
		
		loading=(RelativeLayout) findViewById(R.id.loading);
		reload=(Button) findViewById(R.id.reload);
		progressBar=(ProgressBar) findViewById(R.id.load);
		bottomBar=(RelativeLayout) findViewById(R.id.bottom_bar);
		bt1.setOnClickListener(this);
		back.setOnClickListener(this);
		reload.setOnClickListener(this);
		goToAddress.setOnClickListener(this);
		
		
		// The "money" extra is shown as given, prefixed with the yuan sign; if it is absent the
		// views read "¥ null".
		sum.setText("¥ "+this.getIntent().getStringExtra("money"));
		payment.setText("¥ "+this.getIntent().getStringExtra("money"));
		payment2.setText("¥ "+this.getIntent().getStringExtra("money"));
		// The "list" extra must be present, because the loop calls size() on it. Goods IDs 12, 7
		// and 30 become "12,7,30", and an empty list leaves goodsStr null.
		list=(ArrayList<ShoppingCartInfo>) this.getIntent().getSerializableExtra("list");
		for(int i=0;i<list.size();i++)
		{
				if(goodsStr==null)
				{
					goodsStr=list.get(i).getGoods_id();
				}
				else
				{
					goodsStr+=","+list.get(i).getGoods_id();
				}
		}
		
		adapter=new GoodSSListAdapter(this, list);
		listView.setAdapter(adapter);
		
		//初始化dialog
		MessageDialog messageDialog=new MessageDialog(this);
		messageDialog.setMessage("正在提交订单...");
		dialog=messageDialog.oncreate();
		dialog.setCanceledOnTouchOutside(false);
		
		// The address section and bottom bar stay hidden until the handler gets a successful
		// address reply.
		new SureOrderThread(GET_ADDRESS).start();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.reload:
			reload.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			new SureOrderThread(GET_ADDRESS).start();
			break;
		case R.id.rl1:
			Intent intent=new Intent(SureOrder.this,AddressManagement.class);
			// The picked address comes back in onActivityResult under request code GET_ADDRESS.
			intent.putExtra("flag", 1);
			startActivityForResult(intent, GET_ADDRESS);
			break;
		case R.id.bt1:
			// This check and the unclickable bt1 stop a second submit while one is outstanding;
			// the handler clears both on every reply.
			if(isSubmit==false)
			{
				if(addId==null)
				{
					Toast.makeText(this, "您还未设置地址，点击地址栏进行设置！", Toast.LENGTH_LONG).show();
				}
				else
				{
					dialog.show();
					isSubmit=true;
					bt1.setBackgroundResource(R.color.grey1);
					bt1.setClickable(false);
					new SureOrderThread(SUBMIT).start();
				}
			}
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Each instance makes one POST chosen by type and hands the raw reply string to the handler;
	 * any other type sends a message with a null result.
	 */
	public class SureOrderThread extends Thread{
		private int type;
		private Boolean flag;
		public SureOrderThread(int type)
		{
			this.type=type;
		}
		
		public void setFlag()
		{
			
		}
		
		@Override
		public void run() {
			super.run();
			String result=null;
			String url=null;
			String[] keys = null;
			String[] data = null;
			// Message.obtain takes a Message from the shared pool rather than allocating a new
			// one.
			Message msg=Message.obtain();
			switch (type) {
			case SUBMIT:
				
				url="https://shop.example/buy.php?app=order&act=add";
				 keys =new String[]{"goods_id_str","payment_id","shipping_id","addr_id","postscript","user_checked"};
		    	 // The body carries the joined goods IDs, fixed payment and shipping ids, the
		    	 // chosen address, the postscript text and the user_checked value from YaoApp.
		    	 data =new String[]{goodsStr,"3","3",addId,postscript.getText().toString(),YaoApp.getUserInfo().getUser_checked()};
		    	 result=yaoHttpClient.doPost(keys, data,url);
				msg.what=SUBMIT;
				break;
			case GET_ADDRESS:
				url="https://shop.example/buy.php?app=address&act=get_default_addr";
				 keys =new String[]{"user_checked"};
		    	 data =new String[]{YaoApp.getUserInfo().getUser_checked()};
		    	 result=yaoHttpClient.doPost(keys, data,url);
				msg.what=GET_ADDRESS;
				break;
				
			default:
				break;
			}
			
			msg.obj=result;
			handler.sendMessage(msg);	
			Log.i("------>>>", result);
		}
		
	}
	
	
	public class SureOrderHandler extends Handler{
		 JsonUtil jsonUtil=new JsonUtil();
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result=(String) msg.obj;
			// The submit state is reset for every reply, including address replies, so bt1 turns
			// green and clickable again after either request.
			if(dialog.isShowing())
			{
				dialog.dismiss();
			}
			bt1.setBackgroundResource(R.color.green);
			bt1.setClickable(true);
			isSubmit=false;
			// The fixed marker string is handled as a lost connection; any other reply is parsed.
			if(!result.equals("{DC*vxEDA}_^"))
			{
				// As used below, flag[0] is "true" on success, flag[1] is the message shown on
				// failure and flag[2] is the payload passed on for parsing.
				String[] flag=jsonUtil.Judge(result);
				Log.i("--->>--", result);
				if(flag[0].equals("true"))
				{
					switch (msg.what) {
					
					case SUBMIT:
						// The order id and the current address go to OrderSuccess, and finish()
						// then drops this screen from the back stack.
						String orderId=jsonUtil.getOrderId(flag[2]);
						Intent intent=new Intent(SureOrder.this,OrderSuccess.class);
						intent.putExtra("info", info);
						intent.putExtra("order_id", orderId);
						startActivity(intent);
						Toast.makeText(getApplication(), "订单提交成功！", Toast.LENGTH_LONG).show();
						finish();
						break;
						
					case GET_ADDRESS:
						info=jsonUtil.getAddressInfo(flag[2]);
						bottomBar.setVisibility(View.VISIBLE);
						goToAddress.setVisibility(View.VISIBLE);
						loading.setVisibility(View.GONE);
						// A null address leaves addId unchanged, so submit stays blocked until one
						// is picked.
						if(info==null)
						{
							Toast.makeText(SureOrder.this, "您还未设置地址，点击地址栏进行设置！", Toast.LENGTH_LONG).show();
						}
						else
						{
							name.setText(info.getConsignee());
							num.setText(info.getPhone_mob());
							area.setText(info.getComm_name());
							address.setText(info.getAddress());
							addId=info.getAddr_id();	
						}
						break;

					default:
						break;
					}
				}
				else
				{
					// Only a failed address fetch swaps the spinner for the reload button; a
					// failed submit shows the message, and bt1 is already re-enabled.
					if(msg.what==GET_ADDRESS)
					{
						progressBar.setVisibility(View.GONE);
						reload.setVisibility(View.VISIBLE);
					}
					Toast.makeText(SureOrder.this, flag[1], Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				if(msg.what==GET_ADDRESS)
				{
					progressBar.setVisibility(View.GONE);
					reload.setVisibility(View.VISIBLE);
				}
				Toast.makeText(SureOrder.this, "无网路连接，请重试！", Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case GET_ADDRESS:
            // The picked AddressInfo arrives under the extra "list" and replaces the default
            // address; a cancelled pick keeps the current one.
            if (resultCode == Activity.RESULT_OK) {
            	info=(AddressInfo) data.getSerializableExtra("list");
            	name.setText(info.getConsignee());
				num.setText(info.getPhone_mob());
				area.setText(info.getComm_name());
				address.setText(info.getAddress());
				addId=info.getAddr_id();
            }
            
            break;
        }

    }
	
}
