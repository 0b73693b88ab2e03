/*
 * Supplies a pager with pages taken by position from a list that the caller owns. The list is kept
 * as passed and is not copied, so any change to it shows only after notifyDataSetChanged.
 */
package dk.oblarel.dnature2.helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments, with optional page titles in the same order.
 */
public class FragmentAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments;
    private final String[] mTitles;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        this(fm, fragments, null);
    }

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles every page has a null title. With titles, the array needs an entry for
        // each fragment, or this throws for the later positions.
        return mTitles != null ? mTitles[position] : null;
    }
}
