/*
 * Custom view that draws a gauge. init() sets the range, label, decimals and ticks, and
 * updateVal() clamps the value into that range; both trigger a redraw. onDraw sizes everything
 * from the smaller side of the view. It draws the grey track, then the blue sweep, then the tick
 * lines and the centred label and value text.
 */
package com.teltario.ultradrivecloud.cn.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.ultradrivecloud.cn.R;

/**
 * The dashboard's power gauge: a 270° arc from min to max with the current value drawn as a
 * sweep from zero, and the label and value in the middle.
 */
public class GaugeView extends View {

    /**
     * textPaint draws both the tick lines and the text.
     */
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    private String label = "";
    /**
     * Starting at 1 keeps the range non-zero, so onDraw can run before init().
     */
    private float maxVal = 1f;
    private float minVal = 0f;
    private float val;
    /** Decimals of the value text. */
    private int decimals;
    /** Major and minor tick marks over the arc; 0 draws none. */
    private int majorTicks;
    private int minorTicks;

    public GaugeView(Context context) {
        super(context);
        initPaints();
    }

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.parseColor("#CFD8DC"));
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setColor(Color.parseColor("#1565C0"));
        textPaint.setColor(getContext().getColor(R.color.text_666));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Note the argument order: max comes before min. The current val is not re-clamped here, so it
     * keeps its old value until the next updateVal.
     */
    public void init(String label, float maxVal, float minVal, int decimals, int majorTicks, int minorTicks) {
        this.label = label == null ? "" : label;
        this.maxVal = maxVal;
        this.minVal = minVal;
        this.decimals = decimals;
        this.majorTicks = majorTicks;
        this.minorTicks = minorTicks;
        invalidate();
    }

    public void updateVal(float val) {
        // Values outside the range are drawn at its ends.
        this.val = Math.max(minVal, Math.min(maxVal, val));
        invalidate();
    }

    /**
     * Maps v onto the 270° track that starts at 135°. With min 0 and max 100, v = 50 gives 135 +
     * 135 = 270°, straight up in canvas angles.
     */
    private float angleOf(float v) {
        return 135f + 270f * (v - minVal) / (maxVal - minVal);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // An empty view draws nothing. So does a zero-width range, because angleOf would divide by
        // zero.
        if (size <= 0 || maxVal == minVal) {
            return;
        }
        // The stroke is 1/12 of the smaller side. r leaves a full stroke of margin, so the stroke
        // stays inside the view.
        float stroke = size / 12f;
        trackPaint.setStrokeWidth(stroke);
        valuePaint.setStrokeWidth(stroke);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = size / 2f - stroke;
        arcRect.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(arcRect, 135f, 270f, false, trackPaint);
        // Zero is clamped into the range. With range 20 to 80 the sweep starts at 20. With range
        // -50 to 50 it starts at 270°, and a negative val gives a negative sweep, drawn
        // counter-clockwise.
        float zero = angleOf(Math.max(minVal, Math.min(maxVal, 0f)));
        canvas.drawArc(arcRect, zero, angleOf(val) - zero, false, valuePaint);
        // minorTicks of 0 counts as 1. Example: 5 majors and 4 minors give ticks = 20, so 21 lines
        // with both ends included. Every 4th line is a major.
        int ticks = majorTicks * Math.max(1, minorTicks);
        for (int i = 0; i <= ticks && ticks > 0; i++) {
            double a = Math.toRadians(135f + 270f * i / ticks);
            // Major ticks reach 1.5 strokes inward, minor ticks reach one stroke. Both end half a
            // stroke inside r.
            float inner = (i % Math.max(1, minorTicks) == 0) ? r - stroke * 1.5f : r - stroke;
            canvas.drawLine(cx + (float) Math.cos(a) * inner, cy + (float) Math.sin(a) * inner,
                    cx + (float) Math.cos(a) * (r - stroke / 2f), cy + (float) Math.sin(a) * (r - stroke / 2f), textPaint);
        }
        textPaint.setTextSize(size / 12f);
        canvas.drawText(label, cx, cy + r * 0.6f, textPaint);
        // A negative decimals value counts as 0. Locale.US keeps the decimal point a dot under
        // every device locale.
        canvas.drawText(String.format(java.util.Locale.US, "%." + Math.max(0, decimals) + "f", val), cx, cy + r * 0.85f, textPaint);
    }
}
