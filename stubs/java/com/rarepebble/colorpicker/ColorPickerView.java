package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the colour picker library (not served): a small working picker. The upper half is
 * a hue strip, the lower half a brightness strip of the current hue; a touch picks from either and
 * tells every ColorObserver. It draws no preview, hex or alpha control, so their switches change
 * nothing.
 */
public class ColorPickerView extends View {

    private final ObservableColor observableColor = new ObservableColor(Color.GRAY);
    private final List<ColorObserver> observers = new ArrayList<>();
    private final Paint paint = new Paint();
    private final float[] hsv = new float[3];

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Color.colorToHSV(observableColor.getColor(), hsv);
    }

    public void setCurrentColor(int color) {
        observableColor.setColor(color);
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public void addColorObserver(ColorObserver observer) {
        observers.add(observer);
    }

    public void showPreview(boolean show) {
    }

    public void showHex(boolean show) {
    }

    public void showAlpha(boolean show) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h / 2f, paint);
        paint.setShader(new LinearGradient(0, 0, w, 0, Color.BLACK, Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f}), Shader.TileMode.CLAMP));
        canvas.drawRect(0, h / 2f, w, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) return false;
        float x = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        if (event.getY() < getHeight() / 2f) {
            hsv[0] = Math.min(x * 360f, 359.9f);
            hsv[1] = 1f;
            if (hsv[2] == 0f) hsv[2] = 1f;
        } else {
            hsv[2] = x;
        }
        observableColor.setColor(Color.HSVToColor(Color.alpha(observableColor.getColor()), hsv));
        for (ColorObserver observer : observers) {
            observer.updateColor(observableColor);
        }
        invalidate();
        return true;
    }
}
