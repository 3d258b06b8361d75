/*
 * Hosts four tab fragments in a ViewPager and keeps the pager and a row of radio buttons in step
 * both ways: a button click moves the pager, and a page change checks the matching button. On
 * creation it registers an update-result listener and asks the Umeng update agent to check for a
 * new version, but the listener only shows feedback when the static isChecked flag is true, and
 * onCreate resets that flag to false. Pressing back twice within two seconds ends the process.
 * Activity results are forwarded to the fragment for the Me tab, and resume and pause are reported
 * to the Umeng analytics agent.
 */
package com.example.administrator.yao;

import adapter.FragmentAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import fragment.HospitalFragment;
import fragment.MeFragment;
import fragment.SShoppingFragment;
import fragment.ShoppingFragment;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements View.OnClickListener{
    private ViewPager viewPager;
    private FragmentAdapter fragmentAdapter;
    private ArrayList<Fragment> list;
    private RadioButton mainTabShopping, mainTabHospital, mainTabSShopping, mainTabMe;
    /**
     * These constants double as ViewPager page indices, so they must match the order in which
     * initview adds fragments to list.
     */
    private static final int TAB_SHOPPING = 0;
    private static final int TAB_HOSPITAL = 1;
    private static final int TAB_SSHOPPING = 2;
    private static final int TAB_ME = 3;
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint because the current time minus 0 is far above 2000.
     */
    private long exitTime;
    /**
     * Public static gate for update feedback; onCreate sets it to false, so the check started on
     * launch stays silent unless the flag is set to true before the result arrives.
     */
    public static boolean isChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isChecked = false;
        // The listener is registered before update() is called so that the result of this check
        // reaches it.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
                if (isChecked) {
                    // Status 0 opens the agent's own update dialog, and 1 to 3 show a toast saying
                    // the app is current, that there is no wifi, or that the connection timed out;
                    // any other status is ignored.
                    switch (updateStatus) {
                        case 0:
                            UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateResponse);
                            break;
                        case 1:
                            Toast.makeText(MainActivity.this, "当前版本为最新版本", Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(MainActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            Toast.makeText(MainActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        });
        UmengUpdateAgent.update(this);
        setContentView(R.layout.activity_main);
        // initview needs the inflated layout from setContentView, and addListener uses the fields
        // initview sets, so this order must be kept.
        initview();
        addListener();
    }

    void initview() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        mainTabShopping = (RadioButton) findViewById(R.id.main_shopping);
        mainTabHospital = (RadioButton) findViewById(R.id.main_hospital);
        mainTabSShopping = (RadioButton) findViewById(R.id.main_sshopping);
        mainTabMe = (RadioButton) findViewById(R.id.main_me);

        list = new ArrayList<Fragment>();
        list.add(new ShoppingFragment());
        list.add(new HospitalFragment());
        list.add(new SShoppingFragment());
        list.add(new MeFragment());

        fragmentAdapter = new FragmentAdapter(
                getSupportFragmentManager(), list);
        viewPager.setAdapter(fragmentAdapter);
        // With four pages, a limit of 3 on each side keeps every fragment attached, so switching
        // tabs does not rebuild their views.
        viewPager.setOffscreenPageLimit(3);
    }

    void addListener() {
        mainTabShopping.setOnClickListener(this);
        mainTabSShopping.setOnClickListener(this);
        mainTabHospital.setOnClickListener(this);
        mainTabMe.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // After a swipe, this checks the button for the newly shown page so the tab row
                // matches the pager.
                switch (position) {
                    case TAB_SHOPPING:
                        mainTabShopping.setChecked(true);
                        break;
                    case TAB_HOSPITAL:
                        mainTabHospital.setChecked(true);
                        break;
                    case TAB_SSHOPPING:
                        mainTabSShopping.setChecked(true);
                        break;
                    case TAB_ME:
                        mainTabMe.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_shopping:
                // Passing false jumps straight to the page with no smooth scroll.
                viewPager.setCurrentItem(TAB_SHOPPING, false);
                break;
            case R.id.main_hospital:
                viewPager.setCurrentItem(TAB_HOSPITAL, false);
                break;
            case R.id.main_sshopping:
                viewPager.setCurrentItem(TAB_SSHOPPING, false);
                break;
            case R.id.main_me:
                viewPager.setCurrentItem(TAB_ME, false);
                break;
        }
    }

    //退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at 10000 ms shows the hint and stores 10000; a press at 11500 ms
            // gives a gap of 1500, which is not over 2000, so the app exits; a press at 13000 ms
            // instead gives 3000, which shows the hint again and resets the time.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // The analytics agent is told before finish() and System.exit(0) end the activity
                // and the process.
                MobclickAgent.onKillProcess(this);
                finish();
                System.exit(0);
            }
            // Returning true consumes the back key, so the first press does not close the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on only to the fragment the adapter returns for the Me tab index.
        fragmentAdapter.getItem(TAB_ME).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The agent's onResume and onPause calls are paired in the matching lifecycle methods of
        // this activity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
