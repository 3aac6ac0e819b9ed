/*
 * Shows the scan history as a tab. setupViews attaches a HistoryMenuListItemAdapter built from the
 * current activity and asks AdsSingleton to load a banner into the ad container. Each time the tab
 * is displayed, onPreDisplay replaces the adapter with a new one, and onStart asks the existing
 * adapter to recompute its counts and redraw.
 */
package com.garvofen.flashcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.batch.android.Batch;
import com.google.android.gms.ads.AdView;
import com.garvofen.flashcode.adapter.HistoryMenuListItemAdapter;
import com.garvofen.flashcode.singleton.AdsSingleton;
import com.garvofen.flashcode.utils.FAAnalytics;
import com.garvofen.flashcode.utils.GAAnalytics;

public class HistoryFragment extends BaseFragment {

    private RecyclerView recyclerViewHistory;
    private RecyclerView.LayoutManager layoutManager;

    private HistoryMenuListItemAdapter listItemAdapter;

    private AdView adView;
    private RelativeLayout adViewContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_history, container, false);
        findViews();
        setupViews();
        return view;
    }

    @Override
    public void findViews() {
        fragmentContainer = (FrameLayout) view.findViewById(R.id.fragment_container);
        recyclerViewHistory = (RecyclerView) view.findViewById(R.id.recyclerViewHistory);
        adViewContainer = (RelativeLayout) view.findViewById(R.id.adViewContainer);
    }

    @Override
    public void setupViews() {
        // The list's size may change with its content, so fixed sizing is off.
        recyclerViewHistory.setHasFixedSize(false);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerViewHistory.setLayoutManager(layoutManager);

        // currentActivity may be unset when the view is created; the host activity is used so the
        // adapter gets a context.
        if (currentActivity == null) {
            setCurrentActivity((AppCompatActivity) getActivity());
        }
        listItemAdapter = new HistoryMenuListItemAdapter(currentActivity);
        recyclerViewHistory.setAdapter(listItemAdapter);

        // The banner is loaded into adViewContainer with this fragment passed to AdsSingleton.
        AdsSingleton.getInstance().loadAndShowAdManagerAdViewHistoryFragment(currentActivity, this, adViewContainer);
    }

    @Override
    public void onPreDisplay() {
        super.onPreDisplay();
        setCustomActionBar();
        FAAnalytics.logArrivedOnHistory();
        GAAnalytics.trackLaunchHistory();
        Batch.User.trackEvent("tab_clicked", "tab_History");

        // A new adapter is built on every display; the null check covers a call before findViews
        // has set the RecyclerView.
        listItemAdapter = new HistoryMenuListItemAdapter(currentActivity);
        if (recyclerViewHistory != null) {
            recyclerViewHistory.setAdapter(listItemAdapter);
            recyclerViewHistory.setHasFixedSize(false);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public int getTitleResId() {
        return R.string.menu_history;
    }

    @Override
    public void onStart() {
        super.onStart();
        // listItemAdapter is null until setupViews has run; once set, counts are recomputed before
        // the list is redrawn.
        if (listItemAdapter != null) {
            listItemAdapter.setCountValues();
            recyclerViewHistory.setHasFixedSize(false);
            listItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
