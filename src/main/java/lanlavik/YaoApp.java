/*
 * Sets up app-wide state once, when the process starts. onCreate measures the default display,
 * initialises the shared ImageLoader with a weak-reference memory cache, and opens the private
 * "user_info" preferences. Static getters then hand this state to the rest of the app. These
 * statics are assigned only in onCreate, so the getters see null before it runs.
 */
package lanlavik;

import static syrovel.SyroVel.DEFAULT_USER_INFO;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import info.UserInfo;

public class YaoApp extends Application {
    /**
     * Replaced on every getUserInfo call, so it only holds the most recent snapshot.
     */
    private static  UserInfo userInfo;
    //获得存储在手机上面的用户信息
    private static SharedPreferences spUserInfo;
    private static DisplayMetrics metric;

    @Override
    public void onCreate() {
        super.onCreate();
        // Filled in place by getMetrics below, so getMetric returns real screen values.
        metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);

        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .memoryCache(new WeakMemoryCache())
                .build();
        // The singleton must be initialised before other code loads images through
        // ImageLoader.getInstance().
        ImageLoader.getInstance().init(configuration);
        spUserInfo = getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new UserInfo from the stored preferences on each call, so a change written through
     * getSpUserInfo shows up on the next call. Any key that was never stored comes back as
     * DEFAULT_USER_INFO rather than null.
     */
    public static UserInfo getUserInfo(){
        userInfo=new UserInfo(spUserInfo.getString("nick_name",DEFAULT_USER_INFO),
                spUserInfo.getString("portrait",DEFAULT_USER_INFO),
                spUserInfo.getString("gender",DEFAULT_USER_INFO),
                spUserInfo.getString("birthday",DEFAULT_USER_INFO),
                spUserInfo.getString("user_id",DEFAULT_USER_INFO),
                spUserInfo.getString("sess_id",DEFAULT_USER_INFO),
                spUserInfo.getString("user_checked",DEFAULT_USER_INFO));
        return userInfo;
    }

    public static SharedPreferences getSpUserInfo() {
        return spUserInfo;
    }

    public static DisplayMetrics getMetric() {
        return metric;
    }
}
