/*
 * Plays the station's TV stream full screen: a VideoView built in code becomes the whole content
 * view and takes the tv_url resource as its URI.
 */
package com.pririnex.mivaradio.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.pririnex.mivaradio.R;

/**
 * The station's TV channel, full screen.
 */
public class TvMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setVideoURI(Uri.parse(getString(R.string.tv_url)));
        // start may come before the video is prepared; VideoView begins playback once preparation
        // finishes.
        videoView.start();
    }
}
