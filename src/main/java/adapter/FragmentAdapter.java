package adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * The main tabs' pager adapter; the same as HospitalFragmentAdapter.
 */
public class FragmentAdapter extends HospitalFragmentAdapter {

    public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm, list);
    }
}
