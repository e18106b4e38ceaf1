/*
 * Renders one mixed list of news, events and section headers, choosing each row's layout from the
 * view type stored on its ItemNewsEvent. getItemViewType maps that stored value to one of four
 * codes; onCreateViewHolder inflates the header layout for the two header codes and the shared
 * item_event layout for the two item codes; onBindViewHolder branches on the same code to set
 * header text or item fields. The adapter adds no headers itself, so the caller's list must
 * already hold header entries where sections begin, and positions index that list directly. News
 * rows show a newspaper icon and a "Posted:" date; event rows show a calendar icon, a large day, a
 * month and a start-to-end range. Taps on item rows go to an optional listener.
 */
package com.alderen.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.R;
import com.alderen.helper.BasicUtils;
import com.alderen.model.ItemNewsEvent;

import java.util.List;

/**
 * Adapter class for the News and Events
 */

public class EventNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These codes must match the values ItemNewsEvent.getViewType returns; any other value maps to
     * 0, for which onCreateViewHolder returns null.
     */
    private final int HEADER_NEWS = 1;
    private final int NEWS_TYPE = 2;
    private final int HEADER_EVENTS = 3;
    private final int EVENTS_TYPE = 4;
    private OnItemClickListener onItemClickListener;
    /**
     * Package-private reference to the caller's list, read on every bind and count.
     */
    List<ItemNewsEvent> itemNewsEventList;

    public EventNewsAdapter(List<ItemNewsEvent> itemNewsEventList) {
        this.itemNewsEventList = itemNewsEventList;
    }

    public void SetOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // News and event rows share one layout and holder type; they differ only in which views
        // the bind shows.
        if (viewType == NEWS_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == EVENTS_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == HEADER_NEWS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_event_section_header, parent, false);
            return new HeaderHolder(view);
        } else if (viewType == HEADER_EVENTS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_event_section_header, parent, false);
            return new HeaderHolder(view);
        } else {
            return null;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        // getItemViewType is re-evaluated for each branch; the cast below holds because
        // onCreateViewHolder built a HeaderHolder for this same code.
        if (getItemViewType(position) == HEADER_NEWS) {
            final HeaderHolder viewHolder = (HeaderHolder) holder;
            viewHolder.tvHeader.setText("NEWS");
        } else if (getItemViewType(position) == HEADER_EVENTS) {
            final HeaderHolder viewHolder = (HeaderHolder) holder;
            viewHolder.tvHeader.setText("EVENTS");
        } else if (getItemViewType(position) == NEWS_TYPE) {
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            final ItemNewsEvent selectedEvent = itemNewsEventList.get(position);

            // Visibility is set on each of these views every bind, since a recycled holder may
            // last have shown an event row.
            viewHolder.ivNewspaper.setVisibility(View.VISIBLE);
            viewHolder.ivIconCalendar.setVisibility(View.GONE);
            viewHolder.tvDate.setVisibility(View.GONE);
            viewHolder.tvMonth.setVisibility(View.GONE);


            // The "Posted:" text is built from BasicUtils.dateFormat of the schedule and set only
            // when the schedule is non-empty.
            if (!TextUtils.isEmpty(selectedEvent.getSchedule())) {
                String date = BasicUtils.dateFormat(selectedEvent.getSchedule());
                viewHolder.tvUpdated.setText("Posted: " + date);
            }

            viewHolder.tvTitle.setText(selectedEvent.getTitle());

            // Day and month text are filled here even though both views were just set to GONE for
            // news rows.
            if (!TextUtils.isEmpty(selectedEvent.getSchedule())) {
                viewHolder.tvDate.setText(BasicUtils.getDateDay(selectedEvent.getSchedule()));
                viewHolder.tvMonth.setText(BasicUtils.getDateMonth(selectedEvent.getSchedule()));
            }


            // The handler captures the position and item as bound; the null check lets the adapter
            // run with no listener set.
            viewHolder.llEventHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(viewHolder.itemView, position, selectedEvent);
                    }
                }
            });
        } else if (getItemViewType(position) == EVENTS_TYPE) {
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            final ItemNewsEvent selectedEvent = itemNewsEventList.get(position);

            // The mirror of the news branch: the newspaper icon is hidden and the calendar icon,
            // day and month are shown.
            viewHolder.ivNewspaper.setVisibility(View.GONE);
            viewHolder.ivIconCalendar.setVisibility(View.VISIBLE);
            viewHolder.tvDate.setVisibility(View.VISIBLE);
            viewHolder.tvMonth.setVisibility(View.VISIBLE);


            viewHolder.tvTitle.setText(selectedEvent.getTitle());

            if (!TextUtils.isEmpty(selectedEvent.getSchedule())) {
                // The range is the start and the end, each passed through
                // BasicUtils.changeDateFormat and joined with " - "; only the start is checked for
                // emptiness before this.
                String schedule = BasicUtils.changeDateFormat(selectedEvent.getSchedule()) + " - " +
                        BasicUtils.changeDateFormat(selectedEvent.getEnd_date());
                viewHolder.tvDate.setText(BasicUtils.getDateDay(selectedEvent.getSchedule()));
                viewHolder.tvUpdated.setText(schedule);
                viewHolder.tvMonth.setText(BasicUtils.getDateMonth(selectedEvent.getSchedule()));
            }


            viewHolder.llEventHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(viewHolder.itemView, position, selectedEvent);
                    }
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The stored type is compared against each code in turn; a value matching none returns 0.
        if (itemNewsEventList.get(position).getViewType() == HEADER_NEWS) {
            return HEADER_NEWS;
        } else if (itemNewsEventList.get(position).getViewType() == HEADER_EVENTS) {
            return HEADER_EVENTS;
        } else if (itemNewsEventList.get(position).getViewType() == NEWS_TYPE) {
            return NEWS_TYPE;
        } else if (itemNewsEventList.get(position).getViewType() == EVENTS_TYPE) {
            return EVENTS_TYPE;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return itemNewsEventList.size();
    }

    /**
     * Static holder for section header rows, with one title view set to "NEWS" or "EVENTS".
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {

        private TextView tvHeader;

        public HeaderHolder(View itemView) {
            super(itemView);
            tvHeader = (TextView) itemView.findViewById(R.id.tv_header_title);
        }
    }

    /**
     * Holder shared by news and event rows; it keeps every view either kind needs, and the bind
     * toggles which ones are visible.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle, tvDetails, tvUpdated;
        private LinearLayout llImageBackground;
        private ImageView ivIconGo, ivNewspaper, ivIconCalendar;
        private LinearLayout llEventHolder;
        private TextView tvMonth, tvDate;

        public ItemViewHolder(View itemView) {
            super(itemView);
            llEventHolder = (LinearLayout) itemView.findViewById(R.id.ll_event_holder);
            llImageBackground = (LinearLayout) itemView.findViewById(R.id.linear_layout_event);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_event_title);
            tvDetails = (TextView) itemView.findViewById(R.id.tv_event_details);
            tvUpdated = (TextView) itemView.findViewById(R.id.tv_event_date);
            tvMonth = (TextView) itemView.findViewById(R.id.tv_month);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date_big);
            ivIconGo = (ImageView) itemView.findViewById(R.id.iv_event_icon_go);
            ivNewspaper = (ImageView) itemView.findViewById(R.id.iv_newspaper_icon);
            ivIconCalendar = (ImageView) itemView.findViewById(R.id.iv_event_icon);

        }
    }

    /**
     * Receives the row view, its bound position and the news or event item.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position, ItemNewsEvent itemEvent);
    }
}
