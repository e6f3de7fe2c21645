/*
 * Plays one local video taken from the shared FileNodeOpenInstance rather than from its intent.
 * Playback starts in onCreate and is stopped in onDestroy; the back button and a missing node both
 * just finish the screen.
 */
package com.valsadex.useeplus.uirelated.filenodeopen.videoplay;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.BaseActivity;
import com.valsadex.useeplus.logicrelated.fileacceptandoperation.bean.FileNode;
import com.valsadex.useeplus.uirelated.filenodeopen.FileNodeOpenInstance;

/**
 * Plays the video FileNodeOpenInstance kept, with the system playback controls.
 */
public class VideoPlayerNewActivity extends BaseActivity {
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        mVideoView = findViewById(R.id.video_player_view);
        findViewById(R.id.video_player_back).setOnClickListener(v -> finish());
        FileNode node = FileNodeOpenInstance.getInstance().getmVideoNode();
        // The node is null only when no video has been opened through openFile since the process
        // started, so there is nothing to play.
        if (node == null) {
            finish();
            return;
        }
        // The controller adds play, pause and seek controls over the view.
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setVideoPath(node.getmFilePath());
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mVideoView is assigned before the null check, so it is not null here even when onCreate
        // finished early.
        mVideoView.stopPlayback();
    }
}
