/*
 * Lists the stored loyalty cards as a tab. loadCards reads every card from the local database and
 * builds the row list, inserting ad rows among the cards, and setAdapter hands that list to the
 * adapter. onResume rebuilds the same list in place, refreshes the adapter and switches between
 * the list and the empty-state text. The action-bar button opens card creation and closes the host
 * activity.
 */
package com.garvofen.flashcode;

import android.content.Intent;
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
import com.garvofen.flashcode.adapter.FidelityCardListItemAdapter;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.FidelityCardItem;
import com.garvofen.flashcode.modele.AdRow;
import com.garvofen.flashcode.modele.GeneralRow;
import com.garvofen.flashcode.modele.MenuItem;
import com.garvofen.flashcode.utils.FAAnalytics;
import com.garvofen.flashcode.utils.GAAnalytics;

import java.util.ArrayList;
import java.util.List;

public class FidelityFragment extends BaseFragment {

    private RelativeLayout relativeLayoutTextCreate;

    RecyclerView recyclerViewFidelity;

    private RecyclerView.LayoutManager layoutManager;

    FidelityCardListItemAdapter adapter;

    List<FidelityCardItem> cardList = new ArrayList<FidelityCardItem>();

    ArrayList<GeneralRow> items = new ArrayList<GeneralRow>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // view is the BaseFragment field that findViews searches.
        view = inflater.inflate(R.layout.fragment_fidelity, container, false);
        if (currentActivity == null) {
            setCurrentActivity((AppCompatActivity) getActivity());
        }

        // The database manager must be initialised before loadCards calls getInstance.
        DatabaseManager.init(currentActivity);
        loadCards();
        findViews();
        setAdapter();
        return view;
    }

    /**
     * Clears and refills items rather than replacing it, keeping the object given to the adapter.
     * An ad row goes before cards 0, 4 and 7: three cards give Ad, C0, C1, C2; eight cards give
     * Ad, C0 to C3, Ad, C4 to C6, Ad, C7, which is 11 rows. No cards give no rows at all.
     */
    private void loadCards() {
        cardList = DatabaseManager.getInstance().getAllFidelityCard();
        items.clear();
        for (int i = 0; i < cardList.size(); i++) {

            if (i == 0 || i == 4 || i == 7) {
                items.add(new AdRow());
            }

            items.add(new MenuItem(cardList.get(i)));

        }
    }

    /**
     * The list is built again when the tab comes back, so a card deleted or saved in another
     * screen shows as it is now.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadCards();
        adapter.notifyDataSetChanged();
        // Exactly one of the list and the empty-state text is shown, decided by whether any card
        // exists.
        recyclerViewFidelity.setVisibility(cardList.isEmpty() ? View.GONE : View.VISIBLE);
        relativeLayoutTextCreate.setVisibility(cardList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void setAdapter() {

        adapter = new FidelityCardListItemAdapter(currentActivity, items);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerViewFidelity.setLayoutManager(layoutManager);

        recyclerViewFidelity.setHasFixedSize(true);
        recyclerViewFidelity.setAdapter(adapter);

        // Only the non-empty case is set here; onResume sets both views in every case.
        if (cardList.size() > 0) {
            recyclerViewFidelity.setVisibility(View.VISIBLE);
            relativeLayoutTextCreate.setVisibility(View.GONE);
        }
    }

    @Override
    public void findViews() {
        fragmentContainer = (FrameLayout) view.findViewById(R.id.fragment_container);
        relativeLayoutTextCreate = (RelativeLayout) view.findViewById(R.id.relativeLayoutTextCreate);
        recyclerViewFidelity = (RecyclerView) view.findViewById(R.id.recyclerViewFidelity);

    }

    @Override
    public void setupViews() {

    }

    @Override
    public void onPreDisplay() {
        // Analytics and Batch events are sent each time the tab is displayed, before the base
        // setup.
        FAAnalytics.logArrrivedOnLoyaltyCard();
        GAAnalytics.trackLaunchLoyaltyCard();
        Batch.User.trackEvent("tab_clicked", "tab_Loyaltycards");
        super.onPreDisplay();
        setCustomActionBarWithActionButton();
        relativeLayoutButtonActionBar.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), CreateFidelityCardActivity.class);
            startActivity(intent);
            // Finishing the host activity after starting creation removes it from the back stack.
            getActivity().finish();
        });
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public int getTitleResId() {
        return R.string.menu_fidelity;
    }
}
