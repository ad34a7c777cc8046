package eu.gsottbauer.equalizerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Stand-in for the equalizerview library, which isn't served here: three bars that jump to new
 * heights while animateBars() runs, until stopBars().
 */
public class EqualizerView extends View {

    private final Paint paint = new Paint();
    private final Random random = new Random();
    private final float[] heights = {0.4f, 0.8f, 0.6f};
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < heights.length; i++) heights[i] = 0.2f + 0.8f * random.nextFloat();
            invalidate();
            postDelayed(this, 150);
        }
    };

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFC107);
    }

    public void animateBars() {
        removeCallbacks(step);
        post(step);
    }

    public void stopBars() {
        removeCallbacks(step);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / (heights.length * 2f - 1);
        for (int i = 0; i < heights.length; i++) {
            canvas.drawRect(2 * i * width, getHeight() * (1 - heights[i]), (2 * i + 1) * width, getHeight(), paint);
        }
    }
}
