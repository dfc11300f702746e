/*
 * Full-screen activity that plays a video file in a loop from the "videoPath" extra and closes on
 * the first touch. A new intent to the running activity switches to its path, and a missing path
 * shows an error toast and finishes. playVideo sets the VideoDemoManager singleton's launched flag
 * to true. onPause sets it back to false and calls playAfterDelay with a null argument and a 300
 * 000 ms delay, which is five minutes.
 */
package com.briledor.android.library.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.AppStrings;
import app.video.VideoDemoManager;

/**
 * Video playing
 */
public class VideoViewActivity extends AppCompatActivity implements View.OnTouchListener {

    public VideoView videoView = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        videoView = new VideoView(this);
        // The VideoView fills the screen and is the whole content view, so it gets every touch.
        videoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setOnTouchListener(this);
        setContentView(videoView);

        final String videoPath = getIntent().getStringExtra("videoPath");
        if(videoPath != null) {
            playVideo(videoPath);
        } else {
            Toast.makeText(this, getString(AppStrings.video_view_activity_cannot_play_video_error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        final String videoPath = intent.getStringExtra("videoPath");
        if(videoPath != null) {
            playVideo(videoPath);
        } else {
            Toast.makeText(this, getString(AppStrings.video_view_activity_cannot_play_video_error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoDemoManager.getInstance(this).setVideoLaunched(false);
        VideoDemoManager.getInstance(this).playAfterDelay(null, 300_000L);
    }

    public final void playVideo(final String videoPath) {
        VideoDemoManager.getInstance(this).setVideoLaunched(true);
        videoView.setVideoPath(videoPath);
        // Playback starts only once the media is prepared, and looping keeps it repeating until
        // the activity closes.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                mp.setLooping(true);    // <- en boucle
                mp.start();
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        videoView.stopPlayback();
        finish();
        // Returning false leaves the event unconsumed; the activity is already finishing.
        return false;
    }
}
