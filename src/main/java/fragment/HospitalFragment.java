/*
 * Hosts two tabs, the doctor list and the health article list, in a ViewPager with a green
 * underline that slides under the current tab. Page scroll callbacks move the underline, page
 * selection recolours the tab titles, and clicking a title switches pages. Both child fragments
 * are kept by the child fragment manager, and the offscreen limit keeps them alive while the other
 * tab is shown.
 */
package fragment;

import adapter.HospitalFragmentAdapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.administrator.yao.R;

import java.util.ArrayList;

public class HospitalFragment extends Fragment implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	private ViewPager viewPager;
	private ArrayList<Fragment> list;
	private HospitalFragmentAdapter adapter;
	private TextView doctor, health, line;
	private float temp = 0f;
	private View holderView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates and wires the tabs only once, so the child fragments and their loaded lists
		// survive view recreation.
		if(holderView==null){
			holderView = inflater.inflate(R.layout.main_hospital,
					container, false);
			initview();
		}
		ViewGroup parent = (ViewGroup) holderView.getParent();
		if (parent != null) {
			parent.removeView(holderView);
		}
		return holderView;
	}

	void initview() {
		doctor = (TextView) holderView.findViewById(R.id.doctor);
		health = (TextView) holderView.findViewById(R.id.health);
		line = (TextView) holderView.findViewById(R.id.tab_line);
		viewPager = (ViewPager) holderView.findViewById(R.id.viewpager);
		list = new ArrayList<Fragment>();
		list.add(new DoctorFragment());
		list.add(new HealthFragment());
		adapter = new HospitalFragmentAdapter(getChildFragmentManager(), list);
		viewPager.setAdapter(adapter);
		// With a limit of 2, neither of the two pages is destroyed when swiping away from it.
		viewPager.setOffscreenPageLimit(2);
		viewPager.addOnPageChangeListener(this);
		doctor.setOnClickListener(this);
		health.setOnClickListener(this);
		setTabLine();
	}

	/**
	 * Makes the underline half the screen width, for example 540 pixels on a 1080-pixel-wide
	 * screen, so it exactly covers one tab.
	 */
	public void setTabLine() {
		DisplayMetrics metric = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		android.view.ViewGroup.LayoutParams params = line.getLayoutParams();
		params.width = metric.widthPixels / 2;
		line.setLayoutParams(params);
	}

	@SuppressLint("NewApi")
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (position == 0) {
			line.setTranslationX(positionOffsetPixels / 2.0F);
			// Where the line ended up, for the log below.
			temp = line.getX();
			System.out.println("temp: " + temp);
		} else if (position == 1) {
			// On page 1 the line rests one line width (half the page) to the right.
			line.setTranslationX(positionOffsetPixels / 2.0F + line.getWidth());
		}
	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			doctor.setTextColor(getResources().getColor(R.color.green));
			health.setTextColor(getResources().getColor(R.color.text_black6));
			break;
		case 1:
			health.setTextColor(getResources().getColor(R.color.green));
			doctor.setTextColor(getResources().getColor(R.color.text_black6));
			break;

		default:
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.doctor:
			// Smooth scrolling triggers onPageScrolled, so the underline follows the switch.
			viewPager.setCurrentItem(0, true);
			break;
		case R.id.health:
			viewPager.setCurrentItem(1, true);
			break;

		default:
			break;
		}
	}

}
