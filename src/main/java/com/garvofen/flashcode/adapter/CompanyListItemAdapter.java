/*
 * Backs a filterable list of companies. Each row shows the company name, with HTML converted to
 * text by StringUtils.fromHtml, and shows the company logo through Picasso when a logo URL exists.
 * The list given to the constructor stays in originalItemList. itemList holds the rows on screen;
 * it stays null, so getCount is 0, until CompanyFilter publishes a non-empty result.
 * performFiltering searches the full list, and publishResults swaps itemList and notifies
 * observers. getView also records its last position, view and parent so updateList can bind that
 * row again.
 */
package com.garvofen.flashcode.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvofen.flashcode.R;
import com.garvofen.flashcode.entity.db.CompanyItem;
import com.garvofen.flashcode.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CompanyListItemAdapter extends BaseAdapter implements Filterable {
    private final CompanyListItemAdapter self = this;
    /**
     * Rows currently shown; only publishResults replaces it, and after an empty constraint it is
     * the originalItemList object itself.
     */
    private List<CompanyItem> itemList;
    /**
     * Full list from the constructor; every filter pass searches it.
     */
    private List<CompanyItem> originalItemList;
    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * Together with viewGroup and currentPosition, this holds the arguments of the latest getView
     * call for updateList.
     */
    private View view;
    private ViewGroup viewGroup;
    private int currentPosition;
    private Filter companyFilter;

    public CompanyListItemAdapter(Activity activity, List<CompanyItem> items) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.originalItemList = items;
    }

    /**
     * Stored as the row's tag so a recycled row reuses its child views without another
     * findViewById.
     */
    class ViewHolder {
        ImageView icon;
        TextView companyName;
    }

    @Override
    public int getCount() {
        // Stays 0 until the first filter result is published, because the constructor never sets
        // itemList.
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
        // A null convertView means no recycled row is available, so a new row is inflated and gets
        // a new holder as its tag; otherwise the holder stored earlier is reused.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_company, null);
            holder = new ViewHolder();
            holder.icon = view.findViewById(R.id.imageViewLogo);
            holder.companyName = view.findViewById(R.id.textViewCompanyName);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // itemList must be non-null here, which holds once getCount has returned more than zero.
        CompanyItem cardItem = itemList.get(currentPosition);

        String companyName = StringUtils.fromHtml(cardItem.getCompany());
        holder.companyName.setText(companyName);

        if (!TextUtils.isEmpty(cardItem.getUrlLogoCompany())) {
            holder.icon.setVisibility(View.VISIBLE);
            // skipMemoryCache keeps Picasso from reading or storing this logo in its memory cache.
            Picasso.with(activity).load(cardItem.getUrlLogoCompany()).skipMemoryCache().into(holder.icon);
        } else {
            // Cancelling first stops a load started for the row's earlier company from setting its
            // logo after the row is recycled; the image is then cleared and hidden.
            Picasso.with(activity).cancelRequest(holder.icon);
            holder.icon.setImageDrawable(null);
            holder.icon.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Binds the row last passed to getView again, using the stored position, view and parent; the
     * returned view is discarded.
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
        // Created once on first request and reused, so all callers share one Filter.
        if (companyFilter == null)
            companyFilter = new CompanyFilter();
        return companyFilter;
    }

    private class CompanyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // A null or empty constraint skips matching and returns the whole original list.
            if (constraint != null && constraint.length() != 0) {

                List<CompanyItem> filterList = new ArrayList<CompanyItem>();

                // Filter the original list in both cases
                if (itemList != null) {
                    // The original list is searched, so a shorter constraint widens the result
                    // again.
                    for (CompanyItem cd : originalItemList) {
                        // The HTML-converted name and the constraint both lose all whitespace and
                        // are upper-cased before a substring test, e.g. name "Big Shop" becomes
                        // "BIGSHOP", which contains constraint "g sh" as "GSH".
                        String company = org.apache.commons.lang3.StringUtils.deleteWhitespace(StringUtils.fromHtml(cd.getCompany()));
                        String deleteWhitespaceForFilterText = org.apache.commons.lang3.StringUtils.deleteWhitespace(constraint.toString());
                        if (company.toUpperCase().contains(deleteWhitespaceForFilterText.toUpperCase())) {
                            filterList.add(cd);
                        }
                    }
                } else {
                    for (CompanyItem cd : originalItemList) {
                        String company = org.apache.commons.lang3.StringUtils.deleteWhitespace(StringUtils.fromHtml(cd.getCompany()));
                        String deleteWhitespaceForFilterText = org.apache.commons.lang3.StringUtils.deleteWhitespace(constraint.toString());
                        if (company.toUpperCase().contains(deleteWhitespaceForFilterText.toUpperCase())) {
                            filterList.add(cd);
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
            // With no match, itemList keeps its previous rows and observers only get
            // notifyDataSetInvalidated; only a non-empty result replaces itemList.
            if (results.count == 0)
                notifyDataSetInvalidated();
            else {
                itemList = (List<CompanyItem>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
