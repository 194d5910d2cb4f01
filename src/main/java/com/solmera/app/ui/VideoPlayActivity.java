/*
 * Starts playback as soon as the layout is set, and ties the player to the activity's lifecycle:
 * leaving the foreground pauses it and destruction stops it.
 */
package com.solmera.app.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.quarador.android.bbt.modulemedia.video.ijk.IjkVideoView;
import com.quarador.longriseweexlibrary.R;

/**
 * The player a page opens with VideoModule.playeVideo (action com.quarador.weex.stander.videoActivity):
 * shows "videoTitleKey" above the video and plays "videoUrlKey".
 */
public class VideoPlayActivity extends AppCompatActivity {
	private IjkVideoView videoView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain a TextView videoTitle and the video view videoView, or the
		// lookups below fail.
		setContentView(R.layout.quarador_video);
		((TextView) findViewById(R.id.videoTitle)).setText(getIntent().getStringExtra("videoTitleKey"));
		videoView = findViewById(R.id.videoView);
		videoView.setVideoPath(getIntent().getStringExtra("videoUrlKey"));
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		videoView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
	}
}
