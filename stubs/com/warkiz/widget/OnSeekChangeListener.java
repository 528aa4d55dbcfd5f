// Stand-in for IndicatorSeekBar's OnSeekChangeListener (com.github.warkiz.widget is not served as a jar).
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
