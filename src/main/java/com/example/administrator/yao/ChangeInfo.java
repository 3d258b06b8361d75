/*
 * Lets the signed-in user change their portrait, gender, birthday and nickname, and log out. Each
 * edit opens a picker (popup window, date picker, edit dialog, camera or gallery) and stores the
 * chosen value in a field. It then shows the progress dialog and starts a ChangeInfoThread, which
 * sends the change to the member-edit endpoint off the main thread. The thread passes the raw
 * response to ChangeInfoHandler, which dismisses the dialog and parses the reply with JsonUtil. On
 * success the handler writes the new value to the shared user preferences and to the screen. The
 * portrait path also shares logoBitmap and a tmp.png file in the logo folder between the picker
 * result, the upload thread and the handler.
 */
package com.example.administrator.yao;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import contorl.CircleImageView;
import contorl.Editdialog;
import contorl.MessageDialog;
import contorl.SelectPicPopupWindow;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

import net.YaoHttpClient;

import util.FileOperation;
import util.FileOperation.BitmapOperation;
import util.JsonUtil;

import lanlavik.YaoApp;

/**
 * Both popup windows use this activity as their click listener, so onClick tells their buttons
 * apart by view id and then by button text.
 */
public class ChangeInfo extends FragmentActivity implements  OnClickListener, OnDateSetListener{
	private YaoHttpClient yaoHttpClient;
	private ChangeInfoHandler handler;
	private RelativeLayout logoButton, genderButton, birthdayButton, nickNameButton, exitButton;
	private TextView gender, birthday, nickName;
	private ImageView back;
	private CircleImageView logo;
	private String imagepath = null;
	/**
	 * Bitmap currently shown in the logo view. It is recycled before being replaced, and after a
	 * successful upload the handler writes it to disk.
	 */
	private Bitmap logoBitmap;
	/**
	 * Both are SelectPicPopupWindow, so their two buttons arrive in onClick with the same ids
	 * btn_photograph and btn_photo; only the label text tells camera and gallery apart from male
	 * and female.
	 */
	private SelectPicPopupWindow menuWindow, genderWindow;
	private DatePickerDialog datePickerDialog;
	/**
	 * genderText holds the code sent to the server, "1" or "2". birthDayText holds
	 * "year-month-day" as built in onDateSet.
	 */
	private String genderText, birthDayText;
	private String name;
	private Editdialog editdialog;
	private Dialog dialog;
	private FileOperation operation;
	private DisplayImageOptions options;
	/**
	 * Name of the camera photo, set before the camera starts and read back in onActivityResult for
	 * request code 2 to find the file.
	 */
	private String fileName;
	/**
	 * LOGO to NAME are the request types given to ChangeInfoThread and copied into msg.what, so
	 * the handler knows which field changed.
	 */
	public final static int LOGO = 0;
	public final static int BIRTHDAY = 1;
	public final static int GENDER = 2;
	public final static int NAME = 3;
	public final static int EXIT = 4;
	public static final String DATEPICKER_TAG = "datepicker";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		name = "";
		this.logoBitmap = null;
		yaoHttpClient = new YaoHttpClient();
		handler = new ChangeInfoHandler();
		setContentView(R.layout.change_info);
		initview();
		initData();
		initDialog();
	}
	void initview(){
		logoButton = (RelativeLayout)findViewById(R.id.logo_button);
		genderButton = (RelativeLayout)findViewById(R.id.gender_button);
		birthdayButton = (RelativeLayout)findViewById(R.id.birthday_button);
		nickNameButton = (RelativeLayout)findViewById(R.id.nick_name_button);
		exitButton = (RelativeLayout)findViewById(R.id.exit_button);
		gender = (TextView)findViewById(R.id.gender);
		birthday = (TextView)findViewById(R.id.birthday);
		nickName = (TextView)findViewById(R.id.nick_name);
		logo = (CircleImageView)findViewById(R.id.logo);
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		logoButton.setOnClickListener(this);
		genderButton.setOnClickListener(this);
		birthdayButton.setOnClickListener(this);
		nickNameButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		menuWindow = new SelectPicPopupWindow(this, this, "照相机","本地相册");
		genderWindow = new SelectPicPopupWindow(this, this, "男","女");
		Calendar calendar = Calendar.getInstance();
		// The picker opens on today's date. Calendar.MONTH is zero-based, the same as the month
		// onDateSet receives.
		datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
	}
	void initData(){
		// Gender codes "1", "2" and "0" map to male, female and secret. Any other value leaves the
		// gender text as the layout set it.
		switch (YaoApp.getUserInfo().getGender()) {
		case "1"://男
			gender.setText("男");
			break;
		case "2"://女
			gender.setText("女");
			break;
		case "0"://保密
			gender.setText("保密");
			break;
		}
		birthday.setText(YaoApp.getUserInfo().getBirthday());
		nickName.setText(YaoApp.getUserInfo().getNick_name());
		//设置头像
		operation = new FileOperation();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// When the stored portrait equals this fixed marker string, nothing is set on the logo
		// view at all.
		if(!YaoApp.getUserInfo().getPortrait().equals("_A{A*BB][123}")){
			Log.i("logo_check_me", "1111");
			logo.setImageResource(R.mipmap.logo_de);
			// An empty portrait or the text "null" leaves the default image in place and only
			// logs.
			if(!YaoApp.getUserInfo().getPortrait().equals("")
					&&!YaoApp.getUserInfo().getPortrait().equals("null")
					&&YaoApp.getUserInfo().getPortrait()!=null){
				// The check_logo preference picks the branch. Both branches try the cached file
				// first and download only when it is missing. When a download completes, this
				// branch stores 0 and the other stores 1.
				if (YaoApp.getSpUserInfo().getInt("check_logo", 0) == 0) {
					String portrait =YaoApp.getUserInfo().getPortrait();
					// The cache file name is the text after the last slash. For "a/b/p12.jpg",
					// lastIndexOf gives 3 and substring(4) gives "p12.jpg". With no slash, -1 + 1
					// = 0, so the whole string is used.
					int start =portrait.lastIndexOf("/");
					String pName =portrait.substring(start+1,portrait.length());
					if(logoBitmap!=null){
						logoBitmap.recycle();
					}
					logoBitmap=null;
					// Reads the cached portrait from external storage. A null result falls through
					// to the network download below.
					logoBitmap=operation.GetImage(Environment.getExternalStorageDirectory() + "/yaoxiaoer/logo/"+pName,false);
					if(logoBitmap!=null){
						Log.i("logo_check_me", "6666");
						logo.setImageBitmap(logoBitmap);
					}else{
						Log.i("logo_check_me", "3333");
						// ImageLoader shows the image with memory and disk caching. On completion
						// the bitmap is saved under the same file name, so the next visit loads it
						// from the file.
						ImageLoader.getInstance().displayImage(YaoApp.getUserInfo().getPortrait(), logo, options, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String s, View view) {
							}
							@Override
							public void onLoadingFailed(String s, View view, FailReason failReason) {
							}
							@Override
							public void onLoadingComplete(String s, View view, Bitmap bitmap) {
								Editor editor = YaoApp.getSpUserInfo().edit();
								editor.putInt("check_logo", 0);
								editor.commit();
								Log.i("logo_check_me", "444");
								String portrait =YaoApp.getUserInfo().getPortrait();
								int start =portrait.lastIndexOf("/");
								String pName =portrait.substring(start+1,portrait.length());
								operation.SaveImage(pName, bitmap, "/yaoxiaoer/logo/");
							}

							@Override
							public void onLoadingCancelled(String s, View view) {

							}
						});
					}
				}else{
					Log.i("logo_check_me", "5555");
					String portrait =YaoApp.getUserInfo().getPortrait();
					int start =portrait.lastIndexOf("/");
					String pName =portrait.substring(start+1,portrait.length());
					if(logoBitmap!=null){
						logoBitmap.recycle();
					}
					logoBitmap=null;
					logoBitmap=operation.GetImage(Environment.getExternalStorageDirectory() + "/yaoxiaoer/logo/"+pName,false);
					if(logoBitmap!=null){
						Log.i("logo_check_me", "6666");
						logo.setImageBitmap(logoBitmap);
					}else{
						Log.i("logo_check_me", "7777");
						ImageLoader.getInstance().displayImage(YaoApp.getUserInfo().getPortrait(), logo, options, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String s, View view) {
							}
							@Override
							public void onLoadingFailed(String s, View view, FailReason failReason) {
							}
							@Override
							public void onLoadingComplete(String s, View view, Bitmap bitmap) {
								Log.i("logo_check_me", "8888");
								Editor editor = YaoApp.getSpUserInfo().edit();
								editor.putInt("check_logo", 1);
								editor.commit();
								String portrait =YaoApp.getUserInfo().getPortrait();
								int start =portrait.lastIndexOf("/");
								String pName =portrait.substring(start+1,portrait.length());
								operation.SaveImage(pName, bitmap, "/yaoxiaoer/logo/");

							}

							@Override
							public void onLoadingCancelled(String s, View view) {

							}
						});
					}
				}
			}else{
				Log.i("logo_check_me", "2222");
			}
		}
	}
	/**
	 * The progress dialog cannot be closed by an outside touch. It stays up until
	 * ChangeInfoHandler dismisses it when the request returns.
	 */
	void initDialog(){
		MessageDialog messageDialog=new MessageDialog(this);
		messageDialog.setMessage("正在提交资料...");
		this.dialog = messageDialog.oncreate();
		this.dialog.setCanceledOnTouchOutside(false);

		editdialog = new Editdialog(ChangeInfo.this);
		editdialog.setTitle("请输入需更改的昵称");
		editdialog.setHint("昵称");
		editdialog.setButtonText("确定", "取消");
		editdialog.setButtonTextColor(getResources().getColor(R.color.green), getResources().getColor(R.color.text_black6));
		WindowManager.LayoutParams params = editdialog.getWindow().getAttributes();
		// The nickname dialog is two thirds of the screen width; for example 1080 * 6 / 9 = 720
		// pixels.
		params.width = YaoApp.getMetric().widthPixels * 6 / 9;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		editdialog.getWindow().setAttributes(params);
		final EditText editText = editdialog.getEditText();
		editdialog.setOnNegativeListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editdialog.dismiss();
			}
		});
		editdialog.setOnPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				name = editText.getText().toString();
				// An empty nickname only shows a toast and leaves the dialog open. The text is not
				// trimmed, so a name of only spaces is accepted.
				if(!name.equals("")){
					dialog.show();
					editdialog.dismiss();
					new ChangeInfoThread(NAME).start();
				}else{
					Toast.makeText(ChangeInfo.this, "昵称为空", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(1==requestCode&&resultCode==RESULT_OK)
		{
			ContentResolver resolver = getContentResolver();
			//照片的原始资源地址
			Uri originalUri = data.getData();
			try {
				//使用ContentProvider通过URI获取原始图片
				InputStream in = getContentResolver().openInputStream(originalUri);
				Bitmap bmp = BitmapFactory.decodeStream(in);
				in.close();
				BitmapOperation bitmapOperation=operation.new BitmapOperation();
				bmp=bitmapOperation.Adapttoscreen(bmp, 300, true, false);
				//得到照片的路径和名字----------------------------------------------------------------------
				String[] proj = {MediaStore.Images.Media.DATA,MediaStore.Images.Media.DISPLAY_NAME};
				// The queried path and display name are only logged and kept in imagepath. The
				// upload reads tmp.png, not this path.
				Cursor cursor = resolver.query(originalUri, proj, null, null, null);
				if (cursor!=null) {
					//将光标移至开头 ，这个很重要，不小心很容易引起越界
					cursor.moveToFirst();
					int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					int NAME_index =cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
					//					最后根据索引值获取图片名字
					String name =cursor.getString(NAME_index);
					String path = cursor.getString(column_index);
					cursor.close();
					imagepath = path;
					Log.i("aa", "图片的路径和名字–---------->"+path);
					Log.i("name", "图片的路径和名字–---------->"+name);
				}


				// tmp.png is overwritten on every change. ChangeInfoThread uploads exactly this
				// file, so the save must finish before the thread starts below.
				operation.SaveImage("tmp.png", bmp, "/yaoxiaoer/logo/");
				// The view is switched to the default image before recycling, so it never draws a
				// recycled bitmap.
				if(logoBitmap!=null){
					//防止内存泄露
					logo.setImageResource(R.mipmap.logo_de);
					logoBitmap.recycle();
					logoBitmap=null;
				}
				logoBitmap=bmp;
				dialog.show();
				new ChangeInfoThread(LOGO).start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if(2==requestCode&&resultCode==RESULT_OK)
		{
			//将保存在本地的图片取出并缩小后显示在界面上
			try {
				// This must build the same folder and fileName that onClick gave the camera as its
				// output file.
				imagepath=Environment.getExternalStorageDirectory()+"/yaoxiaoer/poto/"+fileName;
				Log.i("----->>>", imagepath);
				FileOperation op=new FileOperation();
				Bitmap bitmap=null;

				// The target size is two fifths of the screen width, but at least 300. A 600-pixel
				// screen gives 240, so 300 is used; a 1080-pixel screen gives 432.
				if(YaoApp.getMetric().widthPixels*2/5 < 300){
					bitmap=op.GetImage(imagepath,300, true,false);
				}
				else {
					bitmap=op.GetImage(imagepath,YaoApp.getMetric().widthPixels*2/5, true,false);
				}

				String newImagePath ="/yaoxiaoer/logo/";
				Log.i("----->>>", newImagePath);
				op.SaveImage("tmp.png", bitmap, newImagePath);
				//防止内存泄露
				if(logoBitmap!=null){
					logo.setImageResource(R.mipmap.logo_de);
					logoBitmap.recycle();
					logoBitmap=null;
				}

				logoBitmap=bitmap;
				dialog.show();
				new ChangeInfoThread(LOGO).start();

			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logo_button:
			//弹出照片弹框
			menuWindow.showAtLocation((View) findViewById(R.id.main), 
					Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.gender_button:
			genderWindow.showAtLocation((View) findViewById(R.id.main), 
					Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.birthday_button:
			datePickerDialog.setYearRange(1985, 2028);
			datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			break;	
		case R.id.nick_name_button:
			editdialog.show();
			break;
		case R.id.exit_button:
			// Logging out clears all shared user preferences, then brings up MainActivity with
			// CLEAR_TOP so the activities above it are dropped.
			Editor editor = YaoApp.getSpUserInfo().edit();
			editor.clear();
			editor.commit();
			Intent intent2 =new Intent(ChangeInfo.this,MainActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);
			finish();
			break;
		// btn_photograph is the first button in both popups. The label "照相机" (camera) means the
		// photo menu; any other label is "男" from the gender popup, which sends code "1".
		case R.id.btn_photograph:
			menuWindow.dismiss();
			TextView bt = (TextView)v;
			if(bt.getText().equals("照相机"))
			{
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))//判断是否有SD卡
				{
					try{
						File file=new File(Environment.getExternalStorageDirectory()+"/yaoxiaoer/poto/");
						if(!file.exists())//如果文件夹不存在则创建
							file.mkdirs();
						DateFormat dateFormat = new DateFormat();
						// hh is the 12-hour clock, so a photo at 14:05:09 ends in "_020509.png".
						fileName= (String) dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA));
						fileName+=".png";
						Intent takephotointent =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File f=new File(file,fileName);
						Uri u = Uri.fromFile(f);
						takephotointent.putExtra("orientation", 0);
						// EXTRA_OUTPUT makes the camera write the full image to this file. The
						// result intent's data is not read for request code 2.
						takephotointent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(takephotointent,2);
						menuWindow.dismiss();
					}catch(ActivityNotFoundException e){
						Toast.makeText(this, "没有找到储存目录", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG).show();
				}
			}else{
				genderText = "1";
				genderWindow.dismiss();
				dialog.show();
				new ChangeInfoThread(GENDER).start();
			}
			break;
		// btn_photo is the second button: "女" sends gender code "2"; otherwise it is the gallery
		// entry, which starts an image pick with request code 1.
		case R.id.btn_photo:
			menuWindow.dismiss();
			TextView bt1 = (TextView)v;
			if(bt1.getText().equals("女")){
				genderText = "2";
				genderWindow.dismiss();
				dialog.show();
				new ChangeInfoThread(GENDER).start();
			}else{
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, 1);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
		// The month is zero-based, so one is added, and there is no zero padding: 1990, 2, 5 gives
		// "1990-3-5". The reply is handled on the main thread only after this method returns, so
		// dismiss cannot run before the show below.
		birthDayText = ""+year+"-"+(month+1)+"-"+day;
		new ChangeInfoThread(BIRTHDAY).start();
		dialog.show();
	}
	/**
	 * Each instance sends one request, chosen by type. It reads name, genderText or birthDayText,
	 * which the main thread sets before calling start, so the thread sees those values.
	 */
	public class ChangeInfoThread extends Thread{
		private int type;
		public ChangeInfoThread(int type){
			this.type = type;
		}
		@Override
		public void run() {
			super.run();
			// Every edit goes to the same endpoint. The "field" parameter names which profile
			// value is being changed.
			String url = "https://api.pharmacy.example/buy.php?app=member&act=member_edit";
			String result = null;
			Message msg = Message.obtain();
			switch (type) {
			case LOGO:
				String[] kLogo = {"user_id","field","user_checked"};
				String[] vLogo = {YaoApp.getUserInfo().getUser_id(),"portrait",YaoApp.getUserInfo().getUser_checked()};
				// The key and value arrays are parallel. tmp.png is sent as a file part under the
				// form name "portrait".
				result = yaoHttpClient.uploadFile(url, vLogo, kLogo, new String[]{Environment.getExternalStorageDirectory()+"/yaoxiaoer/logo/tmp.png"}, new String[]{"portrait"});
				msg.what = LOGO;
				break;
			case BIRTHDAY:
				String[] k = {"user_id","field","user_checked","birthday"};
				String[] v = {YaoApp.getUserInfo().getUser_id(),"birthday",YaoApp.getUserInfo().getUser_checked(), birthDayText};
				result = yaoHttpClient.doPost(k, v, url);
				msg.what = BIRTHDAY;
				break;
			case GENDER:
				String[] kGender = {"user_id","field","user_checked","gender"};
				String[] vGender = {YaoApp.getUserInfo().getUser_id(),"gender",YaoApp.getUserInfo().getUser_checked(), genderText};
				result = yaoHttpClient.doPost(kGender, vGender, url);
				msg.what = GENDER;
				break;
			case NAME:
				String[] kName = {"user_id","field","user_checked","nick_name"};
				String[] vName = {YaoApp.getUserInfo().getUser_id(),"nick_name",YaoApp.getUserInfo().getUser_checked(), name};
				result = yaoHttpClient.doPost(kName, vName, url);
				msg.what = NAME;
				break;
			}
			// The raw response goes to the handler, with the request type in what.
			msg.obj = result;
			handler.sendMessage(msg);
			Log.i("testaaaaaa", result);
		}
	}
	/**
	 * Created in onCreate, so handleMessage runs on the main thread and may touch views and
	 * dialogs.
	 */
	public class ChangeInfoHandler extends Handler{
		private JsonUtil jsonUtil;
		public ChangeInfoHandler(){
			jsonUtil = new JsonUtil();
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialog.dismiss();
			String result = (String)msg.obj;
			// When the response equals this fixed marker string, the handler shows the network
			// error toast and does not parse it.
			if(!result.equals("{DC*vxEDA}_^")){
				// Judge returns an array: element 0 is "true" on success, element 1 is the message
				// shown in both cases, and element 2 is the payload that the LOGO case reads.
				String[] flag = jsonUtil.Judge(result);
				if(flag[0].equals("true")){
					Toast.makeText(ChangeInfo.this, flag[1], Toast.LENGTH_LONG).show();
					Editor editor = YaoApp.getSpUserInfo().edit();
					switch (msg.what) {
					case LOGO:
						// The new portrait address from the server is stored, and logoBitmap is
						// saved under its last path segment. The next initData then finds the
						// cached file instead of downloading. check_logo is reset to 0, and
						// RESULT_OK tells the calling activity the portrait changed.
						String portrait = jsonUtil.getPortrait(flag[2]);
						editor.putString("portrait", portrait);
						int start =portrait.lastIndexOf("/");
						String pName =portrait.substring(start+1,portrait.length());
						FileOperation operation=new FileOperation();
						operation.SaveImage(pName, logoBitmap, "/yaoxiaoer/logo/");
						editor.putInt("check_logo", 0);
						logo.setImageBitmap(logoBitmap);
						setResult(RESULT_OK);
						break;
					case BIRTHDAY:
						editor.putString("birthday", birthDayText);
						birthday.setText(birthDayText);
						break;
					case GENDER:
						editor.putString("gender", genderText);
						// Only "1" or "2" can be set on this page; anything other than "1" is
						// shown as female.
						if(genderText.equals("1")){
							gender.setText("男");
						}else{
							gender.setText("女");
						}
						break;
					case NAME:
						editor.putString("nick_name", name);
						nickName.setText(name);
						break;
					}
					// One commit covers whichever preference the case above wrote.
					editor.commit();
				}else {
					Toast.makeText(ChangeInfo.this, flag[1], Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(ChangeInfo.this, "网络错误，请重试", Toast.LENGTH_LONG).show();
			}
		}
	}
}
