/*
 * A two-page tab adapter for subscription choices, where position 0 gives a monthly page and
 * position 1 gives a yearly page. The number of tabs it reports comes from the constructor.
 */
package com.dorneRa.adapter;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorneRa.screens.MonthlySubscription;
import com.dorneRa.screens.YearlySubscription;

public class Subscription extends FragmentPagerAdapter {

    private Context myContext;
    int totalTabs;

    public Subscription(Context context, FragmentManager fm, int totalTabs) {
        super(fm);
        myContext = context;
        this.totalTabs = totalTabs;
    }

    // this is for fragment tabs
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built for each call, and only positions 0 and 1 have pages. If
        // totalTabs is larger than 2, any higher position returns null.
        switch (position) {
            case 0:
                MonthlySubscription monthlySubscription = new MonthlySubscription();
                return monthlySubscription;
            case 1:
                YearlySubscription yearlySubscription = new YearlySubscription();
                return yearlySubscription;
            default:
                return null;
        }
    }

    // this counts total number of tabs
    @Override
    public int getCount() {
        return totalTabs;
    }

    @Override
    public int getItemPosition(Object object) {
        // This reports every page as gone on each notifyDataSetChanged, so the pager drops its
        // current pages and instantiates them again.
        return POSITION_NONE;
    }
}
