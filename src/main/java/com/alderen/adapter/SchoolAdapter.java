/*
 * Shows School entries in a RecyclerView, one row per entry with its name and a check icon that is
 * visible only when the entry reports itself checked. The adapter reads the list it was given on
 * each bind, so a change to a school's checked flag shows once the owner notifies the adapter.
 * Taps on a row are passed to an OnItemClickListener, if one has been set, with the position and
 * School bound to that row.
 */
package com.alderen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.R;
import com.alderen.model.School;

import java.util.List;

public class SchoolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // data
    private Context context;
    private List<School> list;

    /**
     * The list parameter is untyped but is read as School elements, so it must hold only School
     * objects or binding fails with a ClassCastException.
     */
    public SchoolAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it, since the RecyclerView attaches the returned
        // view itself.
        return new SchoolViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_school, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SchoolViewHolder schoolHolder = (SchoolViewHolder) holder;

        final School school = list.get(position);

        schoolHolder.tvSchoolName.setText(school.getName());

        // The null check runs at tap time, so a listener set after binding still receives taps.
        schoolHolder.llSchoolItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(schoolHolder.itemView, position, school);
                }
            }
        });
        // Both branches set the visibility because holders are reused. Without the else, a row
        // recycled from a checked school would keep its icon.
        if (list.get(position).getChecked()) {
            schoolHolder.ivSchoolIcon.setVisibility(View.VISIBLE);
        } else
            schoolHolder.ivSchoolIcon.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class SchoolViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llSchoolItem;
        private TextView tvSchoolName;
        private ImageView ivSchoolIcon;

        public SchoolViewHolder(View v) {
            super(v);

            llSchoolItem = (LinearLayout) v.findViewById(R.id.ll_item_school);
            tvSchoolName = (TextView) v.findViewById(R.id.tv_item_school);
            ivSchoolIcon = (ImageView) v.findViewById(R.id.iv_item_school_icon);
        }
    }

    // event
    public interface OnItemClickListener {
        void onItemClick(View view, int position, School school);
    }

    private OnItemClickListener onItemClickListener;

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }
}
