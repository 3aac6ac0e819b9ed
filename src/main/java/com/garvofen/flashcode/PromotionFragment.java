/*
 * Lists the deals held in the local database and refreshes that list each time the tab is about to
 * show. onCreateView inflates the layout, then runs findViews before setupViews, which rebuilds
 * the list from DatabaseManager. onPreDisplay sets the action bar, logs the visit to three
 * analytics services and resets the app-wide count of deals to notify. It then reloads the list,
 * but only once the view exists. The fragment relies on the inherited view, fragmentContainer and
 * currentActivity fields.
 */
package com.garvofen.flashcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.batch.android.Batch;
import com.garvofen.flashcode.adapter.DealListItemAdapter;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.DealItem;
import com.garvofen.flashcode.utils.FAAnalytics;
import com.garvofen.flashcode.utils.GAAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Promotions tab: the deals stored by the last sync. Showing the tab clears the new-deal badge.
 */
public class PromotionFragment extends BaseFragment {

    private RecyclerView recyclerViewPromotion;
    private TextView textViewNoPromotion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_promotion, container, false);
        // When no activity was given through setCurrentActivity, the attached one is used, because
        // setupViews needs it for the database and the adapter.
        if (currentActivity == null) {
            setCurrentActivity((AppCompatActivity) getActivity());
        }
        findViews();
        setupViews();
        return view;
    }

    @Override
    public void findViews() {
        fragmentContainer = (FrameLayout) view.findViewById(R.id.fragment_container);
        recyclerViewPromotion = (RecyclerView) view.findViewById(R.id.recyclerViewPromotion);
        textViewNoPromotion = (TextView) view.findViewById(R.id.textViewNoPromotion);
    }

    /**
     * Reloads the deals from the database.
     */
    @Override
    public void setupViews() {
        // init runs before getInstance on every reload, and all deals are read again each time, so
        // deals stored by a later sync appear on the next display.
        DatabaseManager.init(currentActivity);
        List<DealItem> deals = DatabaseManager.getInstance().getAllDeals();
        // A null result counts as no deals, so the empty message shows instead of the list.
        if (deals == null) {
            deals = new ArrayList<>();
        }
        // A new layout manager and adapter are set on every call rather than updating the previous
        // adapter's list.
        recyclerViewPromotion.setLayoutManager(new LinearLayoutManager(currentActivity));
        recyclerViewPromotion.setAdapter(new DealListItemAdapter(currentActivity, deals));
        textViewNoPromotion.setVisibility(deals.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPreDisplay() {
        super.onPreDisplay();
        setCustomActionBar();
        FAAnalytics.logArrivedOnPromotion();
        GAAnalytics.trackLaunchPromotions();
        Batch.User.trackEvent("tab_clicked", "tab_Promotions");
        // Setting the count to zero and then recomputing the notifications clears the new-deal
        // badge.
        FlashCodeApp.getInstance().setNumberOfDealToNotify(0);
        FlashCodeApp.getInstance().computeNotifications();
        // onPreDisplay can run before onCreateView, while view is still null; the reload is
        // skipped then, because setupViews would find no views, and onCreateView builds the list
        // itself.
        if (view != null) {
            setupViews();
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.menu_promotion;
    }
}
