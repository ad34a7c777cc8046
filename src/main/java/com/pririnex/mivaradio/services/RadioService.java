/*
 * Owns at most one MediaPlayer for the current stream URL, plus a MetadataReader thread that runs
 * only while audio plays. play tears down any previous player and prepares the new one
 * asynchronously. Once it is prepared, play reports the audio session and starts playback. pause,
 * playResume and stop move it between the status strings, and each change goes through setStatus
 * so Tools' listeners hear it. Screens reach this same instance through LocalBinder.
 */
package com.pririnex.mivaradio.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.pririnex.mivaradio.services.metadata.MetadataReader;
import com.pririnex.mivaradio.utilities.Tools;

/**
 * Plays the radio stream with MediaPlayer and tells Tools' listeners its state and audio session.
 */
public class RadioService extends Service {

    public static final String LOADING = "loading", PLAYING = "playing", PAUSED = "paused",
            STOPPED = "stopped", ERROR = "error";

    private final IBinder binder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    private MetadataReader metadataReader;
    /**
     * status starts at STOPPED and is read only to tell a paused player from one that is still
     * loading or playing.
     */
    private String streamUrl, status = STOPPED;

    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void play(String url) {
        // Stopping first releases any old player and cancels its reader, so switching from another
        // stream emits STOPPED and then LOADING.
        stop();
        streamUrl = url;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        mediaPlayer.setOnPreparedListener(player -> {
            Tools.onAudioSessionId(player.getAudioSessionId());
            resume();
        });
        mediaPlayer.setOnErrorListener((player, what, extra) -> {
            stop();
            setStatus(ERROR);
            // Listeners see STOPPED from stop() and then ERROR; returning true marks the error
            // handled, so MediaPlayer does not also report completion.
            return true;
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            setStatus(LOADING);
        } catch (Exception e) {
            stop();
            setStatus(ERROR);
        }
    }

    private void resume() {
        mediaPlayer.start();
        // A fresh reader is made on each resume because a Thread that has already been started
        // cannot be started again.
        metadataReader = new MetadataReader(streamUrl);
        metadataReader.start();
        setStatus(PLAYING);
    }

    public void pause() {
        if (!isPlaying()) return;
        mediaPlayer.pause();
        metadataReader.cancel();
        setStatus(PAUSED);
    }

    public void playOrPause(String url) {
        if (isPlaying()) pause();
        else playResume(url);
    }

    /**
     * Resumes a paused stream of this url; plays it when it isn't loading or playing already.
     */
    public void playResume(String url) {
        // Example: paused on A, playResume(A) resumes and playResume(B) restarts with B. While A
        // is loading or playing, playResume(A) does nothing. After stop or an error mediaPlayer is
        // null, so it plays afresh.
        if (mediaPlayer == null || !url.equals(streamUrl)) play(url);
        else if (PAUSED.equals(status)) resume();
    }

    public void stop() {
        if (metadataReader != null) metadataReader.cancel();
        if (mediaPlayer == null) return;
        mediaPlayer.release();
        mediaPlayer = null;
        setStatus(STOPPED);
    }

    private void setStatus(String status) {
        this.status = status;
        Tools.onEvent(status);
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }
}
