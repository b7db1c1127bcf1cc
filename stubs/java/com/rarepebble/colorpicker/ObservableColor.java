package com.rarepebble.colorpicker;

/**
 * Stand-in (the real colour picker isn't served): the colour a ColorPickerView holds.
 */
public class ObservableColor {

    private int color;

    ObservableColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    void setColor(int color) {
        this.color = color;
    }
}
