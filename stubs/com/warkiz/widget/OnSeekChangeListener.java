package com.warkiz.widget;

/**
 * Stand-in for the indicatorseekbar library's listener (see IndicatorSeekBar).
 */
public interface OnSeekChangeListener {

    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
