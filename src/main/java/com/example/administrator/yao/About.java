/*
 * Inflates the about layout and wires one listener; finish pops this activity off the back stack,
 * so the screen that started it shows again.
 */
package com.example.administrator.yao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

//个人中心==关于我们: a plain about screen; back closes it
public class About extends Activity {
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // The cast assumes the layout's back view is an ImageView.
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
