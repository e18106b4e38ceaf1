package com.alderen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays one requirement video with media controls: the kept offline file or the remote URL, as
 * the video list passes it. Back closes it.
 */
public class ViewVideoActivity extends AppCompatActivity {

	/**
	 * The extra holds either a local file path or a remote URL.
	 */
	public static final String MEDIA_VIDEO = "com.alderen.MEDIA_VIDEO";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_video);

		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		// A local path and a URL both go through setVideoPath.
		videoView.setVideoPath(getIntent().getStringExtra(MEDIA_VIDEO));
		// VideoView holds the start request and plays once the source is prepared.
		videoView.start();
	}
}
