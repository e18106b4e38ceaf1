/*
 * Renders the line items of a pro shop receipt: title, description, line total and, for quantities
 * other than one, a note of quantity times unit price. Prices arrive as strings and are parsed on
 * every bind. A value that isn't a valid number makes Double.parseDouble throw
 * NumberFormatException while the row is being bound.
 */
package com.alderen.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderen.R;
import com.alderen.proshop.ProShopItem;

import java.util.List;

public class ProShopReceiptDetailAdapter extends RecyclerView.Adapter<ProShopReceiptDetailAdapter.ViewHolder> {
    private List<ProShopItem> list;

    public ProShopReceiptDetailAdapter(List<ProShopItem> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receipt_details, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProShopItem item = list.get(position);
        // The line total is unit price times count; e.g. price "12.5" and count 3 give 37.5, shown
        // as "$37.50" with the note "3X12.50".
        double price = Double.parseDouble(item.getPrice());
        double itemTotal = (price * item.getItemCount());
        // Only a count of exactly one hides the note; zero or any other count shows it. GONE also
        // frees the note's space in the row.
        if (item.getItemCount() != 1) {
            holder.tvItemCount.setVisibility(View.VISIBLE);
            holder.tvItemCount.setText(item.getItemCount() + "X" + String.format("%.2f", Double.parseDouble(item.getPrice())));
        } else {
            holder.tvItemCount.setVisibility(View.GONE);
        }
        holder.tvTitle.setText(item.getTitle());
        holder.tvDesc.setText(item.getDescription());
        // "%.2f" rounds to two decimals using the default locale, so the decimal separator follows
        // the device settings.
        holder.tvPrice.setText("$" + String.format("%.2f", itemTotal));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvDesc;
        TextView tvPrice;
        TextView tvItemCount;

        public ViewHolder(View itemView) {
            super(itemView);
            tvItemCount = itemView.findViewById(R.id.tv_item_count);
            tvTitle = itemView.findViewById(R.id.tv_item_title);
            tvDesc = itemView.findViewById(R.id.tv_item_desc);
            tvPrice = itemView.findViewById(R.id.tv_price);
        }
    }
}
