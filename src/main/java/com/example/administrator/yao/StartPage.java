/*
 * Shows a start image, and two seconds later closes itself and opens MainActivity, unless the page
 * is already finishing.
 */
package com.example.administrator.yao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

//首页广告页
public class StartPage extends Activity {
    private ImageView start;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        start=(ImageView) findViewById(R.id.start);
        //广告延时2000ms时间后跳转至主界面
        start.postDelayed(new Runnable() {
            @Override
            public void run() {
                //用户已按返回键离开时不再进入主界面
                if (isFinishing())
                    return;
                // Finishing removes this page from the back stack, so Back from the main screen
                // does not return to it.
                finish();
                Intent intent = new Intent(StartPage.this,MainActivity.class);
                startActivity(intent);
            }
        },2000);
    }
}
