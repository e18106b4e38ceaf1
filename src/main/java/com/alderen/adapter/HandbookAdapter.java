/*
 * Lists Handbook entries with a title and a reformatted last-updated time, and reports row taps to
 * an optional listener set after construction. Each bind strips ordinal suffixes from the stored
 * update string, parses and reformats it, then attaches a new click handler that captures that
 * row's Handbook and position. The list is kept by reference and read on each bind and count.
 */
package com.alderen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.R;
import com.alderen.model.Handbook;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapter class for the Handbook
 */
public class HandbookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnItemClickListener onItemClickListener;
    private List<Handbook> handbookList;

    public HandbookAdapter(Context context, List<Handbook> handbookList) {
        this.context = context;
        this.handbookList = handbookList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_handbook, parent, false);
        return new HandBookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HandBookViewHolder hvh = (HandBookViewHolder) holder;
        final Handbook handBook = handbookList.get(position);
        hvh.tvTitle.setText(handBook.getTitle());
        // Parses "yyyy-MM-dd HH:mm:ss" and shows "MMM dd hh:mm a", e.g. "2019-03-05 10:15:00"
        // becomes "Mar 05 10:15 AM".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd hh:mm a");
        // Input hours use 24-hour HH and output uses 12-hour hh with a marker, so an input hour of
        // 14 shows as "02" with "PM".
        SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        // Stays empty when parsing fails, so the date view is cleared instead of keeping a
        // recycled row's text.
        String updatedText="";
        try {
            // The lookbehind removes st, nd, rd or th only right after a digit, so "5th" becomes
            // "5" while the same letters elsewhere stay.
            date = fromFormat.parse(handBook.getUpdatedAt().replaceAll("(?<=\\d)(st|nd|rd|th)", ""));
            updatedText = simpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        hvh.tvUpdated.setText(updatedText);




        // The handler captures this row's Handbook and position; the null check means taps do
        // nothing until a listener is set.
        hvh.llHandbookHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(hvh.itemView, position, handBook);
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        return handbookList.size();
    }

    /**
     * Caches the row's text views and the layout that receives taps.
     */
    public static class HandBookViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle, tvDetails, tvUpdated;
        private LinearLayout llHandbookHolder;

        public HandBookViewHolder(View itemView) {
            super(itemView);
            llHandbookHolder = (LinearLayout) itemView.findViewById(R.id.ll_handbook_holder);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_handbook_title);
            tvDetails = (TextView) itemView.findViewById(R.id.tv_handbook_details);
            tvUpdated = (TextView) itemView.findViewById(R.id.tv_last_updated);
        }
    }

    /**
     * Receives the row view, its bound position and the Handbook shown there.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position, Handbook handbook);
    }

    /**
     * Sets the listener notified when a handbook item is clicked.
     */
    public void SetOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
