/*
 * The "me" screen of the app. It inflates its layout once, then sends the portrait image and eight
 * table rows to one click handler, which opens other activities, shows a dial dialog or starts an
 * update check. The portrait is kept in step with the "check_logo" int in YaoApp's user
 * preferences. While it is 0, the image is downloaded with ImageLoader and saved under
 * /yaoxiaoer/logo/ on external storage, and the flag is set to 1. Once it is 1, the saved file is
 * decoded first, and the network is used only if that fails. setUserVisibleHint and
 * onActivityResult use logo, options and logoBitmap, which initview sets up and keeps.
 */
package fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.yao.About;
import com.example.administrator.yao.AddressManagement;
import com.example.administrator.yao.AreaOpened;
import com.example.administrator.yao.ChangeInfo;
import com.example.administrator.yao.LoginAndRegister;
import com.example.administrator.yao.MainActivity;
import com.example.administrator.yao.Order;
import com.example.administrator.yao.R;
import com.example.administrator.yao.ShoppingCart;
import com.example.administrator.yao.Suggest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.update.UmengUpdateAgent;

import contorl.SelectDialog;

import util.FileOperation;

import lanlavik.YaoApp;

public class MeFragment extends Fragment implements View.OnClickListener
{
    /**
     * The inflated tree is cached so that every onCreateView returns the same views, and initview
     * runs only on the first call.
     */
    private View holderView;
    private TableRow row1, row2, row3, row4, row5, row6, row7, row8;
    private TextView num;
    private ImageView logo;
    private SharedPreferences sp;
    private SelectDialog dialog;
    private DisplayImageOptions options;
    /**
     * Bitmap decoded from the locally saved portrait. It is recycled before each replacement so
     * the old pixels are freed rather than left for the garbage collector.
     */
    private Bitmap logoBitmap = null;
    /**
     * Saves downloaded portraits and decodes them back from external storage, using the same
     * directory and file name in both directions.
     */
    FileOperation operation = new FileOperation();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (holderView == null)
        {
            holderView = inflater.inflate(R.layout.main_me, container, false);
            initview();
        }
        // A view may have only one parent, and adding it to the new container would throw while
        // the old parent still holds it. So the cached tree is detached first.
        ViewGroup parent = (ViewGroup) holderView.getParent();
        if (parent != null)
        {
            parent.removeView(holderView);
        }
        return holderView;
    }

    void initview()
    {

        row1 = (TableRow) holderView.findViewById(R.id.more_page_row1);
        row2 = (TableRow) holderView.findViewById(R.id.more_page_row2);
        row3 = (TableRow) holderView.findViewById(R.id.more_page_row3);
        row4 = (TableRow) holderView.findViewById(R.id.more_page_row4);
        row5 = (TableRow) holderView.findViewById(R.id.more_page_row5);
        row6 = (TableRow) holderView.findViewById(R.id.more_page_row6);
        row7 = (TableRow) holderView.findViewById(R.id.more_page_row7);
        row8 = (TableRow) holderView.findViewById(R.id.more_page_row8);

        num = (TextView) holderView.findViewById(R.id.num);
        logo = (ImageView) holderView.findViewById(R.id.logo);

        row3.setOnClickListener(this);
        row1.setOnClickListener(this);
        row2.setOnClickListener(this);
        row4.setOnClickListener(this);
        row5.setOnClickListener(this);
        row6.setOnClickListener(this);
        row7.setOnClickListener(this);
        row8.setOnClickListener(this);
        logo.setOnClickListener(this);


        // The "guide" preferences hold the service phone number. It is shown in num and reused by
        // the dial dialog, and the fixed default appears when no number is stored.
        sp = getActivity().getSharedPreferences("guide", Activity.MODE_PRIVATE);
        num.setText(sp.getString("phone", "4000000000"));
        // Must run after sp is assigned, because createDialog reads the phone number from it.
        createDialog();
        // Caching in memory and on disk lets repeated displays of the same URL skip the network.
        // RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // When the portrait equals this fixed marker, nothing below runs and the image from the
        // layout stays.
        if (!YaoApp.getUserInfo().getPortrait().equals("_A{A*BB][123}"))
        {
            Log.i("logo_check_me", "1111");
            // The default image goes in first, so it stays visible while a download runs or if
            // every load path fails.
            logo.setImageResource(R.mipmap.logo_de);
            // Empty and literal "null" portrait values fall through to the else branch, which only
            // logs.
            if (!YaoApp.getUserInfo().getPortrait().equals("") && !YaoApp.getUserInfo().getPortrait().equals("null") && YaoApp.getUserInfo().getPortrait() != null)
            {
                // Flag 0 means no local copy has been recorded yet, so the portrait is fetched
                // from its URL instead of from storage.
                if (YaoApp.getSpUserInfo().getInt("check_logo", 0) == 0)
                {
                    Log.i("logo_check_me", "3333");
                    ImageLoader.getInstance().displayImage(YaoApp.getUserInfo().getPortrait(), logo, options, new ImageLoadingListener()
                    {
                        @Override
                        public void onLoadingStarted(String s, View view)
                        {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason)
                        {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap)
                        {

                            // Setting the flag on success makes the next initview decode the saved
                            // file instead of downloading again. A failed or cancelled load leaves
                            // it at 0.
                            SharedPreferences.Editor editor = YaoApp.getSpUserInfo().edit();
                            editor.putInt("check_logo", 1);
                            editor.commit();
                            Log.i("logo_check_me", "444");
                            String portrait = YaoApp.getUserInfo().getPortrait();  //拿到路径
                            // The file name is the text after the last slash. For example,
                            // "img/u/p1.jpg" gives "p1.jpg". With no slash, lastIndexOf returns
                            // -1, so start + 1 is 0 and the whole string is used.
                            int start = portrait.lastIndexOf("/");    //拿到要截取的位置
                            String pName = portrait.substring(start + 1, portrait.length());   //提取图片名
                            // Saved into the same directory that the else branch below reads from,
                            // so the two paths must stay identical.
                            operation.SaveImage(pName, bitmap, "/yaoxiaoer/logo/");
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view)
                        {

                        }
                    });
                }
                else
                {
                    Log.i("logo_check_me", "5555");
                    String portrait = YaoApp.getUserInfo().getPortrait();  //拿到路径
                    int start = portrait.lastIndexOf("/");    //拿到要截取的位置
                    String pName = portrait.substring(start + 1, portrait.length());   //提取图片名
                    // The previous bitmap is recycled before being replaced, and the field is
                    // cleared so it never points at a recycled bitmap.
                    if (logoBitmap != null)
                    {
                        logoBitmap.recycle();
                    }
                    logoBitmap = null;
                    // The external storage root, the fixed directory and the extracted file name
                    // together form the full path that SaveImage wrote to.
                    logoBitmap = operation.GetImage(Environment.getExternalStorageDirectory() + "/yaoxiaoer/logo/" + pName, false);
                    if (logoBitmap != null)
                    {
                        Log.i("logo_check_me", "6666");
                        logo.setImageBitmap(logoBitmap);
                    }
                    else
                    {
                        // The flag said a copy existed, but the file could not be decoded, for
                        // example because it was deleted. The image is downloaded again and
                        // re-saved so the next visit finds it.
                        Log.i("logo_check_me", "7777");
                        ImageLoader.getInstance().displayImage(YaoApp.getUserInfo().getPortrait(), logo, options, new ImageLoadingListener()
                        {
                            @Override
                            public void onLoadingStarted(String s, View view)
                            {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason)
                            {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap)
                            {
                                Log.i("logo_check_me", "8888");
                                SharedPreferences.Editor editor = YaoApp.getSpUserInfo().edit();
                                editor.putInt("check_logo", 1);
                                editor.commit();
                                String portrait = YaoApp.getUserInfo().getPortrait();  //拿到路径
                                int start = portrait.lastIndexOf("/");    //拿到要截取的位置
                                String pName = portrait.substring(start + 1, portrait.length());   //提取图片名
                                operation.SaveImage(pName, bitmap, "/yaoxiaoer/logo/");
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view)
                            {

                            }
                        });
                    }
                }

            }
            else
            {
                Log.i("logo_check_me", "2222");
            }

        }

    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.logo:
            {
                // When user_checked equals the fixed marker, the login screen opens. Otherwise
                // ChangeInfo starts with request code 1, and onActivityResult refreshes the
                // portrait when it returns RESULT_OK.
                if (YaoApp.getUserInfo().getUser_checked().equals("_A{A*BB][123}"))
                {
                    Intent intent = new Intent(getActivity(), LoginAndRegister.class);
                    startActivity(intent);

                }
                else
                {

                    Intent intent = new Intent(getActivity(), ChangeInfo.class);
                    startActivityForResult(intent, 1);

                }
                break;
            }
            case R.id.more_page_row1:
            {
                // Rows 1 to 3 share the same guard: the target screen opens only when user_checked
                // differs from the marker, and otherwise a toast is shown.
                if (!YaoApp.getUserInfo().getUser_checked().equals("_A{A*BB][123}"))
                {
                    Intent intent = new Intent(getActivity(), AddressManagement.class);
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(getActivity(), "您还未登录，请登录后再进行操作！", Toast.LENGTH_LONG).show();
                }
                break;

            }
            case R.id.more_page_row2:
            {
                if (!YaoApp.getUserInfo().getUser_checked().equals("_A{A*BB][123}"))
                {
                    Intent intent = new Intent(getActivity(), Order.class);
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(getActivity(), "您还未登录，请登录后再进行操作！", Toast.LENGTH_LONG).show();
                }
                break;

            }
            case R.id.more_page_row3:
            {
                if (!YaoApp.getUserInfo().getUser_checked().equals("_A{A*BB][123}"))
                {
                    Intent intent = new Intent(getActivity(), ShoppingCart.class);
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(getActivity(), "您还未登录，请登录后再进行操作！", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.more_page_row4:
            {
                // The dialog was built once in createDialog, so it shows the phone number read at
                // that time.
                dialog.show();
                break;
            }
            case R.id.more_page_row5:
            {
                Intent intent = new Intent(getActivity(), AreaOpened.class);
                startActivity(intent);
                break;
            }
            case R.id.more_page_row6:
            {
                Intent intent = new Intent(getActivity(), Suggest.class);
                startActivity(intent);
                break;
            }
            case R.id.more_page_row7:
            {
                // The static flag on MainActivity is set before the update check is forced.
                MainActivity.isChecked = true;
                UmengUpdateAgent.forceUpdate(getActivity());
                break;
            }
            case R.id.more_page_row8:
            {
                Intent intent = new Intent(getActivity(), About.class);
                startActivity(intent);
                break;
            }
            default:
                break;

        }
    }


    /**
     * Runs when the pager shows or hides this page. While the flag is still 0, it tries the saved
     * file first, unlike initview, and sets the flag to 1 if decoding succeeds. Otherwise it
     * downloads the image and saves it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !YaoApp.getUserInfo().getPortrait().equals("_A{A*BB][123}"))
        {
            if (YaoApp.getSpUserInfo().getInt("check_logo", 0) == 0)
            {
                String portrait = YaoApp.getUserInfo().getPortrait();  //拿到路径
                int start = portrait.lastIndexOf("/");    //拿到要截取的位置
                String pName = portrait.substring(start + 1, portrait.length());   //提取图片名
                if (logoBitmap != null)
                {
                    // The ImageView is switched to the default drawable before recycling, because
                    // drawing a recycled bitmap throws.
                    logo.setImageResource(R.mipmap.logo_de);
                    logoBitmap.recycle();
                }
                logoBitmap = null;
                logoBitmap = operation.GetImage(Environment.getExternalStorageDirectory() + "/yaoxiaoer/logo/" + pName, false);
                if (logoBitmap != null)
                {
                    Log.i("logo_check_me", "6666");
                    logo.setImageBitmap(logoBitmap);
                    SharedPreferences.Editor editor = YaoApp.getSpUserInfo().edit();
                    editor.putInt("check_logo", 1);
                    editor.commit();
                }
                else
                {
                    ImageLoader.getInstance().displayImage(YaoApp.getUserInfo().getPortrait(), logo, options, new ImageLoadingListener()
                    {
                        @Override
                        public void onLoadingStarted(String s, View view)
                        {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason)
                        {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap)
                        {

                            SharedPreferences.Editor editor = YaoApp.getSpUserInfo().edit();
                            editor.putInt("check_logo", 1);
                            editor.commit();
                            Log.i("logo_check_me", "444");
                            String portrait = YaoApp.getUserInfo().getPortrait();  //拿到路径
                            int start = portrait.lastIndexOf("/");    //拿到要截取的位置
                            String pName = portrait.substring(start + 1, portrait.length());   //提取图片名
                            operation.SaveImage(pName, bitmap, "/yaoxiaoer/logo/");
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view)
                        {

                        }
                    });
                }

            }
        }
    }

    /**
     * After ChangeInfo returns RESULT_OK for request 1, the portrait is reloaded from the current
     * user info. The saved file is tried first, then a download that re-saves it and sets the
     * flag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
        {

            Log.i("logo_check_me", "999");
            String portrait = YaoApp.getUserInfo().getPortrait();  //拿到路径
            int start = portrait.lastIndexOf("/");    //拿到要截取的位置
            String pName = portrait.substring(start + 1, portrait.length());   //提取图片名

            // Same order as in setUserVisibleHint: detach the bitmap from the view, recycle it,
            // then null the field before decoding the new file.
            if (logoBitmap != null)
            {
                logo.setImageResource(R.mipmap.logo_de);
                logoBitmap.recycle();
            }
            logoBitmap = null;
            logoBitmap = operation.GetImage(Environment.getExternalStorageDirectory() + "/yaoxiaoer/logo/" + pName, false);
            if (logoBitmap != null)
            {
                Log.i("logo_check_me", "101010");
                logo.setImageBitmap(logoBitmap);
                SharedPreferences.Editor editor = YaoApp.getSpUserInfo().edit();
                editor.putInt("check_logo", 1);
                editor.commit();
            }
            else
            {
                Log.i("logo_check_me", "1,1,1,");
                ImageLoader.getInstance().displayImage(YaoApp.getUserInfo().getPortrait(), logo, options, new ImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String s, View view)
                    {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason)
                    {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap)
                    {

                        SharedPreferences.Editor editor = YaoApp.getSpUserInfo().edit();
                        editor.putInt("check_logo", 1);
                        editor.commit();
                        String portrait = YaoApp.getUserInfo().getPortrait();  //拿到路径
                        int start = portrait.lastIndexOf("/");    //拿到要截取的位置
                        String pName = portrait.substring(start + 1, portrait.length());   //提取图片名
                        operation.SaveImage(pName, bitmap, "/yaoxiaoer/logo/");
                        Log.i("logo_check_me", "121212");
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view)
                    {

                    }
                });
            }
        }
    }

    /**
     * Builds the customer-service dial dialog once, with its title, button labels, button colours,
     * width and phone number.
     */
    void createDialog()
    {
        dialog = new SelectDialog(getActivity());
        dialog.setTitle("拨打客服电话");
        dialog.setButtonText("确定", "取消");
        dialog.setButtonTextColor(getResources().getColor(R.color.green), getResources().getColor(R.color.text_black6));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Integer arithmetic gives two thirds of the screen width. For example, 1080 * 6 / 9 =
        // 6480 / 9 = 720 pixels.
        params.width = YaoApp.getMetric().widthPixels * 6 / 9;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.setOnNegativeListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.setOnPositiveListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user. The number is read from sp again on each click.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sp.getString("phone", "4000000000")));
                startActivity(intent);
                dialog.dismiss();
            }
        });
        // The message is set once here, so a phone number stored later does not appear until the
        // fragment rebuilds the dialog.
        dialog.setMessage(sp.getString("phone", "4000000000"));

    }
}
