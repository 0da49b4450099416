/*
 * Guide row that, once inflated, holds its channel part and programme strip and mirrors its own
 * focus onto their selected state.
 */
package com.tordanor.android.stb.ui.tv.epg.grid;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tordanor.android.stb.R;

/**
 * A row of the EPG guide: the channel part and its programmes. The row is selected while focused.
 */
public class EpgItem extends LinearLayout {
    private EpgChannelLayout epgChannelLayout;
    private EpgProgrammesListItem epgProgrammesListItem;

    public EpgItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        epgChannelLayout = (EpgChannelLayout) findViewById(R.id.epg_item_channel);
        epgProgrammesListItem = (EpgProgrammesListItem) findViewById(R.id.epg_item_programmes);
    }

    public EpgChannelLayout getEpgChannelLayout() {
        return epgChannelLayout;
    }

    public EpgProgrammesListItem getEpgProgrammesListItem() {
        return epgProgrammesListItem;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Selecting the programme strip also redraws which cell is highlighted, since
        // EpgProgrammesListItem highlights a cell only while its row has focus.
        epgChannelLayout.setSelected(gainFocus);
        epgProgrammesListItem.setSelected(gainFocus);
    }
}
