/*
 * Binds a list of shop items to RecyclerView rows. Each row loads the item's image through Picasso
 * with a placeholder, and shows the title, description, price to two decimals, and quantity. Two
 * arrow icons toggle the row between an enlarged view, with a bigger thumbnail and changed text
 * sizes, and a compact one. A tap on the row passes the item to ProShopActivity's static
 * onShopItemSelected listener. The context given to the constructor is used only to convert dp to
 * pixels.
 */
package com.alderen.proshop;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alderen.R;

import java.util.List;

public class ProShopItemAdapter extends RecyclerView.Adapter<ProShopItemAdapter.ViewHolder> {

    private List<ProShopItem> list;
    private Animation animation;
    private Context context;

    public ProShopItemAdapter(Context context, List<ProShopItem> list) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_proshop, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Final so the click listeners below capture this position's item and holder.
        final ProShopItem item = list.get(position);
        Picasso.with(ProShopActivity.getInstance()).load(item.getImageUrl())
                .placeholder(R.drawable.ic_image_holder).into(holder.ivThumbImage);
        holder.tvTitle.setText(item.getTitle());
        holder.tvDesc.setText(item.getDescription());
        // The price is stored as a String; a missing price shows as 0 and a non-numeric one throws
        // here. For example, "12.5" is shown as "$12.50", formatted in the default locale.
        Double price = item.getPrice() == null ? 0 : new Double(item.getPrice());
        String newPrice = "$" + String.format("%.2f", price);
        holder.tvPrice.setText(newPrice);
        holder.tvQuantity.setText("Qty: " + item.getQuantity());

        // Expanding adds 60 dp to the thumbnail's height and 40 dp to its width, starting from its
        // current size. It also hides this arrow, so the row cannot grow twice before a collapse.
        // From the 40 by 40 dp collapsed size, the thumbnail becomes 100 dp tall by 80 dp wide.
        holder.ivArrowUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.ivArrowUp.setVisibility(View.GONE);
                holder.ivArrowDown.setVisibility(View.VISIBLE);
                holder.ivThumbImage.getLayoutParams().height = holder.ivThumbImage.getLayoutParams().height + dpToPx(60);
                holder.ivThumbImage.getLayoutParams().width = holder.ivThumbImage.getLayoutParams().width + dpToPx(40);
                // setTextSize with a bare number sets the size in sp.
                holder.tvTitle.setTextSize(22);
                holder.tvDesc.setTextSize(17);
                holder.tvQuantity.setTextSize(10);
                holder.tvPriceLabel.setTextSize(8);
                holder.tvPrice.setTextSize(10);
            }
        });

        holder.ivArrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.ivArrowUp.setVisibility(View.VISIBLE);
                holder.ivArrowDown.setVisibility(View.GONE);
                // Collapsing sets a fixed 40 by 40 dp rather than undoing the expand, then
                // restores the compact text sizes.
                holder.ivThumbImage.getLayoutParams().height = dpToPx(40);
                holder.ivThumbImage.getLayoutParams().width = dpToPx(40);
                holder.tvTitle.setTextSize(17);
                holder.tvDesc.setTextSize(12);
                holder.tvQuantity.setTextSize(13);
                holder.tvPriceLabel.setTextSize(10);
                holder.tvPrice.setTextSize(13);
            }
        });

        holder.llProShopItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static listener on ProShopActivity must be set before a row is tapped.
                ProShopActivity.onShopItemSelected.onShopItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each row view once when the holder is created, so binding does no findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llProShopItem;
        LinearLayout llPrice;
        LinearLayout llTitle;
        ImageView ivThumbImage;
        ImageView ivArrowUp;
        ImageView ivArrowDown;
        TextView tvTitle;
        TextView tvDesc;
        TextView tvQuantity;
        TextView tvPrice;
        TextView tvPriceLabel;

        public ViewHolder(View v) {
            super(v);
            llProShopItem = v.findViewById(R.id.ll_proshop_item);
            llPrice = v.findViewById(R.id.ll_item_price);
            llTitle = v.findViewById(R.id.ll_item_title);
            ivThumbImage = v.findViewById(R.id.iv_item);
            ivArrowUp = v.findViewById(R.id.iv_arrow_up);
            ivArrowDown = v.findViewById(R.id.iv_arrow_down);
            tvTitle = v.findViewById(R.id.tv_title);
            tvDesc = v.findViewById(R.id.tv_desc);
            tvQuantity = v.findViewById(R.id.tv_quantity);
            tvPrice = v.findViewById(R.id.tv_price);
            tvPriceLabel = v.findViewById(R.id.tv_price_label);
        }
    }

    /**
     * Converts dp to whole pixels using the screen density, truncating the result; at density 2.0,
     * 60 dp gives 120 px.
     */
    private int dpToPx(int size){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
    }
}
