/*
 * Shows a read-only receipt preview with one row per ProShopStudent: full name, belt, item name,
 * item description and price. No click handling is attached; each bind only copies values from the
 * list entry at that position into the row's text views. The list is held by reference, so the
 * caller's later changes appear on the next bind.
 */
package com.alderen.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderen.R;
import com.alderen.model.ProShopStudent;

import java.util.List;

/**
 * Student list adapter that displays the cart receipt layout
 */
public class ProShopCartReceiptAdapter extends RecyclerView.Adapter<ProShopCartReceiptAdapter.ViewHolder> {

    private List<ProShopStudent> list;

    public ProShopCartReceiptAdapter(List<ProShopStudent> list) {

        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pro_shop_cart_receipt_preview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        ProShopStudent student = list.get(position);

        // The full name joins first and last name with a single space.
        holder.tvName.setText(student.getFirstName() + " " + student.getLastName());

        holder.tvBelt.setText(student.getBelt());

        holder.tvItemName.setText(student.getItemName());

        holder.tvDesc.setText(student.getItemDesc());

        // The price is shown after "$" with two decimals, so 12.5 becomes "$12.50"; String.format
        // uses the default locale.
        holder.tvPrice.setText("$" + String.format("%.2f", student.getPrice()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Package-private fields, read directly by onBindViewHolder; the generic findViewById
         * needs no casts.
         */
        TextView tvName, tvBelt, tvItemName, tvDesc,tvPrice;

        public ViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_name);
            tvBelt = itemView.findViewById(R.id.tv_belt);
            tvItemName = itemView.findViewById(R.id.tv_item_name);
            tvDesc = itemView.findViewById(R.id.tv_item_desc);
            tvPrice = itemView.findViewById(R.id.tv_price);
        }
    }
}
