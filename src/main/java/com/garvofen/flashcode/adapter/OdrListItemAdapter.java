/*
 * Shows a fixed list of offer rows, each with an icon, a title, a description, a discount in euros
 * and a validity deadline. The constructor fills five identical entries whose deadline is the
 * moment of construction. Binding only copies fields into the row's views, and the rows have no
 * click handling.
 */
package com.garvofen.flashcode.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvofen.flashcode.R;
import com.garvofen.flashcode.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public class OdrListItemAdapter extends RecyclerView.Adapter<OdrListItemAdapter.ViewHolder>
{
    private ArrayList<MenuItem> items = new ArrayList<>();

    /**
     * The list is built once here and never changes afterwards, so getItemCount always returns
     * five.
     */
    public OdrListItemAdapter()
    {
        items.clear();
        items.add(new MenuItem(R.drawable.ic_product, "Titre de l'ODR", "VLorem ipsum dolor sit amet, co  nsectetur adipiscing elit...", new Date(), 30));
        items.add(new MenuItem(R.drawable.ic_product, "Titre de l'ODR", "VLorem ipsum dolor sit amet, co  nsectetur adipiscing elit...", new Date(), 30));
        items.add(new MenuItem(R.drawable.ic_product, "Titre de l'ODR", "VLorem ipsum dolor sit amet, co  nsectetur adipiscing elit...", new Date(), 30));
        items.add(new MenuItem(R.drawable.ic_product, "Titre de l'ODR", "VLorem ipsum dolor sit amet, co  nsectetur adipiscing elit...", new Date(), 30));
        items.add(new MenuItem(R.drawable.ic_product, "Titre de l'ODR", "VLorem ipsum dolor sit amet, co  nsectetur adipiscing elit...", new Date(), 30));
    }

    @Override
    public OdrListItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_odr, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OdrListItemAdapter.ViewHolder holder, final int position) {
        MenuItem item = items.get(position);
        holder.imageViewItemIcon.setImageResource(item.icon);
        holder.textViewItemTitle.setText(item.title);
        // The discount is an integer amount followed by the euro sign, so 30 shows as 30€.
        holder.textViewItemDiscount.setText(item.discount+"\u20ac");
        holder.textViewItemDescription.setText(item.description);
        // The deadline is formatted with the shared StringUtils.displayDateFormat.
        holder.textViewItemValidityDeadline.setText(StringUtils.displayDateFormat.format(item.deadline));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the five child views once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView imageViewItemIcon;
        public TextView textViewItemTitle;
        public TextView textViewItemDiscount;
        public TextView textViewItemDescription;
        public TextView textViewItemValidityDeadline;
        public ViewHolder(View v) {
            super(v);
            imageViewItemIcon = (ImageView) itemView.findViewById(R.id.imageViewItemIcon);
            textViewItemTitle = (TextView) itemView.findViewById(R.id.textViewItemTitle);
            textViewItemDiscount = (TextView) itemView.findViewById(R.id.textViewItemDiscount);
            textViewItemDescription = (TextView) itemView.findViewById(R.id.textViewItemDescription);
            textViewItemValidityDeadline = (TextView) itemView.findViewById(R.id.textViewItemValidityDeadline);
        }
    }

    /**
     * Row data, private to this adapter and set only through its constructor.
     */
    private class MenuItem
    {
        public int icon;
        public String title;
        public String description;
        public Date deadline;
        public int discount;

        public MenuItem(int icon, String title, String description, Date deadline, int discount)
        {
            this.icon = icon;
            this.title = title;
            this.description = description;
            this.deadline = deadline;
            this.discount = discount;
        }
    }
}
