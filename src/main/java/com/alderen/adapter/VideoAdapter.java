/*
 * Builds an expandable two-level list in which each VideoSection is a header row and its Video
 * items are child rows beneath it. ExpandableRecyclerAdapter from the expandable-recyclerview
 * library flattens sections and children into one list. The library calls the create methods for
 * each row type and the bind methods with the item for that row. Every parent item must therefore
 * be a VideoSection and every child a Video, or the casts fail. Child rows show a title, a
 * description and a thumbnail loaded by Picasso, and taps on them reach an optional
 * OnItemClickListener with the bound Video.
 */
package com.alderen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.squareup.picasso.Picasso;
import com.alderen.MainActivity;
import com.alderen.R;
import com.alderen.model.Video;
import com.alderen.model.VideoSection;

import java.util.List;

/**
 * This is video list packed with video sections.
 */

public class VideoAdapter extends
        ExpandableRecyclerAdapter<VideoAdapter.VideoParentViewHolder, VideoAdapter.VideoChildViewHolder> {

    /**
     * The inflater is created once from the constructor's context and shared by both create
     * methods.
     */
    LayoutInflater inflater;

    public VideoAdapter(Context context, List<ParentListItem> parentItemList) {
        super(parentItemList);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public VideoParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View videoView = inflater.inflate(R.layout.item_video_parent, parentViewGroup, false);
        return new VideoParentViewHolder(videoView);
    }

    @Override
    public VideoChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View videoView = inflater.inflate(R.layout.item_video_child, childViewGroup, false);
        return new VideoChildViewHolder(videoView);
    }

    @Override
    public void onBindParentViewHolder(VideoParentViewHolder parentViewHolder, int position, ParentListItem parentItem) {
        // The parent item is cast to VideoSection, so any other ParentListItem in the list throws
        // here.
        VideoSection videoSection = (VideoSection)parentItem;
        parentViewHolder.tvSectionTitle.setText(videoSection.getSection());
    }

    @Override
    public void onBindChildViewHolder(final VideoChildViewHolder videoChildViewHolder, final int position, Object childItem) {
        // The childItem is whatever the section listed as a child, so a non-Video child throws a
        // ClassCastException here.
        final Video video = (Video)childItem;
        videoChildViewHolder.tvVideoTitle.setText(video.getTitle());
        videoChildViewHolder.tvVideoDesc.setText(video.getDescription());

        // TextUtils.isEmpty is true for null as well as an empty string, so a video without an
        // image URL gets the icon_play drawable. Loading into the view in both branches also
        // replaces any thumbnail a recycled holder still shows.
        if(!TextUtils.isEmpty(video.getImageUrl())) {
            // Picasso is given MainActivity.getInstance() rather than the constructor's context,
            // so that instance must exist whenever child rows bind.
            Picasso.with(MainActivity.getInstance()).load(video.getImageUrl()).into(videoChildViewHolder.ivThumbVideo);
        } else {
            Picasso.with(MainActivity.getInstance()).load(R.drawable.icon_play).into(videoChildViewHolder.ivThumbVideo);
        }

        // The click callback carries the position the library passed to this bind, together with
        // the Video, both captured when the row was bound.
        videoChildViewHolder.llVideoHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(videoChildViewHolder.itemView, position, video);
                }
            }
        });

        videoChildViewHolder.cbDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(
                    CompoundButton compoundButton,
                    boolean b) {
            }
        });
    }

    public class VideoParentViewHolder extends ParentViewHolder {

        private ImageView ivItemArrow;
        private TextView tvSectionTitle;

        public VideoParentViewHolder(View v) {
            super(v);

            tvSectionTitle = (TextView) v.findViewById(R.id.tv_section_title);
        }

        public void setCustomClickableViewAndItem(int touchedParentPosition) {
        }
    }

    /**
     * Holds the child row's views, found once per inflation so that binding only sets values.
     */
    public class VideoChildViewHolder extends ChildViewHolder {

        private LinearLayout llVideoHolder;

        private TextView tvVideoTitle;
        private ImageView ivThumbVideo;
        private TextView tvVideoDesc;
        private CheckBox cbDownload;

        public VideoChildViewHolder(View v) {
            super(v);

            llVideoHolder = (LinearLayout) v.findViewById(R.id.ll_video_holder);
            tvVideoTitle = (TextView) v.findViewById(R.id.tv_video_title);
            ivThumbVideo = (ImageView) v.findViewById(R.id.iv_thumb_video);
            tvVideoDesc = (TextView) v.findViewById(R.id.tv_video_desc);
            cbDownload = (CheckBox) v.findViewById(R.id.cb_download);
        }
    }

    /**
     * Child rows are the only ones that call this listener, since section rows bind no click
     * handler in this adapter.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, Video video);
    }

    private OnItemClickListener onItemClickListener;

    /**
     * The adapter reads the listener only when a child row is tapped, so it may be set before or
     * after the list is shown.
     */
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }
}
