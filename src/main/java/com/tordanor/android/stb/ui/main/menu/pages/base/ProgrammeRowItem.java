/*
 * Row view that looks up its logo, channel name, programme name and time views once inflation
 * ends, and hands them out so a caller can fill them.
 */
package com.tordanor.android.stb.ui.main.menu.pages.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.stb.R;

/**
 * A list row of a channel's programme: the channel logo and name, the programme name and its time.
 */
public class ProgrammeRowItem extends LinearLayout {
    private ImageView imageView;
    private TextView channelName;
    private TextView programmeName;
    private TextView programmeTime;

    public ProgrammeRowItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The child views exist only after inflation, so every getter returns null until
        // onFinishInflate has run; an id missing from the inflated layout leaves its field null as
        // well.
        super.onFinishInflate();
        imageView = (ImageView) findViewById(R.id.programme_item_logo);
        channelName = (TextView) findViewById(R.id.programme_item_channel_name);
        programmeName = (TextView) findViewById(R.id.programme_item_programme_name);
        programmeTime = (TextView) findViewById(R.id.programme_item_programme_time);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getChannelName() {
        return channelName;
    }

    public TextView getProgrammeName() {
        return programmeName;
    }

    public TextView getProgrammeTime() {
        return programmeTime;
    }
}
