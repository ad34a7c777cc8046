package com.pririnex.mivaradio.services.metadata;

/**
 * A stream's title, "Artist - Song", split at the first " - ". A title without it has no artist.
 */
public class Metadata {

    private final String artist, song;

    public Metadata(String streamTitle) {
        // "A - B - C" splits at the first separator into "A" and "B - C"; the + 3 skips " - ".
        int dash = streamTitle.indexOf(" - ");
        artist = dash < 0 ? null : streamTitle.substring(0, dash);
        song = dash < 0 ? streamTitle : streamTitle.substring(dash + 3);
    }

    public String getArtist() {
        return artist;
    }

    public String getSong() {
        return song;
    }
}
