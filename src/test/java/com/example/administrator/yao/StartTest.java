package com.example.administrator.yao;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends ShopTestBase {
    @Test
    public void splashLeadsToTheFourTabsAndBackAsksTwice() {
        MainActivity main = startApp();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        int[] tabs = {R.id.main_hospital, R.id.main_sshopping, R.id.main_me, R.id.main_shopping};
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            tap(main, tabs[i]);
            assertEquals(pages[i], pager.getCurrentItem());
        }
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }
}
