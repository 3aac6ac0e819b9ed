/*
 * Binds each deal of a list supplied by the caller to a row that reuses OdrListItemAdapter's
 * ViewHolder and the layout_item_odr layout. Each bind looks up the user's request status for that
 * deal in the database. The row then shows that status label in place of the refund value when one
 * exists, the HTML-decoded title and description, the formatted end date and the picture loaded
 * through Picasso. A tap opens PromotionDetailActivity with the deal, the status and the row
 * position.
 */
package com.garvofen.flashcode.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.PromotionDetailActivity;
import com.garvofen.flashcode.R;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.DealItem;
import com.garvofen.flashcode.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of the promotions list: picture, title, refund value or status of the user's request,
 * short description and end date. Tapping a row opens the deal.
 */
public class DealListItemAdapter extends RecyclerView.Adapter<OdrListItemAdapter.ViewHolder> {

    private static final String TAG = DealListItemAdapter.class.getSimpleName();

    private final Activity activity;
    /**
     * Kept as passed in, so getItemCount always follows this list's current size.
     */
    private final List<DealItem> deals;

    public DealListItemAdapter(Activity activity, List<DealItem> deals) {
        this.activity = activity;
        this.deals = deals;
    }

    @Override
    public OdrListItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Row layout and holder come from the ODR list adapter, so both lists share the same row
        // views.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_odr, parent, false);
        return new OdrListItemAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OdrListItemAdapter.ViewHolder holder, final int position) {
        final DealItem deal = deals.get(position);
        // Every bind initializes the database manager and runs one status query by the deal's id,
        // so the status shown is read when the row is bound.
        DatabaseManager.init(activity);
        final String status = DatabaseManager.getInstance().getDealStatusByIdDeal(deal.getIdDeal());

        // Title and short description go through StringUtils.doubleDecodeFromHtml before display.
        holder.textViewItemTitle.setText(StringUtils.doubleDecodeFromHtml(deal.getDeal()));
        holder.textViewItemDescription.setText(StringUtils.doubleDecodeFromHtml(deal.getShortDescription()));
        // A request already sent shows its status in place of the refund value.
        String statusLabel = FlashCodeApp.getInstance().getStatusCompleteLabel(status);
        holder.textViewItemDiscount.setText(statusLabel != null ? statusLabel : deal.getRepaymentValue());
        // Cleared first because holders are recycled: otherwise a deal with an empty or unparsable
        // end date would keep the previous row's date.
        holder.textViewItemValidityDeadline.setText("");
        if (!TextUtils.isEmpty(deal.getEndDate())) {
            // The end date is parsed with dbDateTimeFormat and printed with displayDateFormat; a
            // failure is only logged and the field stays blank.
            try {
                holder.textViewItemValidityDeadline.setText(StringUtils.displayDateFormat.format(StringUtils.dbDateTimeFormat.parse(deal.getEndDate())));
            } catch (Exception e) {
                Log.e(TAG, "Unable to parse end date [" + deal.getEndDate() + "]");
            }
        }
        // The placeholder icon is set on every bind so that a recycled row without a picture URL
        // does not keep another deal's image; with a URL, Picasso replaces it once loaded.
        holder.imageViewItemIcon.setImageResource(R.drawable.ic_product);
        if (!TextUtils.isEmpty(deal.getUrlSmallPicture())) {
            Picasso.with(activity).load(deal.getUrlSmallPicture()).into(holder.imageViewItemIcon);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the deal itself as a Serializable, the status read at
                // bind time and this row's position.
                Intent intent = new Intent(activity, PromotionDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(PromotionDetailActivity.PROMOTION, deal);
                bundle.putString(PromotionDetailActivity.PROMOTION_STATUS, status);
                bundle.putInt(PromotionDetailActivity.PROMOTION_POSITION, position);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return deals.size();
    }
}
