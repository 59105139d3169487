/*
 * Feeds the guide pager a fixed three pages. It builds each page as an OnboardingFragment whose
 * section number is its position and passes along whether a navigation bar is shown.
 */
package com.seltalix.kuaidilaiye.ui.onboarding;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class OnboardingPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must agree with the activity's three indicators, its three page colors and its checks that
     * treat position 2 as the last page.
     */
    private final int pageCount = 3;
    private boolean navigationBarShown;

    public OnboardingPagerAdapter(FragmentManager fm, boolean navigationBarShown) {
        super(fm);
        this.navigationBarShown = navigationBarShown;
    }

    @Override
    public Fragment getItem(int position) {
        return OnboardingFragment.newInstance(position, navigationBarShown);
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
