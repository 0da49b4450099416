/*
 * A TextView in the home header's weather place that only stores the AppTordanor it is given and
 * never sets its own text.
 */
package com.tordanor.android.stb.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;

/**
 * The weather place of the home screen's header. The server offers no weather, so it stays empty.
 */
public class MainWeather extends TextView {
    private AppTordanor appTordanor;

    public MainWeather(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAppTordanor(AppTordanor appTordanor) {
        this.appTordanor = appTordanor;
    }
}
