/*
 * Serves a fixed fragment list to a ViewPager.
 */
package com.teltario.ultradrivecloud.cn.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calvemex.common.base.fragment.BaseFragment;

import java.util.List;

/**
 * One page for each fragment of the list, in list order.
 */
public class CommonPagerAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> mFragments;

    public CommonPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        // The caller's list is held as is, not copied, so positions index it directly and getCount
        // follows its current size.
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // An index outside the list throws IndexOutOfBoundsException.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
