/*
 * Hosts the programme guide grid under a header of a date and four time marks, with an indicator
 * line at the current time's position inside the displayed time block. prepareGuide starts from
 * the period DateFormatUtils.getPeriod gives for the current time, places the indicator, fills the
 * header, records the navigable period and hands the channels to EpgAdapter, returning the page of
 * the adapter's start position. onSelectedTimeChanged, passed to the adapter there, moves
 * currentTimeBlock by one EPG_TIME_LINE_PERIOD within those bounds, redraws header and indicator
 * and sends the adapter the new time. Each indicator placement is also reported through
 * OnRefreshIndicatorPosition, which must be supplied to prepareGuide.
 */
package com.tordanor.android.stb.ui.tv.epg;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.grids.views_help.roundrect.RoundRectHelper;
import com.tordanor.android.stb.ui.common.lean.VerticalDataLoader;
import com.tordanor.android.stb.ui.tv.TVActivity;
import com.tordanor.android.stb.ui.tv.epg.grid.EpgAdapter;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EpgGuide extends LinearLayout {
    private EpgAdapter epgAdapter;

    private VerticalDataLoader epgGrid;

    private View indicatorLine;

    private TextView timeDate;
    private TextView timeTV1;
    private TextView timeTV2;
    private TextView timeTV3;
    private TextView timeTV4;

    private RoundRectHelper roundRectHelper;

    /**
     * Reference time in epoch milliseconds for the displayed block; starts at the current time and
     * moves in EPG_TIME_LINE_PERIOD steps.
     */
    private long currentTimeBlock;
    /**
     * Navigation bounds: the period passed to prepareGuide, shifted by the default time zone's raw
     * offset.
     */
    private long globalPeriodStart;
    private long globalPeriodEnd;

    /**
     * Pixel width of the grid's left part; subtracted from the indicator's x to get its offset
     * inside the time area.
     */
    private int leftPart;

    private EpgQuickChannelSelection.OnRefreshIndicatorPosition onRefreshIndicatorPosition;

    public EpgGuide(Context context) {
        super(context);
        initComponent(context, null, 0, 0);
    }

    public EpgGuide(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs, 0, 0);
    }

    public EpgGuide(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public EpgGuide(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initComponent(Context context, AttributeSet attrs, int defStyle, int styleRes) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stb_epg_guide, this);

        roundRectHelper = new RoundRectHelper();
        roundRectHelper.init(context, this, attrs, defStyle, styleRes);

        leftPart = getContext().getResources().getDimensionPixelSize(R.dimen.stb_epg_list_left_part);

        epgGrid = (VerticalDataLoader) findViewById(R.id.epg_grid);

        epgAdapter = new EpgAdapter(getContext());
        epgGrid.setAdapter(epgAdapter);
        // With no item animator, rows rebound after a time change update without animation.
        epgGrid.setItemAnimator(null);

        timeDate = (TextView) findViewById(R.id.epg_header_date);
        timeTV1 = (TextView) findViewById(R.id.epg_header_time1);
        timeTV2 = (TextView) findViewById(R.id.epg_header_time2);
        timeTV3 = (TextView) findViewById(R.id.epg_header_time3);
        timeTV4 = (TextView) findViewById(R.id.epg_header_time4);

        indicatorLine = findViewById(R.id.epg_indicator_line);
    }

    public EpgAdapter getEpgAdapter() {
        return epgAdapter;
    }

    public VerticalDataLoader getEpgGrid() {
        return epgGrid;
    }

    /**
     * Splits the block into four equal steps for the header marks: a 2-hour block (7,200,000 ms)
     * gives 1,800,000 ms steps, so the marks read start, +30, +60 and +90 minutes; the integer
     * division drops any remainder under 4 ms.
     */
    private void fillTextViews(androidx.core.util.Pair<Long, Long> block){
        long oneFourth = (block.second - block.first) / 4l;

        Date time = new Date();
        time.setTime(block.first);
        timeDate.setText(DateFormatUtils.formEpgDateString(time));

        timeTV1.setText(DateFormatUtils.formCurrProgrammeDateString(time));
        time = DateFormatUtils.addLong(time, oneFourth);
        timeTV2.setText(DateFormatUtils.formCurrProgrammeDateString(time));
        time = DateFormatUtils.addLong(time, oneFourth);
        timeTV3.setText(DateFormatUtils.formCurrProgrammeDateString(time));
        time = DateFormatUtils.addLong(time, oneFourth);
        timeTV4.setText(DateFormatUtils.formCurrProgrammeDateString(time));
    }

    /**
     * Returns the page holding the adapter's start position, as computed by positionToPage.
     */
    public int prepareGuide(TVActivity.ChannelSwitchListener channelSwitchListener, List<TVChannel> tvChannels, long startPeriod, long finishPeriod, long selectedChannelId, EpgQuickChannelSelection.OnRefreshIndicatorPosition onRefreshIndicatorPosition){
        this.onRefreshIndicatorPosition = onRefreshIndicatorPosition;

        currentTimeBlock = System.currentTimeMillis();
        androidx.core.util.Pair<Long, Long> currentTimeBlockPeriod = DateFormatUtils.getPeriod(currentTimeBlock);
        setFoggingWidth(currentTimeBlockPeriod);
        fillTextViews(currentTimeBlockPeriod);

        // getRawOffset excludes daylight saving; a zone at UTC+2 adds 7,200,000 ms to both bounds.
        globalPeriodStart = startPeriod + TimeZone.getDefault().getRawOffset();
        globalPeriodEnd = finishPeriod + TimeZone.getDefault().getRawOffset();

        // The indicator's x is read only after setFoggingWidth has moved it, so the adapter gets
        // the current-time offset within the grid.
        int position = epgAdapter.prepareAdapter(System.currentTimeMillis(), indicatorLine.getX() - leftPart, tvChannels, onSelectedTimeChanged, channelSwitchListener, selectedChannelId);
        Log.d("EPG", " prepareGuide startPosition  " +position);
        epgGrid.setHasFixedSize(true);

        return epgAdapter.positionToPage(position);
    }

    /**
     * Maps the current time's share of the block to pixels, clamped to 0 before the block and to
     * width - 1 after it: for a 2-hour block with 30 minutes gone and a grid width of 800, k =
     * 0.25 * 800 = 200, so the line sits at leftPart + 200.
     */
    private void setFoggingWidth(androidx.core.util.Pair<Long, Long> block) {
        long progress = System.currentTimeMillis() - block.first;
        long progressMax = block.second - block.first;

        float k;
        int guideGridWidth = epgGrid.getWidth() + epgGrid.getLeft() - leftPart;

        if (progress < 0) {
            k = 0;
        } else if (progress > progressMax) {
            k = guideGridWidth - 1;
        } else {
            k = ((float) progress / (float) progressMax) * guideGridWidth;
        }

        // Half the line's width, from integer division, is added so the reported position is the
        // line's centre.
        int indW = Math.round(indicatorLine.getWidth() / 2);
        indicatorLine.setX(leftPart + k);
        // The listener is stored at the start of prepareGuide; it must be non-null by the time
        // this runs.
        onRefreshIndicatorPosition.refreshIndicatorPosition(leftPart + k + indW);
    }

    private final OnSelectedTimeChanged onSelectedTimeChanged = new OnSelectedTimeChanged() {
        @Override
        public void onTimeChanged(boolean increase) {
            if (increase) {
                // A forward step is taken only if the whole step stays at or before
                // globalPeriodEnd.
                if (currentTimeBlock + DateFormatUtils.EPG_TIME_LINE_PERIOD <= globalPeriodEnd) {
                    currentTimeBlock += DateFormatUtils.EPG_TIME_LINE_PERIOD;
                }
            } else {
                // A backward step is taken while the current value is at or after
                // globalPeriodStart, so the result can end up to one period before that bound.
                if (currentTimeBlock >= globalPeriodStart) {
                    currentTimeBlock -= DateFormatUtils.EPG_TIME_LINE_PERIOD;
                }
            }
            androidx.core.util.Pair<Long, Long> block = DateFormatUtils.getPeriod(currentTimeBlock);

            fillTextViews(block);
            setFoggingWidth(block);

            // Called after setFoggingWidth so the adapter gets the indicator offset for the new
            // block.
            epgAdapter.changeTime(currentTimeBlock, indicatorLine.getX() - leftPart);
        }
    };

    public interface OnSelectedTimeChanged{
        void onTimeChanged(boolean increase);
    }
}
