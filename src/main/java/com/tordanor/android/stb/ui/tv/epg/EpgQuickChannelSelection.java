/*
 * Wraps an EpgGuide with an indicator image shown above it. prepareGuide is passed straight to the
 * guide together with a callback, and each time the guide places its time line the callback moves
 * the indicator to match. The accessors expose the guide's adapter and grid.
 */
package com.tordanor.android.stb.ui.tv.epg;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.lean.VerticalDataLoader;
import com.tordanor.android.stb.ui.tv.TVActivity;
import com.tordanor.android.stb.ui.tv.epg.grid.EpgAdapter;

import java.util.List;

public class EpgQuickChannelSelection extends LinearLayout {

    /**
     * Receives the x position, in pixels, of the centre of the guide's time line.
     */
    interface OnRefreshIndicatorPosition{
        void refreshIndicatorPosition(float position);
    }

    private EpgGuide epgGuide;

    private ImageView indicator;

    public EpgQuickChannelSelection(Context context) {
        super(context);
        initComponent(context);
    }

    public EpgQuickChannelSelection(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public EpgQuickChannelSelection(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public EpgQuickChannelSelection(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    private void initComponent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.stb_epg_channel_selection, this);

        epgGuide = (EpgGuide) findViewById(R.id.epg_guide);
        indicator = (ImageView) findViewById(R.id.epg_indicator);
    }

    public EpgAdapter getAdapter() {
        return epgGuide.getEpgAdapter();
    }

    public VerticalDataLoader getGrid() {
        return epgGuide.getEpgGrid();
    }

    public void prepareGuide(TVActivity.ChannelSwitchListener channelSwitchListener, List<TVChannel> tvChannels, long startPeriod, long finishPeriod, long selectedChannelId){
        epgGuide.prepareGuide(channelSwitchListener, tvChannels, startPeriod, finishPeriod, selectedChannelId, onRefreshIndicatorPosition);
    }

    /**
     * Field initializers run before the constructor body, so this callback already exists when
     * prepareGuide passes it to the guide.
     */
    OnRefreshIndicatorPosition onRefreshIndicatorPosition = new OnRefreshIndicatorPosition() {
        @Override
        public void refreshIndicatorPosition(float position) {
            setIndicatorPosition(position);
        }
    };

    /**
     * Shows the indicator on the first report, puts its bottom edge at the guide's top (y = top -
     * height) and centres it on the given x by subtracting half its width.
     */
    private void setIndicatorPosition(float position){
        indicator.setVisibility(VISIBLE);

        int indW = Math.round(indicator.getWidth() / 2);
        indicator.setY(epgGuide.getTop() - indicator.getHeight());
        indicator.setX(position - indW);
        indicator.invalidate();
    }
}
