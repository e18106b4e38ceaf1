/*
 * Lists price options as rows with a radio button and keeps a single selection across them. A tap
 * on a row's radio stores its adapter position in lastSelectedPosition and redraws all rows, so
 * every other radio is unchecked on rebind; the listener then gets the row's title and its price
 * parsed back from the displayed text. strPriceTitle preselects the first row whose title matches
 * it, once, and is then cleared. The caller supplies the item layout id, which must contain the
 * three view ids the holder looks up.
 */
package com.alderen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alderen.R;
import com.alderen.model.Cost;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.List;

/**
 * Adapter class to list the cost of Programs
 */

public class CostAdapter extends RecyclerView.Adapter<CostAdapter.ViewHolder> {
    /**
     * -1 means nothing has been tapped yet, so no row is checked by position.
     */
    private int lastSelectedPosition = -1;
    private List<Cost> offersList;
    private Context context;
    private OnItemClickListener onItemClickListener;
    /**
     * Title to preselect; an empty string turns preselection off. It must not be null, because
     * bind calls equals on it.
     */
    private String strPriceTitle;
    private int itemLayoutId;

    public CostAdapter(Context context, List<Cost> offersList, String strPriceTitle, int itemLayoutId) {
        this.offersList = offersList;
        this.context = context;
        this.strPriceTitle = strPriceTitle;
        this.itemLayoutId = itemLayoutId;
    }

    @Override
    public CostAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new CostAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CostAdapter.ViewHolder holder, final int position) {
        final Cost item = offersList.get(position);
        holder.tvCostName.setText(item.getPriceTitle());
        // getAmount is passed through Double.valueOf and shown with two decimals, so 45.5 becomes
        // "$45.50".
        holder.tvCostAmount.setText("$" +String.format("%.2f", Double.valueOf(item.getAmount())));
        // Checked state is reset first because the holder may last have shown another row.
        holder.rbCostSelect.setChecked(lastSelectedPosition == position);

        // Preselection happens once: after a matching title is checked the field is emptied, so
        // later binds rely only on lastSelectedPosition.
        if(!strPriceTitle.equals("") && item.getPriceTitle().equals(strPriceTitle)){
            holder.rbCostSelect.setChecked(true);
            //SET STRING TO EMPTY
            strPriceTitle = "";
        }
    }

    @Override
    public int getItemCount() {
        return offersList.size();
    }


    /**
     * A non-static inner class so the click handler can write lastSelectedPosition and call
     * notifyDataSetChanged on this adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvCostName;
        public TextView tvCostAmount;
        public RadioButton rbCostSelect;

        public ViewHolder(final View itemView) {
            super(itemView);
            tvCostName = (TextView)itemView.findViewById(R.id.tvCostName);
            tvCostAmount = (TextView)itemView.findViewById(R.id.tvCostAmount);
            rbCostSelect = (RadioButton)itemView.findViewById(R.id.rbCostSelect);

            rbCostSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // notifyDataSetChanged rebinds every row, and the check on
                    // lastSelectedPosition then leaves only this row checked.
                    lastSelectedPosition = getAdapterPosition();
                    notifyDataSetChanged();

                    if (onItemClickListener != null) {
                        // The "$" prefix is stripped and the rest parsed with the default-locale
                        // NumberFormat from index 0, so "$45.50" yields 45.5.
                        String strPrice = tvCostAmount.getText().toString().replaceAll("\\$","");
                        onItemClickListener.onItemClick(itemView, lastSelectedPosition, tvCostName.getText().toString(), NumberFormat.getInstance().parse(strPrice, new ParsePosition(0)).doubleValue());
                    }
                }
            });

        }

    }


    /**
     * Receives the row view, its position, the price title and the parsed price.
     */
    public interface OnItemClickListener{
        public void onItemClick(View view, int position, String priceTitle, double pricePerCount);
    }


    /**
     * Sets the listener notified when a cost is selected.
     */
    public void SetOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * A new title takes effect only when rows are next bound, and again applies once.
     */
    public void setPriceTitle(String strPriceTitle) {
        this.strPriceTitle = strPriceTitle;
    }



}
