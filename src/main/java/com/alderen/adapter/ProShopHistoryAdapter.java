/*
 * Shows one row per pro shop purchase in a RecyclerView, giving the purchase date and the titles
 * of its ordered items joined into one line. The constructor takes the list and an OnSelectList
 * callback. onBindViewHolder reads the list by position and wires a click on the row container
 * that hands that purchase back to the callback. The list is held by reference, so changes to it
 * appear only after the owner notifies the adapter.
 */
package com.alderen.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.R;
import com.alderen.model.ProShopItems;

import java.util.List;

public class ProShopHistoryAdapter extends RecyclerView.Adapter<ProShopHistoryAdapter.ViewHolder> {
    private List<ProShopItems> list;
    /**
     * Called on every row tap, so it needs to be non-null by the time rows can be tapped.
     */
    private OnSelectList callback;

    public ProShopHistoryAdapter(List<ProShopItems> list, OnSelectList callback) {
        this.list = list;
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receipt_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ProShopItems item = list.get(position);
        // Puts ", " between titles and nothing after the last one; e.g. orders titled Gloves and
        // Belt give "Gloves, Belt", and an empty order list gives empty text.
        StringBuilder sb = new StringBuilder(item.getProShopOrders().size());
        for (int i = 0; i < item.getProShopOrders().size(); i++) {
            if (i == item.getProShopOrders().size() - 1) {
                sb.append(item.getProShopOrders().get(i).getTitle());
            } else {
                sb.append(item.getProShopOrders().get(i).getTitle()).append(", ");
            }
        }
        holder.tvDateTime.setText(item.getDate());
        holder.tvTitle.setText(sb);
        // The listener is set again on every bind, so a recycled row reports the purchase it now
        // shows and not one it showed before.
        holder.llReceiptList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSelectList(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDateTime;
        TextView tvTitle;
        LinearLayout llReceiptList;

        public ViewHolder(View itemView) {
            super(itemView);
            llReceiptList = itemView.findViewById(R.id.ll_receipt_list);
            tvDateTime = itemView.findViewById(R.id.tv_date_time);
            tvTitle = itemView.findViewById(R.id.tv_event_name);
        }
    }

    /**
     * Receives the purchase whose row was tapped.
     */
    public interface OnSelectList {
        void onSelectList(ProShopItems item);
    }
}
