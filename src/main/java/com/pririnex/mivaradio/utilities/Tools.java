/*
 * Relays RadioService and MetadataReader events to every registered EventListener through static
 * methods, and converts timer strings to milliseconds. Screens register and unregister themselves,
 * and each dispatch method loops over the current listeners on the caller's thread.
 */
package com.pririnex.mivaradio.utilities;

import android.content.Context;
import android.graphics.Bitmap;

import com.pririnex.mivaradio.R;
import com.pririnex.mivaradio.services.metadata.Metadata;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

public class Tools {

    // The blurred player background and the default cover art.
    public static final int BACKGROUND_IMAGE_ID = R.drawable.radio_background;
    public static final int BACKGROUND_IMAGE_BG = R.drawable.radio_art;

    /**
     * A copy-on-write set ignores a duplicate registration and lets a listener unregister during a
     * dispatch, since iteration walks a snapshot.
     */
    private static final Set<EventListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * What the radio service tells the screens: its state, its audio session and the stream's
     * metadata.
     */
    public interface EventListener {
        void onEvent(String status);

        void onAudioSessionId(Integer sessionId);

        /**
         * MetadataReader passes null for image, so implementations must cope with a missing
         * bitmap.
         */
        void onMetaDataReceived(Metadata meta, Bitmap image);
    }

    /**
     * The context is not kept; the converter needs no state.
     */
    public Tools(Context context) {
    }

    public static void registerAsListener(EventListener listener) {
        listeners.add(listener);
    }

    public static void unregisterAsListener(EventListener listener) {
        listeners.remove(listener);
    }

    public static void onEvent(String status) {
        for (EventListener listener : listeners) listener.onEvent(status);
    }

    public static void onAudioSessionId(Integer sessionId) {
        for (EventListener listener : listeners) listener.onAudioSessionId(sessionId);
    }

    public static void onMetaDataReceived(Metadata meta, Bitmap image) {
        for (EventListener listener : listeners) listener.onMetaDataReceived(meta, image);
    }

    /**
     * Reads an "HH:MM" string, hours and minutes, as milliseconds: "01:15" gives 4,500,000.
     */
    public long convertToMilliSeconds(String time) {
        // Only the first two fields count: "1:5" gives 65 minutes, "01:15:30" ignores the seconds,
        // and a string without a colon throws ArrayIndexOutOfBoundsException.
        String[] parts = time.split(":");
        return TimeUnit.MINUTES.toMillis(Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1]));
    }
}
