/*
 * Shows the history menu: one row per scan category with its icon, name and stored scan count, and
 * tapping a row opens HistoryItemsActivity for that category. The constructor builds nine rows in
 * the order of the LIST_* codes. It then fills the counts from the database through
 * setCountValues, which also hands the row list to FlashCodeApp.
 */
package com.garvofen.flashcode.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.HistoryItemsActivity;
import com.garvofen.flashcode.R;
import com.garvofen.flashcode.db.DatabaseManager;

import java.util.ArrayList;

public class HistoryMenuListItemAdapter extends RecyclerView.Adapter<HistoryMenuListItemAdapter.ViewHolder>
{

    /**
     * Category codes stored with each scan. Their values 0 to 8 are also the indexes of the
     * matching rows in items and of the names in history_menu_items, and setCountValues depends on
     * that.
     */
    public static final int LIST_LINK = 1;
    public static final int LIST_PHONE_NUMBER = 2;
    public static final int LIST_PRODUCT = 0;
    public static final int LIST_LOCATION = 5;
    public static final int LIST_TEXT = 4;
    public static final int LIST_MESSAGE = 3;
    public static final int LIST_CONTACT = 8;
    public static final int LIST_EMAIL = 6;
    public static final int LIST_EVENT = 7;

    private Activity activity;
    private ArrayList<MenuItem> items = new ArrayList<>();

    public HistoryMenuListItemAdapter(Activity activity)
    {
        this.activity = activity;
        items.clear();
        // history_menu_items must hold at least nine names, in the same order as the codes: entry
        // 0 is product, 1 is link, and so on up to 8 for contact.
        String[] historyItems = activity.getResources().getStringArray(R.array.history_menu_items);
        // Each add lands at the index equal to its code (product 0, link 1, up to contact 8);
        // reordering these lines would put the counts on the wrong rows.
        items.add(new MenuItem(R.drawable.ic_product, historyItems[0], LIST_PRODUCT));
        items.add(new MenuItem(R.drawable.ic_link, historyItems[1], LIST_LINK));
        items.add(new MenuItem(R.drawable.ic_phone, historyItems[2], LIST_PHONE_NUMBER));
        items.add(new MenuItem(R.drawable.ic_message, historyItems[3], LIST_MESSAGE));
        items.add(new MenuItem(R.drawable.ic_text, historyItems[4], LIST_TEXT));
        items.add(new MenuItem(R.drawable.ic_location, historyItems[5], LIST_LOCATION));
        items.add(new MenuItem(R.drawable.ic_email, historyItems[6], LIST_EMAIL));
        items.add(new MenuItem(R.drawable.ic_event, historyItems[7], LIST_EVENT));
        items.add(new MenuItem(R.drawable.ic_contact, historyItems[8], LIST_CONTACT));

        // get counts
        setCountValues();

    }

    @Override
    public HistoryMenuListItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryMenuListItemAdapter.ViewHolder holder, final int position) {
        MenuItem item = items.get(position);
        holder.imageViewIcon.setImageResource(item.icon);
        holder.textViewTitle.setText(item.title);
        // A count of 12 is shown as (12).
        holder.textViewCount.setText("("+String.valueOf(item.count)+")");

        // navigate
        holder.itemView.setOnClickListener(view -> {
            // The category code is passed as the codeType extra to the list screen that opens.
            Intent intent = new Intent(activity, HistoryItemsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("codeType", item.type);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView imageViewIcon;
        public TextView textViewTitle;
        public TextView textViewCount;
        public ViewHolder(View v) {
            super(v);
            imageViewIcon = (ImageView) itemView.findViewById(R.id.imageViewItemIcon);
            textViewTitle = (TextView) itemView.findViewById(R.id.textViewItemTitle);
            textViewCount = (TextView) itemView.findViewById(R.id.textViewItemCount);
        }
    }

    /**
     * Row data; count starts at 0 and stays there until setCountValues runs.
     */
    public class MenuItem
    {
        public int icon;
        public String title;
        public int count;
        public int type;

        public MenuItem(int icon, String title, int type)
        {
            this.icon = icon;
            this.title = title;
            this.count = 0;
            this.type = type;
        }
    }

    /**
     * Indexes items by code value and relies on the order set in the constructor. It changes the
     * counts without notifying the adapter, so a caller that refreshes an existing menu must call
     * notifyDataSetChanged itself.
     */
    public void setCountValues()
    {
        DatabaseManager.init(activity);
        items.get(LIST_PRODUCT).count = DatabaseManager.getInstance().countCodesByType(LIST_PRODUCT);
        items.get(LIST_LINK).count = DatabaseManager.getInstance().countCodesByType(LIST_LINK);
        items.get(LIST_PHONE_NUMBER).count = DatabaseManager.getInstance().countCodesByType(LIST_PHONE_NUMBER);
        items.get(LIST_MESSAGE).count = DatabaseManager.getInstance().countCodesByType(LIST_MESSAGE);
        items.get(LIST_TEXT).count = DatabaseManager.getInstance().countCodesByType(LIST_TEXT);
        items.get(LIST_LOCATION).count = DatabaseManager.getInstance().countCodesByType(LIST_LOCATION);
        items.get(LIST_EMAIL).count = DatabaseManager.getInstance().countCodesByType(LIST_EMAIL);
        items.get(LIST_EVENT).count = DatabaseManager.getInstance().countCodesByType(LIST_EVENT);
        items.get(LIST_CONTACT).count = DatabaseManager.getInstance().countCodesByType(LIST_CONTACT);

        // FlashCodeApp receives this same list object, after all the counts are set.
        FlashCodeApp.getInstance().setScanTypeCount(items);
    }

}
