// Stand-in for nicolausyes' TwoColorsCircleView: a View drawing a circle in its fill colour with an
// inner disc split into its two colours (left: first, right: second) and a ring, thicker when selected.
package com.github.nicolausyes.circleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class TwoColorsCircleView extends View {
    private static final int DEFAULT_SIZE_DP = 40;
    private static final float RING_WIDTH_DP = 1f;
    private static final float SELECTED_RING_WIDTH_DP = 3f;
    private static final float SELECTED_RING_GAP_DP = 2f;
    /** Radius of the inner split disc relative to the circle's radius. */
    private static final float INNER_RATIO = 0.55f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mFirstColor = Color.WHITE;
    private int mSecondColor = Color.BLACK;
    private int mFillColor = Color.WHITE;

    public TwoColorsCircleView(Context context) {
        super(context);
    }

    public TwoColorsCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getFirstColor() {
        return mFirstColor;
    }

    public int getSecondColor() {
        return mSecondColor;
    }

    public void setFirstColor(int color) {
        mFirstColor = color;
        invalidate();
    }

    public void setSecondColor(int color) {
        mSecondColor = color;
        invalidate();
    }

    public void setFillColor(int color) {
        mFillColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = Math.round(dpToPx(DEFAULT_SIZE_DP));
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec),
                resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float selectedRing = dpToPx(SELECTED_RING_WIDTH_DP);
        // Room is always kept for the selection ring, so selecting does not shrink the circle.
        float radius = Math.min(width, height) / 2f - selectedRing - dpToPx(SELECTED_RING_GAP_DP);
        if (radius <= 0f) {
            return;
        }

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mFillColor);
        canvas.drawCircle(cx, cy, radius, mPaint);

        float inner = radius * INNER_RATIO;
        mOval.set(cx - inner, cy - inner, cx + inner, cy + inner);
        mPaint.setColor(mFirstColor);
        canvas.drawArc(mOval, 90f, 180f, true, mPaint);
        mPaint.setColor(mSecondColor);
        canvas.drawArc(mOval, 270f, 180f, true, mPaint);

        // A thin edge in the second colour keeps a circle visible on a background of its own colour.
        float ring = dpToPx(RING_WIDTH_DP);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ring);
        mPaint.setColor(mSecondColor);
        canvas.drawCircle(cx, cy, radius - ring / 2f, mPaint);

        if (isSelected()) {
            mPaint.setStrokeWidth(selectedRing);
            canvas.drawCircle(cx, cy, radius + dpToPx(SELECTED_RING_GAP_DP) + selectedRing / 2f, mPaint);
        }
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
