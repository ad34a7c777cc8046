package com.warkiz.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.SeekBar;

/**
 * Stand-in for the indicatorseekbar library, which isn't served here: a plain SeekBar from min to
 * max, made by its builder, that tells an OnSeekChangeListener. It draws no indicator bubble.
 */
public class IndicatorSeekBar extends SeekBar {

    public IndicatorSeekBar(Context context) {
        super(context);
    }

    public static Builder with(Context context) {
        return new Builder(new IndicatorSeekBar(context));
    }

    public void setOnSeekChangeListener(final OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the new progress reaches the listener here, and the fromUser argument is
                // dropped, whereas the library's SeekParams also carries fields such as fromUser
                // and the seek bar itself.
                listener.onSeeking(new SeekParams(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public static class Builder {

        private final IndicatorSeekBar seekBar;

        Builder(IndicatorSeekBar seekBar) {
            this.seekBar = seekBar;
        }

        public Builder min(int min) {
            seekBar.setMin(min);
            return this;
        }

        public Builder max(int max) {
            seekBar.setMax(max);
            return this;
        }

        public Builder progress(int progress) {
            seekBar.setProgress(progress);
            return this;
        }

        public Builder thumbColor(int color) {
            seekBar.setThumbTintList(ColorStateList.valueOf(color));
            return this;
        }

        // There is no indicator bubble to colour.
        public Builder indicatorColor(int color) {
            return this;
        }

        public Builder trackProgressColor(int color) {
            seekBar.setProgressTintList(ColorStateList.valueOf(color));
            return this;
        }

        public IndicatorSeekBar build() {
            return seekBar;
        }
    }
}
