/*
 * Shows one row per charge on a receipt: a name, a price title and the amount as a dollar figure.
 * It reuses the item_receipt_details layout, placing the name in the title view and the price
 * title in the description view. The list comes from the constructor and is read by position on
 * each bind.
 */
package com.alderen.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderen.R;
import com.alderen.model.KarateMan;

import java.util.List;

public class ReceiptDetailAdapter extends RecyclerView.Adapter<ReceiptDetailAdapter.ViewHolder> {
    private List<KarateMan> list;
    /**
     * Only a working value: each bind overwrites it before formatting, so it holds the amount of
     * the last bound row.
     */
    private double amount;

    public ReceiptDetailAdapter(List<KarateMan> list) {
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
        KarateMan item = list.get(position);
        amount = item.getAmount();
        holder.tvName.setText(item.getKarateName());
        holder.tvTitle.setText(item.getPriceTitle());
        // Rounds to two decimals; e.g. an amount of 45 shows as "$45.00" and 19.999 as "$20.00".
        holder.tvPrice.setText("$" + String.format("%.2f", amount));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvTitle;
        TextView tvPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_item_title);
            tvTitle = itemView.findViewById(R.id.tv_item_desc);
            tvPrice = itemView.findViewById(R.id.tv_price);
        }
    }
}
