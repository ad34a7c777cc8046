package com.pririnex.mivaradio.services.metadata;

import android.os.Handler;
import android.os.Looper;

import com.pririnex.mivaradio.utilities.Tools;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks a stream for its Icecast/Shoutcast metadata (every icy-metaint bytes of audio, one block)
 * and hands each new StreamTitle to Tools' listeners on the main thread, until cancelled.
 */
public class MetadataReader extends Thread {

    private static final String TITLE = "StreamTitle='";

    private final String streamUrl;
    /**
     * Posting through this handler makes listeners run on the main thread, not the reader thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile, so a cancel on the main thread is seen by this thread.
     */
    private volatile boolean cancelled;

    public MetadataReader(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    // The reader stops at the next metadata block.
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        String lastTitle = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(streamUrl).openConnection();
            // Without this request header, servers send neither icy-metaint nor metadata blocks.
            connection.setRequestProperty("Icy-MetaData", "1");
            // This sends the request. A missing or non-numeric header gives 0.
            int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
            // A stream that sends no metadata leaves the player's fallback texts.
            if (metaInt <= 0) return;
            DataInputStream in = new DataInputStream(connection.getInputStream());
            // The same buffer is reused for every block because the audio is only skipped.
            byte[] audio = new byte[metaInt];
            while (!cancelled) {
                // A stream that ends throws EOFException, an IOException, and the reader stops.
                in.readFully(audio);
                // The length byte counts 16-byte units: 2 means 32 bytes, and 255 means at most
                // 4,080. A 0 gives an empty block with no title.
                byte[] block = new byte[in.readUnsignedByte() * 16];
                in.readFully(block);
                String text = new String(block, StandardCharsets.UTF_8);
                // When the key is missing, indexOf gives -1 and start falls below TITLE.length(),
                // which the next line catches.
                int start = text.indexOf(TITLE) + TITLE.length(), end = text.indexOf("';", start);
                if (start < TITLE.length() || end < 0) continue;
                String title = text.substring(start, end);
                // Servers repeat the title in every block, so each title is passed on only once.
                if (title.equals(lastTitle)) continue;
                lastTitle = title;
                handler.post(() -> {
                    // Checked again because a post queued before cancel may still run after it.
                    if (!cancelled) Tools.onMetaDataReceived(new Metadata(title), null);
                });
            }
        } catch (IOException e) {
            // An unreachable stream leaves the fallback texts too.
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
