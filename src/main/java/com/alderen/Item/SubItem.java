/*
 * Binds one video row and runs its offline download. bindViewHolder fills the row and wires the
 * tap, the cancel link and the checkbox. showDownloadState redraws the checkbox, progress bar and
 * cancel link from the Video's downloading, progress and downloaded flags. A ticked box leads to
 * startDownload, which asks the listener for the permission if needed, then streams the file on a
 * worker thread and posts progress, success or failure back through a main-looper Handler. The
 * Video object is the state shared by the worker's posts, the row and the listener, and
 * boundHolder with the holder's subItem back-link keeps late posts off rows recycled for other
 * items.
 */
package com.alderen.Item;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alderen.AppController;
import com.alderen.R;
import com.alderen.fragment.NewVideoFragment;
import com.alderen.helper.Commons;
import com.alderen.model.Video;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One video row of a section. A tap plays the video; the download checkbox keeps the video offline
 * in dojo_offline_videos (after the storage permission, with progress and cancel), and unticking a
 * kept video asks the listener to delete it.
 */
public class SubItem extends AbstractFlexibleItem<SubItem.VideoViewHolder> {

    private String id;
    private OnStickyItemClickListener listener;
    private Video video;
    private ExpandableVideoHeaderItem header;
    /**
     * Last holder this item was bound to; it may since have been rebound to another item, which
     * showDownloadState detects through the holder's subItem field.
     */
    private VideoViewHolder boundHolder;
    /**
     * Call of the running download, kept so cancelDownload can stop it; each startDownload
     * replaces it.
     */
    private Call downloadCall;

