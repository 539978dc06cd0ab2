/*
 * Supplies a view pager with four fixed fragment pages, all built once in the constructor and
 * returned by position, with the page count taken from the array length.
 */
package com.calvedor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalvotra.motherandbaby.fragmnet.Fragment_Adapter_Quanzi1;
import com.jalvotra.motherandbaby.fragmnet.Fragment_Adapter_Quanzi2;
import com.jalvotra.motherandbaby.fragmnet.Fragment_Adapter_Quanzi3;
import com.jalvotra.motherandbaby.fragmnet.Fragment_Adapter_Quanzi4;

public class QuanziAdapter extends FragmentPagerAdapter{
    /**
     * The constructor fills slots 0 to 3, and getItem indexes this array directly, so any position
     * outside 0..3 throws ArrayIndexOutOfBoundsException.
     */
    Fragment[] fragments = new Fragment[4];

    public QuanziAdapter(FragmentManager fm) {
        super(fm);
        fragments[0] = new Fragment_Adapter_Quanzi1();
        fragments[1] = new Fragment_Adapter_Quanzi2();
        fragments[2] = new Fragment_Adapter_Quanzi3();
        fragments[3] = new Fragment_Adapter_Quanzi4();

    }
    @Override
    public Fragment getItem(int arg0) {
        return fragments[arg0];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

}
