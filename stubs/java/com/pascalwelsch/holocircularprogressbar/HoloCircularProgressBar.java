// Stand-in for HoloCircularProgressBar: a View drawing a circular track and an arc swept to the
// progress (0..1 of a full turn).
package com.pascalwelsch.holocircularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class HoloCircularProgressBar extends View {
    private static final int DEFAULT_SIZE_DP = 100;
    private static final int STROKE_WIDTH_DP = 10;
    private static final int TRACK_COLOR = Color.rgb(0xE0, 0xE0, 0xE0);
    private static final int PROGRESS_COLOR = Color.rgb(0x33, 0xB5, 0xE5);

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private float mProgress = 0f;

    public HoloCircularProgressBar(Context context) {
        super(context);
        init();
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init() ignores attrs, so the library's own XML attributes (stroke width, colors,
        // progress, marker) have no effect here, unlike the library's bar, which reads them.
        init();
    }

    private void init() {
        float strokeWidth = dpToPx(STROKE_WIDTH_DP);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(strokeWidth);
        mTrackPaint.setColor(TRACK_COLOR);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(strokeWidth);
        mProgressPaint.setColor(PROGRESS_COLOR);
    }

    public float getProgress() {
        return mProgress;
    }

    /** Sets the progress, clamped to 0..1 (NaN counts as 0), and redraws. */
    public void setProgress(float progress) {
        if (Float.isNaN(progress) || progress < 0f) {
            progress = 0f;
        } else if (progress > 1f) {
            progress = 1f;
        }
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = Math.round(dpToPx(DEFAULT_SIZE_DP));
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mTrackPaint.getStrokeWidth() / 2f;
        float left = getPaddingLeft() + half;
        float top = getPaddingTop() + half;
        float right = getWidth() - getPaddingRight() - half;
        float bottom = getHeight() - getPaddingBottom() - half;
        float diameter = Math.min(right - left, bottom - top);
        if (diameter <= 0f) {
            return;
        }
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        float radius = diameter / 2f;
        mArcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // Only the track and the arc are drawn; the library's bar also draws a thumb and a marker
        // when they are enabled.
        canvas.drawCircle(cx, cy, radius, mTrackPaint);
        // The arc starts at the top and runs clockwise.
        canvas.drawArc(mArcBounds, -90f, mProgress * 360f, false, mProgressPaint);
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
