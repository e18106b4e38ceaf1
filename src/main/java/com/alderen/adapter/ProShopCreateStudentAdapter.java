/*
 * Lists created students by full name and passes a tapped row's student and position to the
 * ClickStudent callback given at construction. Each bind sets a new click handler on the name
 * layout that captures the student and position at bind time. The list is held by reference and
 * read on each bind and count.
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
import com.alderen.model.ProShopStudent;

import java.util.List;

/**
 * This is the created student list adapter
 */
public class ProShopCreateStudentAdapter extends RecyclerView.Adapter<ProShopCreateStudentAdapter.ViewHolder> {

    private List<ProShopStudent> list;
    private ClickStudent callback;

    public ProShopCreateStudentAdapter(List<ProShopStudent> list, ClickStudent callback) {

        this.list = list;
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pro_shop_created_student, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // Declared final so the click handler below can capture it along with position.
        final ProShopStudent student = list.get(position);

        holder.tvName.setText((student.getFirstName() + " " + student.getLastName()));

        // The callback is invoked with no null check, so the constructor must receive a non-null
        // ClickStudent.
        holder.llName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // handle click event
                callback.onClickStudent(student, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llName;
        TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);

            // llName is the tap target for the whole name area, not only the text.
            llName = itemView.findViewById(R.id.ll_name);
            tvName = itemView.findViewById(R.id.tv_student_name);
        }
    }

    // callback interface
    public interface ClickStudent {

        /**
         * position is the index passed to onBindViewHolder when the row was last bound.
         */
        void onClickStudent(ProShopStudent student, int position);
    }
}