    public SubItem(String id, OnStickyItemClickListener listener) {
        this.id = id;
        this.listener = listener;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public void setHeader(ExpandableVideoHeaderItem header) {
        this.header = header;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_video_child;
    }

    @Override
    public VideoViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new VideoViewHolder(view);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final VideoViewHolder holder, int position) {
        // Both links are set on every bind so that a recycled holder points back at this item and
        // late progress posts can tell whether the row is still theirs.
        boundHolder = holder;
        holder.subItem = this;
        // setVideo must have run before binding, as every line from here reads the video.
        holder.tvVideoTitle.setText(video.getTitle());
        holder.tvVideoDesc.setText(video.getDescription());
        if (!TextUtils.isEmpty(video.getImageUrl())) {
            Picasso.with(holder.itemView.getContext()).load(video.getImageUrl()).into(holder.ivThumbVideo);
        } else {
            Picasso.with(holder.itemView.getContext()).load(R.drawable.icon_play).into(holder.ivThumbVideo);
        }
        holder.llVideoHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than captured at bind, so it stays right
                // after inserts or moves; setHeader must have been called by then.
                listener.onStickyItemClick(holder.getAdapterPosition(), video, header.getId());
            }
        });
        holder.tvCancelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDownload();
            }
        });
        showDownloadState();
        // The listener flags the video once the storage permission asked for it is granted.
        if (video.isFromGrantedPermission()) {
            video.setFromGrantedPermission(false);
            startDownload(holder.itemView.getContext());
        }
    }

    /**
     * Shows the video's download state on the row bound to this item, without firing the checkbox.
     */
    private void showDownloadState() {
        // A download keeps posting after its row scrolls away and is rebound to another video;
        // without this check its progress would be drawn on that other row.
        if (boundHolder == null || boundHolder.subItem != this) {
            return;
        }
        // The listener is removed before setChecked so that restoring the state neither starts a
        // download nor asks for a delete, and it is attached again below.
        boundHolder.cbDownload.setOnCheckedChangeListener(null);
        // A running download shows as ticked and locked, so the box cannot be unticked
        // mid-download; stopping goes through the cancel link instead.
        boundHolder.cbDownload.setChecked(video.isDownloadedOffline() || video.isDownloading());
        boundHolder.cbDownload.setEnabled(!video.isDownloading());
        boundHolder.pbDownload.setVisibility(video.isDownloading() ? View.VISIBLE : View.GONE);
        boundHolder.pbDownload.setProgress(video.getDownloadProgress());
        boundHolder.tvCancelDownload.setVisibility(video.isDownloading() ? View.VISIBLE : View.GONE);
        boundHolder.cbDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    startDownload(compoundButton.getContext());
                } else {
                    // Unticking hands the video's expected path to the listener, which does the
                    // deletion.
                    listener.onDeleteOfflineVideos(video, offlineFile().getAbsolutePath());
                }
            }
        });
    }

    /**
     * The path is the external storage folder plus the last segment of the file URL: for
     * .../clips/kata1.mp4 it is dojo_offline_videos/kata1.mp4; a URL without a slash gives index
     * -1 + 1 = 0, so the whole URL becomes the name. Two videos whose URLs end in the same name
     * share one file.
     */
    private File offlineFile() {
        String fileUrl = video.getFileUrl();
        return new File(new File(Environment.getExternalStorageDirectory(), "dojo_offline_videos"),
                fileUrl.substring(fileUrl.lastIndexOf("/") + 1));
    }

    private void startDownload(Context context) {
        // Redrawing first unticks the box again, since the video is not downloading yet; the
        // listener asks for the permission, and binding restarts the download once the video is
        // flagged.
        if (!NewVideoFragment.IS_STORAGE_PERMISSION_GRANTED) {
            showDownloadState();
            listener.onRequestPermission(video);
            return;
        }
        if (!Commons.isNetworkAvailable(context)) {
            // With no network nothing is started; downloadFailed resets the row and reports the
            // message.
            downloadFailed(context.getString(R.string.no_internet_msg));
            return;
        }
        // The message is read now, so the worker thread refers only to this string and not to the
        // context.
        final String failedMsg = context.getString(R.string.no_internet_msg);
        final File file = offlineFile();
        // Creates dojo_offline_videos if it is missing; the result is not checked, and a failure
        // surfaces as an IOException when the file is opened.
        file.getParentFile().mkdirs();
        final Call call = AppController.getInstance().getMyHttpClient()
                .newCall(new Request.Builder().url(video.getFileUrl()).build());
        // All state and view changes from the worker go through this handler, so they run on the
        // main thread in posting order.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // State is set before the thread starts, so the row shows a locked box and a bar at 0
        // right away.
        downloadCall = call;
        video.setDownloading(true);
        video.setDownloadProgress(0);
        showDownloadState();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the response on every path; a cancel makes execute or
                // a read throw an IOException.
                try (Response response = call.execute()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status takes the same path as a network error: the file is
                        // removed and the failure reported.
                        throw new IOException("HTTP " + response.code());
                    }
                    ResponseBody body = response.body();
                    // contentLength is -1 when the server sends no length; percent then stays 0
                    // and no progress is posted.
                    long total = body.contentLength();
                    long done = 0;
                    int lastPercent = 0;
                    byte[] buffer = new byte[8192];
                    int read;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            // Example: total 2,000,000 and done 1,000,000 give 1,000,000 * 100 /
                            // 2,000,000 = 50; done is a long, so the product does not overflow for
                            // large files.
                            final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            // Posting only on a change caps the posts at about 100 per download
                            // instead of one per 8 KB buffer.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posts queued before a cancel still run afterwards; this
                                        // check keeps them from drawing progress on a row that was
                                        // reset.
                                        if (!call.isCanceled()) {
                                            video.setDownloadProgress(percent);
                                            showDownloadState();
                                        }
                                    }
                                });
                            }
                        }
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A cancel that comes after the last byte was read leaves a complete
                            // file, which is removed here so a cancelled video is not kept.
                            if (call.isCanceled()) {
                                file.delete();
                                return;
                            }
                            video.setDownloading(false);
                            video.setDownloadedOffline(true);
                            listener.onSuccessDownload(video, file.getAbsolutePath());
                        }
                    });
                } catch (IOException e) {
                    // The partial file is removed on any failure, cancel included.
                    file.delete();
                    // A cancel has already reset the row and told the listener, so no failure
                    // message follows it.
                    if (!call.isCanceled()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                downloadFailed(failedMsg);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * The listener skips the delete prompt that follows a no-network response or a cancel.
     */
    private void downloadFailed(String msg) {
        // downloading is cleared first so showDownloadState unticks and unlocks the box.
        video.setDownloading(false);
        showDownloadState();
        listener.onNoInternetResponse(msg);
        listener.onDeleteOfflineVideos(video, offlineFile().getAbsolutePath());
    }

    private void cancelDownload() {
        // downloadCall is null if no download has started from this item.
        if (downloadCall != null) {
            downloadCall.cancel();
        }
        video.setDownloading(false);
        showDownloadState();
        listener.onCancelDownload();
        listener.onDeleteOfflineVideos(video, offlineFile().getAbsolutePath());
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        /**
         * Item last bound to this holder, set in bindViewHolder and compared in showDownloadState.
         */
        private SubItem subItem;
        private LinearLayout llVideoHolder;
        private TextView tvVideoTitle;
        private ImageView ivThumbVideo;
        private TextView tvVideoDesc;
        private CheckBox cbDownload;
        private ProgressBar pbDownload;
        private TextView tvCancelDownload;

        public VideoViewHolder(View v) {
            super(v);
            llVideoHolder = (LinearLayout) v.findViewById(R.id.ll_video_holder);
            tvVideoTitle = (TextView) v.findViewById(R.id.tv_video_title);
            ivThumbVideo = (ImageView) v.findViewById(R.id.iv_thumb_video);
            tvVideoDesc = (TextView) v.findViewById(R.id.tv_video_desc);
            cbDownload = (CheckBox) v.findViewById(R.id.cb_download);
            pbDownload = (ProgressBar) v.findViewById(R.id.pb_download);
            tvCancelDownload = (TextView) v.findViewById(R.id.tv_cancel_download);
        }
    }

    public interface OnStickyItemClickListener {
        /**
         * parentID is the id of the section header the video sits under.
         */
        void onStickyItemClick(int position, Video video, String parentID);

        void onRequestPermission(Video video);

        void onDeleteOfflineVideos(Video selectedVideo, String filePath);

        void onCancelDownload();

        void onSuccessDownload(Video retrievedVideo, String fileName);

        void onNoInternetResponse(String msg);
    }
}
