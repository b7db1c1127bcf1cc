package com.rarepebble.colorpicker;

/**
 * Stand-in (the real colour picker isn't served): told of each colour the user picks.
 */
public interface ColorObserver {
    void updateColor(ObservableColor observableColor);
}
