/*
 * Fills the rows of a ListView from DataModel items, each shown with list_item_price_around.
 * getView inflates a row only when no recycled view is given. It caches the row's text views in a
 * ViewHolder kept as the view's tag, then copies the item's shop name, price, town and distance
 * into them. The two promotion lines are shown or hidden according to whether the item has a
 * promotion price.
 */
package com.garvofen.flashcode.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvofen.flashcode.R;

import java.util.ArrayList;

/**
 * Rows of the nearby prices list on the food product sheet: shop, price, town and distance, and
 * the promotion when there is one.
 */
public class PriceAdapter extends ArrayAdapter<DataModel> {

    /**
     * Holds the six text views of a row so that a reused row skips findViewById; it is stored as
     * the row view's tag.
     */
    private static class ViewHolder {
        TextView name;
        TextView price;
        TextView address;
        TextView distance;
        TextView promoPrice;
        TextView promoCondition;
    }

    public PriceAdapter(ArrayList<DataModel> data, Context context) {
        super(context, R.layout.list_item_price_around, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its holder attached only when the list has no view to recycle;
        // otherwise the holder is read back from the tag set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_price_around, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.textViewName);
            holder.price = (TextView) convertView.findViewById(R.id.textViewPrice);
            holder.address = (TextView) convertView.findViewById(R.id.textViewAddress);
            holder.distance = (TextView) convertView.findViewById(R.id.textViewDistance);
            holder.promoPrice = (TextView) convertView.findViewById(R.id.textViewPromoPrice);
            holder.promoCondition = (TextView) convertView.findViewById(R.id.textViewPromoCondition);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem takes the item at this position from the list passed to the constructor.
        DataModel dataModel = getItem(position);
        holder.name.setText(dataModel.getName());
        holder.price.setText(dataModel.getPrice());
        holder.address.setText(dataModel.getAddress());
        holder.distance.setText(dataModel.getDistance());
        // The promotion lines show only for a price with a promotion.
        int promoVisibility = TextUtils.isEmpty(dataModel.getPromoPrice()) ? View.GONE : View.VISIBLE;
        holder.promoPrice.setVisibility(promoVisibility);
        holder.promoCondition.setVisibility(promoVisibility);
        // Text is set even when the lines are hidden, so a recycled row never keeps an older
        // promotion's values.
        holder.promoPrice.setText(dataModel.getPromoPrice());
        holder.promoCondition.setText(dataModel.getPromoCondition());
        return convertView;
    }
}
