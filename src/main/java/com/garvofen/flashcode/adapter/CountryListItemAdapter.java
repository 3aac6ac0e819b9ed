/*
 * Backs a filterable list of countries held as Locale objects, each row showing getDisplayCountry
 * in the default locale's language. The constructor's list stays in originalItemList. itemList,
 * the rows shown, stays null, and getCount stays 0, until the filter publishes a non-empty result.
 * CompanyFilter matches by prefix against the rows currently shown, so each constraint narrows
 * what is visible, and an empty constraint restores the full list. getView stores its last
 * arguments so updateList can bind the same row again.
 */
package com.garvofen.flashcode.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvofen.flashcode.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryListItemAdapter extends BaseAdapter implements Filterable {
    private final CountryListItemAdapter self = this;
    /**
     * Rows shown; null until the first non-empty filter result is published.
     */
    private List<Locale> itemList;
    private List<Locale> originalItemList;
    private final Activity activity;
    private final LayoutInflater inflater;
    private View view;
    private ViewGroup viewGroup;
    private int currentPosition;
    private Filter countryFilter;

    public CountryListItemAdapter(Activity activity, List<Locale> items) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.originalItemList = items;
    }

    /**
     * Stored as the row tag; the country text goes into the layout view with id
     * textViewCompanyName.
     */
    class ViewHolder {
        ImageView icon;
        TextView countryName;
    }

    @Override
    public int getCount() {
        return itemList != null ? itemList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return itemList != null ? itemList.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        view = convertView;
        viewGroup = parent;
        currentPosition = position;
        // A new row is inflated and tagged only when no recycled view is passed in.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_country, null);
            holder = new ViewHolder();
            holder.countryName = view.findViewById(R.id.textViewCompanyName);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Locale cardItem = itemList.get(currentPosition);

        // Country name in the default locale's language, e.g. Locale("", "FR") gives "France" when
        // the default locale is English.
        String companyName = cardItem.getDisplayCountry();
        holder.countryName.setText(companyName);

        return view;
    }

    /**
     * Binds the last row given to getView again; the result is not used.
     */
    public void updateList() {
        getView(currentPosition, view, viewGroup);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        if (countryFilter == null)
            countryFilter = new CompanyFilter();
        return countryFilter;
    }

    private class CompanyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() != 0) {

                List<Locale> filterList = new ArrayList<Locale>();
                // Searches itemList, not originalItemList, so results only shrink while typing.
                // Because itemList starts null, any non-empty constraint matches nothing until an
                // empty constraint has published the full list.
                if (itemList != null && itemList.size() > 0) {
                    for (Locale country : itemList) {
                        String countryName = country.getDisplayCountry().toUpperCase();
                        // Case-insensitive prefix test: constraint "ge" becomes "GE", which keeps
                        // "GERMANY" but not "NIGERIA".
                        if (countryName.startsWith(constraint.toString().toUpperCase())) {
                            filterList.add(country);
                        }
                    }
                }

                results.values = filterList;
                results.count = filterList.size();
            } else {
                results.values = originalItemList;
                results.count = originalItemList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // An empty result leaves itemList unchanged and only invalidates observers.
            if (results.count == 0)
                notifyDataSetInvalidated();
            else {
                itemList = (List<Locale>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
