/*
 * Shows a circles screen with a two-page ViewPager whose pages are child fragments kept in the
 * fragments list, with three text tabs above it and a search icon that opens
 * Quanzi_searchActivity. onCreateView only inflates the layout, and onViewCreated then finds the
 * views, builds the page list, wires tab clicks to setCurrentItem and wires page selection back to
 * currentPage and changeColor. currentPage is the state shared by the tab listeners and the pager
 * listener, so a tab click does not jump to the page already shown.
 */
package com.jalvotra.motherandbaby.fragmnet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvotra.motherandbaby.Quanzi_searchActivity;
import com.jalvotra.motherandbaby.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子Fragment
 *
 */
public class Fragment_Quanzi extends Fragment {

    /**
     * 我所有的圈子
     */
    private TextView myQuanZi;

    /**
     * 推荐的圈子
     */
    private TextView mTuiJian;

    /**
     * 全部圈子
     */
    private TextView mAll;

    /**
     * 显示模块  ViewPager
     */
    private ViewPager mViewPager;

    /**
     * ViewPager Adapter
     */
    private TabFragmentAdapter mAdapter;

    /**
     * Read by TabFragmentAdapter on each getItem and getCount call, so it must be filled before
     * the adapter is set on the pager.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Index of the page last selected in mViewPager, written only by onPageSelected and by the
     * reset in onViewCreated.
     */
    private int currentPage = 0;

    private ImageView iv_search_quanzi;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_quanzi, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iv_search_quanzi = (ImageView) getView().findViewById(R.id.iv_search_quanzi);
        iv_search_quanzi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Quanzi_searchActivity.class));
            }
        });
        // The order of this list fixes the page indexes: index 0 is QuanZi_MineFragment and index
        // 1 is Quanzi_All_newFragment. The adapter's page count is the size of this list. A view made
        // again for this instance starts a new list and a new pager on page 0.
        fragments.clear();
        currentPage = 0;
        fragments.add(new QuanZi_MineFragment());
        fragments.add(new Quanzi_All_newFragment());
        myQuanZi = (TextView) getView().findViewById(R.id.tv_my_quanzi);
        mTuiJian = (TextView) getView().findViewById(R.id.tv_tiezi);
        mAll = (TextView) getView().findViewById(R.id.tv_all);
        myQuanZi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mViewPager is assigned further down, which works because the listener reads it
                // only when clicked, after setup has finished.
                if (currentPage != 0) {
                    mViewPager.setCurrentItem(0);
                }
            }
        });
        mTuiJian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPage != 1) {
                    mViewPager.setCurrentItem(1);
                }
            }
        });
        mAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPage != 2) {
                    mViewPager.setCurrentItem(2);
                }
            }
        });
        mViewPager = (ViewPager) getView().findViewById(R.id.mViewPager);
        mAdapter = new TabFragmentAdapter(getChildFragmentManager());
        // onPageSelected fires for both swipes and tab clicks, so currentPage and the tab colours
        // follow either kind of page change.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                changeColor(currentPage);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        mViewPager.setAdapter(mAdapter);

        // Needed because setting the adapter shows the first page without calling onPageSelected,
        // so the tabs would keep their layout colours otherwise.
        changeColor(currentPage);
    }

    /**
     * 改变导航条颜色
     *
     * @param position 当前页
     */
    private void changeColor(int position) {
        // Example: position 0 paints myQuanZi yellow and the other two white, while position 1
        // paints mAll yellow and leaves mTuiJian white.
        if (position == 0) {
            myQuanZi.setTextColor(Color.YELLOW);
            mTuiJian.setTextColor(Color.WHITE);
            mAll.setTextColor(Color.WHITE);
        } else {
            myQuanZi.setTextColor(Color.WHITE);
            mTuiJian.setTextColor(Color.WHITE);
            mAll.setTextColor(Color.YELLOW);
        }

    }

    /**
     * Built on the child fragment manager so the pages are nested in this fragment;
     * FragmentPagerAdapter calls getItem only when no fragment is already attached for that
     * position.
     */
    class TabFragmentAdapter extends FragmentPagerAdapter {

        public TabFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks only for positions from 0 to getCount() minus 1, so this index stays
            // inside the fragments list.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
