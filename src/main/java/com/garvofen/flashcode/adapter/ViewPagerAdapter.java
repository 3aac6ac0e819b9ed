package com.garvofen.flashcode.adapter;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.garvofen.flashcode.BaseFragment;
import com.garvofen.flashcode.FidelityFragment;
import com.garvofen.flashcode.HistoryFragment;
import com.garvofen.flashcode.PromotionFragment;
import com.garvofen.flashcode.ScanFragment;
import com.garvofen.flashcode.SettingsFragment;

import java.util.ArrayList;

/**
 * Pages of the home screen, one per bottom navigation tab and in the same order: loyalty cards,
 * promotions, scan, history, settings. The pages are built at once and given the host activity,
 * so their action bar can be set before they are shown. Only the page on screen is resumed.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<BaseFragment> fragments = new ArrayList<>();

    private int currentPosition;

    private final AppCompatActivity activity;

    public ViewPagerAdapter(FragmentManager fragmentManager, AppCompatActivity activity) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.activity = activity;
        fragments.add(new FidelityFragment());
        fragments.add(new PromotionFragment());
        fragments.add(new ScanFragment());
        fragments.add(new HistoryFragment());
        fragments.add(new SettingsFragment());
        for (BaseFragment fragment : fragments) {
            fragment.setCurrentActivity(activity);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
        if (fragment != fragments.get(position)) {
            fragment.setCurrentActivity(activity);
            fragments.set(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Called by the pager once the page at this position is the one shown.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentPosition = position;
    }

    public void setCurrentFragment(int position) {
        currentPosition = position;
    }

    public BaseFragment getCurrentFragment() {
        return fragments.get(currentPosition);
    }
}
