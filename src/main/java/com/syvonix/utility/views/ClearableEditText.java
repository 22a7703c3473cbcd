package com.syvonix.utility.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Edit text with a clear mark at its right end while it has focus and text; tapping the mark
 * empties the field.
 */
public class ClearableEditText extends EditText {
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float markSize;
    private boolean clearIconEnabled = true;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        markSize = 18 * getResources().getDisplayMetrics().density;
        markPaint.setColor(Color.parseColor("#FFBDBDBD"));
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + (int) (markSize * 1.5f), getPaddingBottom());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidate();
            }
        });
    }

    private boolean markShown() {
        return clearIconEnabled && isFocused() && getText() != null && getText().length() > 0;
    }

    /** Whether the clear mark shows (while focused with text) and clears the text when tapped. */
    public void setClearIconEnable(boolean enabled) {
        clearIconEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (markShown()) {
            float cx = getScrollX() + getWidth() - markSize;
            float cy = getHeight() / 2f;
            canvas.drawCircle(cx, cy, markSize / 2f, markPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (markShown() && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - markSize * 1.5f) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
