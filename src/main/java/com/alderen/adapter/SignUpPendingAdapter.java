/*
 * Lists pending sign-up entries, each row showing the person's name, the price title and the
 * amount as a dollar figure. Each row has two tap targets, the delete icon and the row container,
 * and they report to different methods of the same OnItemClickListener. Both callbacks receive the
 * position and KarateMan captured at bind time together with the row's root view. Both are skipped
 * while no listener is set.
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
import com.alderen.model.KarateMan;

import java.util.List;

/**
 * Adapter to show karate men who will be payed.
 */

public class SignUpPendingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // data
    private Context context;
    private List<KarateMan> pendingList;

    public SignUpPendingAdapter(Context context, List<KarateMan> pendingList) {
        this.context = context;
        this.pendingList = pendingList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without attaching it, because the RecyclerView attaches each
        // returned row itself.
        return new SignUpPendingViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_signup_person, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SignUpPendingViewHolder svh = (SignUpPendingViewHolder) holder;

        final KarateMan km = pendingList.get(position);

        svh.tvSignUpPerson.setText(km.getKarateName());
        svh.tvPriceTitle.setText(km.getPriceTitle());
        // Two decimals follow a dollar sign, so an amount of 12.5 shows as "$12.50". String.format
        // uses the default locale, so the decimal separator can differ by device.
        svh.tvSignUpCost.setText("$" + String.format("%.2f", km.getAmount()));

        // The delete icon has its own listener, separate from the row container below, so the
        // owner can tell a delete request from a plain selection.
        svh.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemDeleteClick(svh.itemView, position, km);
                }
            }
        });

        svh.llPendingHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(svh.itemView, position, km);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows pendingList directly, so removing an entry needs both a list
        // change and an adapter notification before the row disappears.
        return pendingList.size();
    }

    public static class SignUpPendingViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llPendingHolder;

        private TextView tvSignUpPerson;
        private TextView tvSignUpCost;
        private TextView tvPriceTitle;
        private ImageView ivDelete;

        public SignUpPendingViewHolder(View v) {
            super(v);

            llPendingHolder = (LinearLayout) v.findViewById(R.id.llPendingHolder);
            tvSignUpPerson = (TextView) v.findViewById(R.id.tv_signup_person);
            tvSignUpCost = (TextView) v.findViewById(R.id.tv_sign_up_cost);
            tvPriceTitle = (TextView) v.findViewById(R.id.tv_price_title);
            ivDelete = (ImageView) v.findViewById(R.id.iv_delete);
        }
    }

    // event
    public interface OnItemClickListener {
        void onItemClick(View view, int position, KarateMan karateMan);

        /**
         * Only the delete icon triggers this. The adapter never edits pendingList itself, so the
         * implementer is responsible for removing the entry.
         */
        void onItemDeleteClick(View view, int position, KarateMan karateMan);
    }

    private OnItemClickListener onItemClickListener;

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }
}
