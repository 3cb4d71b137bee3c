/*
 * Animates rings by redrawing every 16 ms while diffusing: each frame draws every ring with an
 * alpha that falls as it grows, grows it by a sixtieth of the maximum radius, drops rings that
 * reached the edge and starts a new one once the newest passes a third of the way.
 */
package com.dalvodex.sms.announcer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalvodex.sms.announcer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws rings that spread from the centre and fade out, a new one each third of the way, from
 * startDiffuse() until stopDiffuse().
 */
public class DiffuseView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Float> radii = new ArrayList<Float>();
    private boolean diffusing = false;

    public DiffuseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
    }

    public void startDiffuse() {
        diffusing = true;
        // Only an empty list gets a seed ring, so repeated starts add none.
        if (radii.isEmpty()) {
            radii.add(0f);
        }
        invalidate();
    }

    public void stopDiffuse() {
        diffusing = false;
        radii.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        // Before layout the size is zero; the view keeps polling until it has one.
        if (maxRadius <= 0) {
            if (diffusing) {
                postInvalidateDelayed(16);
            }
            return;
        }
        // Walking backwards keeps a removal from skipping the next ring.
        for (int i = radii.size() - 1; i >= 0; i--) {
            float radius = radii.get(i);
            if (radius >= maxRadius) {
                radii.remove(i);
                continue;
            }
            // E.g. with a maximum of 100, a ring at radius 50 gets alpha 127.
            paint.setAlpha((int) (255 * (1 - radius / maxRadius)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
            radii.set(i, radius + maxRadius / 60);
        }
        if (diffusing) {
            if (radii.isEmpty() || radii.get(radii.size() - 1) > maxRadius / 3) {
                radii.add(0f);
            }
            postInvalidateDelayed(16);
        }
    }
}
