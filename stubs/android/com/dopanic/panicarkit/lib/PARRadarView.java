/*
 * Stand-in for the PanicAR kit (com.dopanic.panicarkit.lib), a proprietary AR library that is not
 * served. A plain camera-less overlay written from the callers in this project (ar/panicar/*).
 */
package com.dopanic.panicarkit.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A round radar: the viewing direction points up, the field of view is the lighter wedge, and
 * each label is a dot at its bearing, its distance scaled so the farthest lies on the rim.
 */
public class PARRadarView extends View {
    private final Paint mBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWedge = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRim = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private List<PARPoiLabel> mLabels = new ArrayList<>();
    private float mHeading;

    /**
     * Made when a layout is inflated.
     */
    public PARRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackground.setColor(Color.argb(160, 0, 0, 0));
        mWedge.setColor(Color.argb(90, 255, 255, 255));
        mRim.setColor(Color.WHITE);
        mRim.setStyle(Paint.Style.STROKE);
        mRim.setStrokeWidth(2f);
        mDot.setColor(Color.rgb(255, 193, 7));
    }

    /**
     * Sets what to draw: the compass heading in degrees and the labels.
     */
    void update(float heading, List<PARPoiLabel> labels) {
        mHeading = heading;
        mLabels = labels;
        invalidate();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - 2f;
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, mBackground);
        mBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(mBounds, -90f - PARFragment.FIELD_OF_VIEW / 2f, PARFragment.FIELD_OF_VIEW, true, mWedge);
        canvas.drawCircle(cx, cy, radius, mRim);

        float range = 1f;
        for (PARPoiLabel label : mLabels) {
            range = Math.max(range, label.getDistanceToUser());
        }
        float dotSize = Math.max(4f, radius / 10f);
        for (PARPoiLabel label : mLabels) {
            double angle = Math.toRadians(label.getBearing() - mHeading);
            float r = label.getDistanceToUser() / range * (radius - dotSize);
            float x = cx + (float) (Math.sin(angle) * r);
            float y = cy - (float) (Math.cos(angle) * r);
            Drawable drawable = label.radarResourceId != 0
                    ? getContext().getResources().getDrawable(label.radarResourceId) : null;
            if (drawable != null) {
                drawable.setBounds((int) (x - dotSize), (int) (y - dotSize), (int) (x + dotSize), (int) (y + dotSize));
                drawable.draw(canvas);
            } else {
                canvas.drawCircle(x, y, dotSize, mDot);
            }
        }
    }
}
