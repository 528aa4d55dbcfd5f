// Stand-in for the customised jaredrummler ColorPicker view (not served as a jar): a platform View that draws the hue spectrum
// and reports the colour under the finger when it lifts.
package com.jaredrummler.android.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyColorPicker extends View {
    private final Paint paint = new Paint();
    private OnColorChangedListener listener;

    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }

    public MyColorPicker(Context context) {
        super(context);
    }

    public MyColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            float hue = Math.max(0f, Math.min(359f, 360f * event.getX() / getWidth()));
            listener.onColorChanged(Color.HSVToColor(new float[]{hue, 1f, 1f}));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
