/*
 * Renders a list of Schedule records as RecyclerView rows, each with a title, a description and a
 * reformatted last-updated time. The list given to the constructor is kept as is and read on every
 * bind and count, so changes to it show only after the owner notifies the adapter. Row taps go to
 * an optional OnItemClickListener. The listener is looked up when the tap happens, so it can be
 * registered before or after rows are bound.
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
import com.alderen.model.Schedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // data
    private Context context;
    private List<Schedule> scheduleList;

    public ScheduleAdapter(Context context, List<Schedule> listSchedule) {
        this.context = context;
        this.scheduleList = listSchedule;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the returned row view itself, so the
        // view must not already have parent as its parent.
        return new ScheduleViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_schedule, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ScheduleViewHolder scheduleHolder = (ScheduleViewHolder) holder;
        final Schedule sched = scheduleList.get(position);

        String title = sched.getTitle();
        String desc = sched.getDescription();

        // Every text field is set on each bind because holders are reused, so a recycled row never
        // keeps another schedule's values.
        scheduleHolder.tvTitle.setText(title);
        scheduleHolder.tvEffectivity.setText(desc);

        // The output pattern uses a 12-hour clock with an AM/PM marker, so an input hour of 14 is
        // shown as 02 with PM.
        SimpleDateFormat toFormat = new SimpleDateFormat("MMM dd hh:mm a");
        Date date = new Date();

        // Input is expected as year-month-day with a 24-hour time. getUpdatedAt must not return
        // null, since replaceAll is called on its result.
        SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strDate = sched.getUpdatedAt();
        // strip ordinal suffixes such as "1st" or "2nd" before parsing
        strDate = strDate.replaceAll("(?<=\\d)(st|nd|rd|th)", "");
        // This stays empty if parsing fails, so an unparsable timestamp leaves the updated field
        // blank rather than showing the current time first held in date.
        String strUpdatedAt = "";
        try {
            date = fromFormat.parse(strDate);
            strUpdatedAt = toFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        scheduleHolder.tvUpdated.setText(strUpdatedAt);

        // The callback gets the position and Schedule captured at bind time, plus the row's root
        // view rather than the tapped LinearLayout.
        scheduleHolder.llScheduleHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(scheduleHolder.itemView, position, sched);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return scheduleList.size();
    }

    public static class ScheduleViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llScheduleHolder;
        private TextView tvTitle;
        private TextView tvEffectivity;
        private TextView tvUpdated;

        public ScheduleViewHolder(View v) {
            super(v);

            llScheduleHolder = (LinearLayout) v.findViewById(R.id.ll_schedule_holder);
            tvTitle = (TextView) v.findViewById(R.id.tv_schedule_title);
            tvEffectivity = (TextView) v.findViewById(R.id.tv_effective_date);
            tvUpdated = (TextView) v.findViewById(R.id.tv_last_updated);
        }
    }

    // event
    public interface OnItemClickListener {
        void onItemClick(View view, int position, Schedule schedule);
    }

    private OnItemClickListener onItemClickListener;

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }
}
