/*
 * Keeps one process-wide RadioManager that binds RadioService and forwards playback calls to it.
 * bind starts the binding, and the ServiceConnection callback stores the service in a static field
 * later. Until that callback runs, and after unbind or a disconnect, every forwarding method
 * silently does nothing. The bound flag stops repeated bind or unbind calls from binding twice or
 * unbinding a connection that was never made.
 */
package com.pririnex.mivaradio.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The one link between the screens and the radio service: binds it and hands it the player's calls.
 */
public class RadioManager {

    private static RadioManager instance;
    private static RadioService service;
    /**
     * True only when bindService reported success; a false result leaves it false, so the next
     * bind call tries again.
     */
    private boolean bound;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((RadioService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public static RadioManager with() {
        if (instance == null) instance = new RadioManager();
        return instance;
    }

    public static RadioService getService() {
        return service;
    }

    public void play(String streamUrl) {
        if (service != null) service.play(streamUrl);
    }

    public void pause() {
        if (service != null) service.pause();
    }

    public void playOrPause(String streamUrl) {
        if (service != null) service.playOrPause(streamUrl);
    }

    public void playResume(String streamUrl) {
        if (service != null) service.playResume(streamUrl);
    }

    public void stopServices() {
        if (service != null) service.stop();
    }

    // The application context keeps the service bound while the player screen is gone.
    public void bind(Context context) {
        if (!bound) bound = context.getApplicationContext()
                .bindService(new Intent(context, RadioService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbind(Context context) {
        if (!bound) return;
        context.getApplicationContext().unbindService(serviceConnection);
        bound = false;
        // Cleared here because onServiceDisconnected is not called for an explicit unbind.
        service = null;
    }
}
