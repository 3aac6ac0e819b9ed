/*
 * Feeds a RecyclerView that mixes fidelity card rows and ad rows from one GeneralRow list.
 * getItemViewType returns TYPE_AD for AdRow entries and TYPE_CARD for all others.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the row to AdRow or
 * MenuItem for AdHolder or ViewHolder. The Activity is kept in a static field that both static
 * holders use for ad loading, Picasso, database access and for starting FidelityCardDetailActivity
 * when a card is tapped.
 */
package com.garvofen.flashcode.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garvofen.flashcode.FidelityCardDetailActivity;
import com.garvofen.flashcode.R;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.CompanyItem;
import com.garvofen.flashcode.modele.AdRow;
import com.garvofen.flashcode.modele.GeneralRow;
import com.garvofen.flashcode.modele.MenuItem;
import com.garvofen.flashcode.singleton.AdsSingleton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FidelityCardListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    static int TYPE_CARD = 1;
    static int TYPE_AD = 2;

    ArrayList<GeneralRow> generalRows = new ArrayList<>();
    /**
     * Static so the static holder classes can reach it; each new adapter overwrites it, so every
     * holder uses the Activity given most recently.
     */
    static Activity activity;


    public FidelityCardListItemAdapter(Activity activity, ArrayList<GeneralRow> generalRows) {
        this.activity = activity;
        // The caller's list is kept as is, so getItems returns that same object, and changes to it
        // show only after a notify call.
        this.generalRows = generalRows;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            // Inflated against the parent for its layout params but not attached, because
            // RecyclerView attaches the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_ad, parent, false);
            return new AdHolder(view);
        }
        // Every type other than TYPE_AD gets the card layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_fidelity, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GeneralRow generalRow = generalRows.get(position);
        // Rows that are not AdRow must be MenuItem, or the cast below throws ClassCastException.
        if (getItemViewType(position) == TYPE_AD) {
            ((AdHolder) holder).bindAd((AdRow)generalRow, position);
        } else {
            ((ViewHolder) holder).bindCard((MenuItem)generalRow, position);
        }
    }

    @Override
    public int getItemCount() {
        return generalRows.size();
    }

    public ArrayList<GeneralRow> getItems() {
        return generalRows;
    }

    @Override
    public int getItemViewType(int position) {
        // The choice depends only on the row's runtime class.
        if (generalRows.get(position) instanceof AdRow) {
            return TYPE_AD;
        }
        return TYPE_CARD;
    }

    public static class AdHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout adContainer;

        AdHolder(View itemView) {
            super(itemView);
            adContainer = (RelativeLayout) itemView.findViewById(R.id.adContainer);
        }

        /**
         * Loads and shows an ad in adContainer through AdsSingleton, passing the adapter position
         * i.
         */
        public void bindAd(AdRow adRow, int i) {
            AdsSingleton.getInstance().loadAndShowAdManagerAdViewCardList(activity, adContainer, i);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public CardView cardViewMain;
        public ImageView imageViewItemIcon;
        public TextView textViewItemTitle;
        public TextView textViewItemDiscount;
        public TextView textViewItemDescription;
        public TextView textViewItemValidityDeadline;

        public ViewHolder(View itemView) {
            super(itemView);

            cardViewMain = itemView.findViewById(R.id.cardViewMain);

            imageViewItemIcon = itemView.findViewById(R.id.imageViewItemIcon);
            imageViewItemIcon.setBackgroundColor(Color.TRANSPARENT);
            textViewItemTitle = itemView.findViewById(R.id.textViewItemTitle);
            textViewItemDiscount = itemView.findViewById(R.id.textViewItemDiscount);
            textViewItemDescription = itemView.findViewById(R.id.textViewItemDescription);
            textViewItemValidityDeadline = itemView.findViewById(R.id.textViewItemValidityDeadline);
        }

        public void bindCard(MenuItem generalRow, int i) {

            // Clears any image left from a recycled row before a new one is chosen.
            imageViewItemIcon.setImageResource(0);
            imageViewItemIcon.setImageResource(android.R.color.transparent);

            String companyName = "";
            // Image precedence: the card's own picture URL first, then the logo of the company
            // found by companyId, then the default ic_fidelity drawable.
            if (!TextUtils.isEmpty(generalRow.card.getPictureUrl())) {
                Picasso.with(activity).load(generalRow.card.getPictureUrl()).skipMemoryCache().into(imageViewItemIcon);
            } else if(generalRow.card != null && !TextUtils.isEmpty(generalRow.card.getCompanyId())){
                // Use the logo and name of the card's company if it is known
                DatabaseManager.init(activity);
                // DatabaseManager.init runs with the activity before getInstance on every such
                // bind; a null lookup falls back to the default icon.
                CompanyItem companyItem = DatabaseManager.getInstance().getCompanyByCompanyId(generalRow.card.getCompanyId());
                if (companyItem != null) {
                    companyName = companyItem.getCompany();
                    Picasso.with(activity).load(companyItem.getUrlLogoCompany()).skipMemoryCache().into(imageViewItemIcon);
                } else {
                    imageViewItemIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_fidelity));
                }
            } else {
                imageViewItemIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_fidelity));
            }

            // A company name from the database lookup takes precedence. Otherwise the row's own
            // company text is shown, which is always the case when a picture URL exists, since the
            // lookup is then skipped.
            if (!TextUtils.isEmpty(companyName)) {
                textViewItemTitle.setText(companyName);
            } else {
                textViewItemTitle.setText(generalRow.company);
            }

            // The description line shows the row's username.
            textViewItemDescription.setText(generalRow.username);

            // LISTENERS
            cardViewMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Show details activity
                    Intent intent = new Intent(activity, FidelityCardDetailActivity.class);

                    // transfer data to second activity as serializable
                    Bundle bundle = new Bundle();
                    // Passes the card's code id under "fidelityCardId" and the position i captured
                    // when the row was bound under "fidelityCardPosition".
                    bundle.putSerializable("fidelityCardId", generalRow.card.getCodeId());
                    bundle.putInt("fidelityCardPosition", i);

                    intent.putExtras(bundle);

                    activity.startActivity(intent);
                }
            });
        }
    }
}
