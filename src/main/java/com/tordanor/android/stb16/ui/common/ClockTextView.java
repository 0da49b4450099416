package com.tordanor.android.stb16.ui.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.tordanor.android.stb16.R;

/**
 * Shows the current time, reformatted on each whole second while the ticker is running.
 */
public class ClockTextView extends TextView {

    private static final String LOG_TAG = ClockTextView.class.getSimpleName();

    /**
     * Kept when the clock_format attribute is missing or empty, because setTimeFormat ignores such
     * values.
     */
    private String format = "H:mm";

    private boolean isDisabled;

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

    @TargetApi(VERSION_CODES.LOLLIPOP)
    public ClockTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initComponent(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initComponent(Context context, AttributeSet attrs, int defStyleAttr, int defResAttr) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Stb16ClockTextView, defStyleAttr, defResAttr);
        try {

            String format = typedArray.getString(R.styleable.Stb16ClockTextView_clock_format);
            setTimeFormat(format);

            boolean hasToCut = typedArray.getBoolean(R.styleable.Stb16ClockTextView_switch_off_text_ascent, false);

            // The field, not the attribute, so a missing format measures the default one.
            if (hasToCut) deductAscentFromTopPadding(this.format);
        } finally {
            typedArray.recycle();
        }
    }

    private void deductAscentFromTopPadding(String clockFormat) {
        String textRepresentation = (String) DateFormat.format(clockFormat, System.currentTimeMillis());
        Rect rect = new Rect();
        getPaint().getTextBounds(textRepresentation, 0, textRepresentation.length(), rect);
        double ascent = getPaint().getFontMetrics().ascent;
        // Ascent and rect.top are both negative. For example, ascent -30 and top -22 give -8.5,
        // and the cast truncates that to -8. The top padding shrinks by 8 px, removing the empty
        // space above the glyphs.
        int value = (int) (ascent - rect.top - 0.5);

        setPadding(getPaddingLeft(), getPaddingTop() + value, getPaddingRight(), getPaddingBottom());
    }

    private void onTimeChanged() {
        long mTime = System.currentTimeMillis();
        setText(DateFormat.format(format, mTime));
    }

    private final Runnable mTicker = new Runnable() {
        public void run() {
            onTimeChanged();

            long now = SystemClock.uptimeMillis();
            // This rounds up to the next whole second of uptime. For example, 12345 gives 13000,
            // and exactly 13000 gives 14000, so there is always a step of at least 1 ms.
            long next = now + (1000 - now % 1000);

            // postAtTime counts on the uptime clock, so the deadline is computed from uptimeMillis
            // and not from wall time. Before the view is attached there is no handler, and
            // attaching starts the ticker.
            Handler handler = getHandler();
            if (handler != null) handler.postAtTime(mTicker, next);
        }
    };

    private void setTimeFormat(String format) {
        if (format == null || format.isEmpty()) {
            Log.e(LOG_TAG, "ClockTextView: time format is null");
            return;
        }
        this.format = format;
    }

    public void enableClock() {
        isDisabled = false;
        // This updates the text at once, and the ticker then schedules itself.
        mTicker.run();
    }

    public void disableClock() {
        Handler handler = getHandler();
        if (handler != null) handler.removeCallbacks(mTicker);
        // After this the clock stays stopped, even across a detach and reattach, until
        // enableClock is called.
        isDisabled = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isDisabled) enableClock();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the ticker stops: a clock that was not disabled starts again on reattach.
        removeCallbacks(mTicker);
    }
}
