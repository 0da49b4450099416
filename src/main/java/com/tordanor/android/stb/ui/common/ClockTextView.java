/*
 * A text view that shows the current time in a date format and re-renders it at each whole second
 * of uptime while attached to a window. XML attributes supply the format and an option to pull the
 * text up by the gap between the font ascent and the top of the drawn glyphs. A Runnable that
 * reposts itself drives the updates. switchClock starts or stops it, and the switchOf flag
 * remembers a switch-off so that reattaching does not restart the clock.
 */
package com.tordanor.android.stb.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;

import com.tordanor.android.stb.R;

public class ClockTextView extends AppCompatTextView {

    private static final String LOG_TAG = ClockTextView.class.getSimpleName();

    /**
     * Set by switchClock(false) and cleared by switchClock(true). onAttachedToWindow starts the
     * ticker only while it is false.
     */
    private boolean switchOf;
    /**
     * Default pattern, kept when the attribute is missing or empty. The one-argument constructor
     * reads no attributes, so it always uses this pattern.
     */
    private String format = "H:mm";

    public ClockTextView(Context context) {
        super(context);
    }

    public ClockTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs, 0, 0);
    }

    public ClockTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs, defStyleAttr, 0);
    }

    private void initComponent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ClockTextView, defStyleAttr, defStyleRes);

        try {
            String format = typedArray.getString(R.styleable.ClockTextView_clock_format);
            setTimeFormat(format);

            // The measurement uses this.format, which setTimeFormat has just resolved to the
            // attribute value or the default.
            boolean switch_off_text_ascent = typedArray.getBoolean(R.styleable.ClockTextView_switch_off_text_ascent, false);
            if (switch_off_text_ascent) {
                deductAscentFromTopPadding(this.format);
            }
        } finally {
            typedArray.recycle();
        }
    }

    private void deductAscentFromTopPadding(String format) {
        final String date = (String) DateFormat.format(format, System.currentTimeMillis());
        final Rect bounds = new Rect();
        getPaint().getTextBounds(date, 0, date.length(), bounds);
        final double ascent = getPaint().getFontMetrics().ascent;
        // Example: ascent -30 and bounds.top -22 give -8 - 0.5 = -8.5, which the int cast
        // truncates to -8. The top padding then shrinks by 8 pixels.
        final int roundedTextOffset = (int) (ascent - bounds.top - 0.5);
        setPadding(getPaddingLeft(), getPaddingTop() + roundedTextOffset, getPaddingRight(), getPaddingBottom());
    }

    private void onTimeChanged() {
        final long mTime = System.currentTimeMillis();
        setText(DateFormat.format(format, mTime));
    }

    private void setTimeFormat(String format) {
        // A null or empty pattern leaves the current format in place and only logs an error.
        if (format != null && !format.isEmpty()) {
            this.format = format;
        } else {
            Log.e(LOG_TAG, "ClockTextView: time format is null");
        }
    }


    // Updates the text and reschedules itself at the start of the next second
    private final Runnable mTicker = new Runnable() {
        public void run() {
            onTimeChanged();
            long now = SystemClock.uptimeMillis();
            // Rounds up to the next whole second of uptime. With now = 12345, now % 1000 = 345, so
            // next = 13000; an exact multiple such as 12000 schedules 13000.
            long next = now + (1000 - now % 1000);
            // getHandler() belongs to the attached window, so ticks are posted only while
            // attached; attaching starts them.
            Handler handler = getHandler();
            if (handler != null) handler.postAtTime(mTicker, next);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!switchOf) {
            switchClock(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the ticker stops: a clock that was not switched off starts again on reattach.
        removeCallbacks(mTicker);
    }

    public void switchClock(boolean on) {
        Handler handler = getHandler();
        if (handler != null) {
            // Clearing pending ticks first keeps a second start from running two tick chains side
            // by side.
            handler.removeCallbacks(mTicker);
        }
        if (on) {
            switchOf = false;
            // Running the ticker directly updates the text at once. It schedules the next tick
            // only when a handler exists.
            mTicker.run();
        } else {
            // Switching off only cancels the pending tick and sets the flag; the last shown time
            // stays on screen.
            switchOf = true;
        }
    }
}
