package com.warkiz.widget;

/**
 * Stand-in for the indicatorseekbar library's seek state (see IndicatorSeekBar): the new progress.
 */
public class SeekParams {

    public int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
