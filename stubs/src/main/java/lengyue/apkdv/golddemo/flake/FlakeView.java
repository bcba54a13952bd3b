package lengyue.apkdv.golddemo.flake;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for a falling-coins view (outside library, not served): gold coins drawn with Paint fall across the
 * view, spinning, and start again at the top; each frame moves them by the time since the last one.
 */
public class FlakeView extends View {
    private final List<float[]> coins = new ArrayList<float[]>(); // x (0..1), y (px), speed (px/s), size (px), spin phase
    private final Paint gold = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rim = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float density;
    private long lastFrame;

    public FlakeView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        gold.setColor(0xFFFFC61A);
        rim.setColor(0xFFB8860B);
        rim.setStyle(Paint.Style.STROKE);
        rim.setStrokeWidth(2 * density);
    }

    /** Adds count coins, spread over the view's height at first. */
    public void addFlakes(int count) {
        for (int i = 0; i < count; i++) {
            float size = (16 + random.nextInt(16)) * density;
            coins.add(new float[] {random.nextFloat(), Float.NaN,
                    (120 + random.nextInt(200)) * density, size, random.nextFloat() * 6.28f});
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        float seconds = lastFrame == 0 ? 0 : Math.min(now - lastFrame, 100) / 1000f;
        lastFrame = now;
        for (float[] coin : coins) {
            if (Float.isNaN(coin[1])) {
                coin[1] = random.nextFloat() * getHeight() - coin[3];
            }
            coin[1] += coin[2] * seconds;
            coin[4] += seconds * 4;
            if (coin[1] > getHeight() + coin[3]) {
                coin[0] = random.nextFloat();
                coin[1] = -coin[3];
            }
            float x = coin[0] * getWidth();
            float halfWidth = Math.max(Math.abs((float) Math.cos(coin[4])), 0.15f) * coin[3] / 2;
            float halfHeight = coin[3] / 2;
            canvas.drawOval(x - halfWidth, coin[1] - halfHeight, x + halfWidth, coin[1] + halfHeight, gold);
            canvas.drawOval(x - halfWidth, coin[1] - halfHeight, x + halfWidth, coin[1] + halfHeight, rim);
        }
        if (!coins.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }
}
