/*
 * Draws a vertical index of letters and reports which letter the finger is over. The height is
 * split into 27 equal slots, and the letters fill a centered band of that many slots, which is
 * used both for drawing and for mapping touches to indices. addLetter keeps letters unique, and
 * each invalidate sorts them unless setSorted(true) was called. While the bar is touched it shows
 * a background, highlights the selected letter, updates the optional popup and calls the listener
 * each time the letter changes; lifting the finger clears all of this.
 */
package com.syvonix.finochat.modules.room.detail.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import com.syvonix.finochat.sdkcommon.R;

public class SideBar extends View {
    private ArrayList<String> letters = new ArrayList<>();
    /**
     * -1 means no letter is selected.
     */
    private int selectedIndex = -1;
    private Paint paint = new Paint();
    private TextView letterPopup;
    private final int normalColor = Color.rgb(33, 65, 98);
    private final int selectedColor = Color.parseColor("#3399ff");
    private OnTouchingLetterChangedListener listener;
    private boolean sorted = false;

    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // "@" sorts before all other letters, "#" after them
    private static int compareLetters(String o1, String o2) {
        if (o1.equals("@") || o2.equals("#")) {
            return -1;
        } else {
            if (o1.equals("#") || o2.equals("@")) {
                return 1;
            }
            return o1.compareTo(o2);
        }
    }

    public void clearLetters() {
        letters.clear();
    }

    public void addLetter(String letter) {
        // Keeps the list free of duplicates, so each letter gets one slot.
        if (!letters.contains(letter)) {
            letters.add(letter);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int oldSelectedIndex = selectedIndex;
        OnTouchingLetterChangedListener listener = this.listener;
        // Integer division drops the remainder, so the band can be a few pixels shorter than the
        // view.
        final int fullSpace = getHeight() / 27;
        final int remainingSpace = fullSpace * letters.size();
        final int offsetY = (int) y - (getHeight() - remainingSpace) / 2;

        // Example: a height of 540 gives 20 px slots, and 10 letters give a 200 px band starting
        // at y 170. A touch at y 215 has offset 45, and 45 / 200 * 10 = 2.25, so the index is 2.
        final int itemIndex = (int) ((float) offsetY / remainingSpace * letters.size());
        // Every other action, including down and move, keeps the bar in its touched state.
        if (action == MotionEvent.ACTION_UP) {
            setBackgroundResource(android.R.color.transparent);
            selectedIndex = -1;
            invalidate();
            if (letterPopup != null) {
                letterPopup.setVisibility(INVISIBLE);
            }
        } else {
            setBackgroundResource(R.drawable.sidebar_bg);
            // Further events over the same letter do nothing, so the listener fires only when the
            // letter changes.
            if (oldSelectedIndex != itemIndex) {
                //如果索引不对，则忽略
                if(itemIndex < 0 || itemIndex >= letters.size()) {
                    return true;
                }
                if (listener != null) {
                    listener.onTouchingLetterChanged(letters.get(itemIndex));
                }
                if (letterPopup != null) {
                    letterPopup.setText(letters.get(itemIndex));
                    letterPopup.setVisibility(VISIBLE);
                }
                selectedIndex = itemIndex;
                invalidate();
            }
        }
        // Consumes every event so that the gesture stays with the bar.
        return true;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (letters.size() > 0 && !sorted) {
            // Sorting after super.invalidate is enough because drawing happens later, in onDraw,
            // on the sorted list.
            Collections.sort(letters, (o1, o2) -> compareLetters(o1, o2));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int fullSpace = getHeight() / 27;
        final int width = getWidth();

        if (letters.size() > 0) {
            for (int i = 0; i < letters.size(); i++) {
                paint.setColor(normalColor);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setAntiAlias(true);
                paint.setTextSize(40);
                if (i == selectedIndex) {
                    paint.setColor(selectedColor);
                    paint.setFakeBoldText(true);
                }

                // Centers the letter horizontally using its measured width.
                float xPos = (width >> 1) - paint.measureText(letters.get(i)) / 2;
                // The shift applies after the multiplication: with 20 px slots and 10 letters the
                // first baseline is (28 - 10) * 20 / 2 = 180, followed by 200, 220 and so on.
                float yPos = (i * fullSpace) + ((28 - letters.size()) * fullSpace >> 1);
                canvas.drawText(letters.get(i), xPos, yPos, paint);

                // Clears the fake bold of a selected letter before the next one is drawn.
                paint.reset();
            }
        }
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.listener = onTouchingLetterChangedListener;
    }

    public void setSorted(boolean sorted) {
        // When true, invalidate leaves the letters in the order they were added.
        this.sorted = sorted;
    }

    public void setTextView(TextView textView) {
        // Optional; when set, it shows the touched letter and is hidden on release.
        this.letterPopup = textView;
    }

}
