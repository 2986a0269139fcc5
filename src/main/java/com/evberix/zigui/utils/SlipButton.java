/*
 * Draws an on/off switch as a round-ended track with a white knob and flips it on each tap: an
 * ACTION_UP goes through performClick, which flips checked, asks for a redraw and then passes the
 * new state to the OnChangedListener if one is set.
 */
package com.evberix.zigui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：点击切换开/关，并通知OnChangedListener
 */
public class SlipButton extends View {

    private static final int COLOR_ON = Color.rgb(0x4c, 0xb8, 0x4c);
    private static final int COLOR_OFF = Color.rgb(0xcc, 0xcc, 0xcc);

    private boolean checked = false;
    private OnChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 by 28 dp unless the parent's spec limits it; at density 2 that is 100 by 56
        // pixels.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // The knob's centre sits r in from the left when off and r in from the right when on, and
        // its radius is 2 dp less than r.
        float cx = checked ? w - r : r;
        canvas.drawCircle(cx, r, r - 2 * getResources().getDisplayMetrics().density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Returning true keeps the whole gesture coming to this view, so the ACTION_UP arrives.
        return true;
    }

    @Override
    public boolean performClick() {
        // A click listener run here still sees the old state, since checked flips only after this
        // call.
        super.performClick();
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.OnChanged(checked);
        }
        return true;
    }

    public boolean isChecked() {
        return checked;
    }

    public void SetOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public interface OnChangedListener {
        void OnChanged(boolean CheckState);
    }
}
