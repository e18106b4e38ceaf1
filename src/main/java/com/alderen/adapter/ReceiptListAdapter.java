/*
 * Shows one row per receipt with its date and event name, and passes the tapped receipt to a
 * SelectEvent callback. It inflates the same item_receipt_list layout as the pro shop history
 * list, filling the view with id tv_event_name with the event name. Rows come from the list given
 * to the constructor, read by position on each bind.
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
import com.alderen.model.Receipt;

import java.util.List;

public class ReceiptListAdapter extends RecyclerView.Adapter<ReceiptListAdapter.ViewHolder> {
    private List<Receipt> list;
    /**
     * Called on every row tap, so it needs to be non-null by the time rows can be tapped.
     */
    private SelectEvent callback;

    public ReceiptListAdapter(List<Receipt> list, SelectEvent callback) {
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
        final Receipt receipt = list.get(position);
        holder.tvDateTime.setText(receipt.getReceiptDate());
        holder.tvEventName.setText(receipt.getReceiptEventName());
        // The listener is set on every bind so a recycled row reports the receipt it currently
        // shows, not one it showed before.
        holder.llReceiptList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSelectEvent(receipt);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDateTime;
        TextView tvEventName;
        LinearLayout llReceiptList;

        public ViewHolder(View itemView) {
            super(itemView);
            llReceiptList = itemView.findViewById(R.id.ll_receipt_list);
            tvDateTime = itemView.findViewById(R.id.tv_date_time);
            tvEventName = itemView.findViewById(R.id.tv_event_name);
        }
    }

    /**
     * Receives the receipt of the tapped row.
     */
    public interface SelectEvent {
        void onSelectEvent(Receipt receipt);
    }
}
