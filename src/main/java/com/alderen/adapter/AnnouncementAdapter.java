/*
 * Binds each Announcement in the supplied list to one inflated item_announcement row, showing its
 * title, its message and a short "MMM dd" form of its update time. The list is kept by reference
 * and read on every bind and count, so rows reflect its contents whenever RecyclerView asks. Every
 * row uses the same holder type, so the cast in onBindViewHolder always matches what
 * onCreateViewHolder built.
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
import com.alderen.model.Announcement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapter class for the Announcement List
 */

public class AnnouncementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Announcement> announcementList;

    public AnnouncementAdapter(Context context, List<Announcement> announcementList) {
        this.context = context;
        this.announcementList = announcementList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_announcement, parent, false);

        return new AnnouncementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AnnouncementViewHolder announcementHolder = (AnnouncementViewHolder) holder;
        // The position indexes the list directly; there are no header or extra rows.
        Announcement announcement = announcementList.get(position);

        announcementHolder.tvTitle.setText(announcement.getTitle());
        announcementHolder.tvDetails.setText(announcement.getMessage());

        // The update time goes through String.valueOf first, so any value getUpdatedAt returns is
        // parsed as text against "yyyy-MM-dd hh:mm:ss"; a value with month 03 and day 05 shows as
        // "Mar 05".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        SimpleDateFormat toFormat = new SimpleDateFormat("MMM dd");
        Date date = new Date();
        // Stays empty if parsing fails, so the date view is cleared rather than keeping text from
        // a recycled row.
        String updatedText = "";
        try {
            date = simpleDateFormat.parse(String.valueOf(announcement.getUpdatedAt()));
            updatedText = toFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        announcementHolder.tvUpdated.setText(updatedText);

    }

    @Override
    public int getItemCount() {

        // The count is the current list size; an empty list shows no rows.
        return announcementList.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so each bind only sets text.
     */
    public static class AnnouncementViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle, tvDetails, tvUpdated;
        private LinearLayout llAnnouncementHolder;

        public AnnouncementViewHolder(View itemView) {
            super(itemView);

            llAnnouncementHolder = (LinearLayout) itemView.findViewById(R.id.ll_announcemnts);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_announcement_title);
            tvDetails = (TextView) itemView.findViewById(R.id.tv_announcement_details);
            tvUpdated = (TextView) itemView.findViewById(R.id.tv_announcement_date);
        }
    }
}
