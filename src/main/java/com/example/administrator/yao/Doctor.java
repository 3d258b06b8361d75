/*
 * Shows a two-page swipeable screen with a DoctorFragment and a HealthFragment, two tab labels and
 * an underline that follows the swipe. initview runs once from onCreate and wires the pager, the
 * adapter and the listeners. It then calls setTabLine, which sizes the underline to half the
 * screen width; onPageScrolled relies on that width when it shifts the line. When a page is
 * selected the tab labels are recolored. Tapping a label or the back icon goes through the shared
 * onClick, which moves the pager or closes the activity.
 */
package com.example.administrator.yao;

import adapter.HospitalFragmentAdapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fragment.DoctorFragment;
import fragment.HealthFragment;

import java.util.ArrayList;

public class Doctor extends FragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {

    private ViewPager viewPager;
    private ArrayList<Fragment> list;
    private HospitalFragmentAdapter adapter;
    private ImageView back;
    private TextView doctor,health,line;
    private float temp=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_hospital);
        // initview must run after setContentView, because each findViewById in it looks up the
        // layout inflated here.
        initview();
    }

    void initview(){
        doctor=(TextView) findViewById(R.id.doctor);
        health=(TextView) findViewById(R.id.health);
        line=(TextView) findViewById(R.id.tab_line);
        viewPager=(ViewPager) findViewById(R.id.viewpager);
        back=(ImageView) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        // The order of this list sets the pager indexes: 0 is the doctor page and 1 the health
        // page, the same indexes that onPageSelected, onPageScrolled and onClick use.
        list=new ArrayList<Fragment>();
        list.add(new DoctorFragment());
        list.add(new HealthFragment());
        adapter=new HospitalFragmentAdapter(getSupportFragmentManager(),list);
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both fragments alive off screen, so neither page is torn down when
        // the other is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);

        back.setOnClickListener(this);
        doctor.setOnClickListener(this);
        health.setOnClickListener(this);
        setTabLine();
    }


    public void setTabLine(){
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        ViewGroup.LayoutParams params = line.getLayoutParams();
        // The line is half the screen width because there are two tabs. For example, a 1080 px
        // screen gives a 540 px line, and onPageScrolled adds that width to reach the second tab.
        params.width = metric.widthPixels / 2;
        line.setLayoutParams(params);
    }

    @SuppressLint("NewApi")
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

        // positionOffsetPixels grows from 0 toward the pager width while dragging from page
        // position to the next page, and halving it maps the drag onto the half-width line.
        // Dragging halfway from page 0 on a 1080 px screen gives 540 / 2 = 270 px. On page 1 the
        // line's own width is added, so at rest it sits 540 px in, under the second tab.
        if (position == 0) {
            line.setTranslationX(positionOffsetPixels / 2.0F);
            temp = line.getX();
            System.out.println("temp: " + temp);
        } else if (position == 1) {
            line.setTranslationX(positionOffsetPixels / 2.0F + line.getWidth());
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The selected tab label turns green and the other goes back to the darker text color.
        switch (position) {
            case 0:
                doctor.setTextColor(getResources().getColor(R.color.green));
                health.setTextColor(getResources().getColor(R.color.text_black6));
                break;
            case 1:
                health.setTextColor(getResources().getColor(R.color.green));
                doctor.setTextColor(getResources().getColor(R.color.text_black6));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.doctor:
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.health:
                viewPager.setCurrentItem(1, true);
                break;
        }
    }
}
