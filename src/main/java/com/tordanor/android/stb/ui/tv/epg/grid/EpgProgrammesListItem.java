/*
 * Builds one TextView cell for each programme that overlaps the block, sized by the overlapping
 * milliseconds, and tracks which cell is selected. setProgrammes rebuilds the cells and picks the
 * selection, and selectNextProgramme moves it or asks the listener to shift the time.
 * showSelection draws the selection, but only while the row given through setEpgItem has focus.
 */
package com.tordanor.android.stb.ui.tv.epg.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.tv.epg.EpgGuide;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel's programmes in the guide's two-hour block, each as wide as its share of the block.
 * The programme under the time indicator is selected first; LEFT and RIGHT move the selection, and
 * past the block's edge the guide shifts the block.
 */
public class EpgProgrammesListItem extends LinearLayout {
    /**
     * Mirrors the child views in order, so selectedIndex indexes both.
     */
    private final List<TextView> cells = new ArrayList<>();
    private EpgGuide.OnSelectedTimeChanged onSelectedTimeChanged;
    private EpgItem epgItem;
    /**
     * -1 means no programme cell is chosen; setProgrammes leaves it at -1 when showing the locked
     * or loading text.
     */
    private int selectedIndex = -1;

    public EpgProgrammesListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnSelectedTimeChangedListener(EpgGuide.OnSelectedTimeChanged onSelectedTimeChanged) {
        this.onSelectedTimeChanged = onSelectedTimeChanged;
    }

    public void setEpgItem(EpgItem epgItem) {
        this.epgItem = epgItem;
    }

    /**
     * @param indicatorX where the time indicator stands, in pixels from this view's left edge
     */
    public void setProgrammes(long timeBlockStart, float indicatorX, List<Programme> programmes, ProgrammesState state) {
        removeAllViews();
        cells.clear();
        selectedIndex = -1;
        if (state != ProgrammesState.OK) {
            addCell(getContext().getString(state == ProgrammesState.LOCKED ? R.string.stb_epg_locked : R.string.stb_epg_programms_loading), 1);
            return;
        }
        long blockEnd = timeBlockStart + DateFormatUtils.EPG_TIME_LINE_PERIOD;
        // Turns the indicator's pixel position into a time: with a width of 400 px and indicatorX
        // of 100, indicatorTime is a quarter of EPG_TIME_LINE_PERIOD after timeBlockStart. Before
        // layout the width is 0, so the block start is used instead of dividing by zero.
        long indicatorTime = getWidth() > 0 ? timeBlockStart + (long) (indicatorX / getWidth() * DateFormatUtils.EPG_TIME_LINE_PERIOD) : timeBlockStart;
        for (Programme programme : programmes) {
            // Programmes are clipped to the block; one that ends at or before the block start, or
            // begins at or after its end, gives end <= start and gets no cell.
            long start = Math.max(programme.getBegin(), timeBlockStart);
            long end = Math.min(programme.getEnd(), blockEnd);
            if (end > start) {
                // The match uses the programme's full span, not the clipped one.
                if (programme.getBegin() <= indicatorTime && indicatorTime < programme.getEnd()) {
                    selectedIndex = cells.size();
                }
                addCell(programme.getTitle(), end - start);
            }
        }
        // When no programme overlaps the block, a single placeholder cell fills the row.
        if (cells.isEmpty()) {
            addCell(getContext().getString(R.string.stb_tv_no_program_data), 1);
        }
        // With no programme at the indicator time, the first cell is selected.
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        showSelection();
    }

    private void addCell(String text, long weight) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setSingleLine(true);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        cell.setPadding(8, 0, 8, 0);
        cell.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.stb_epg_programme_text));
        cell.setBackgroundResource(R.drawable.stb_focus_background);
        // A width of 0 with a weight makes each cell's share of the row proportional to its
        // duration in the block.
        addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
        cells.add(cell);
    }

    private void showSelection() {
        for (int i = 0; i < cells.size(); i++) {
            // The chosen cell is shown as selected only while the row has focus, so unfocused rows
            // show no highlight.
            cells.get(i).setSelected(i == selectedIndex && epgItem != null && epgItem.hasFocus());
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // super.setSelected passes the state to every cell, so showSelection runs afterwards to
        // leave only the chosen cell selected.
        super.setSelected(selected);
        showSelection();
    }

    /**
     * Moves the selection one programme on (direction > 0) or back.
     */
    public void selectNextProgramme(int direction) {
        // Past either end the selection stays put and the listener is told the direction; with no
        // listener set, nothing happens.
        int next = selectedIndex + (direction > 0 ? 1 : -1);
        if (next >= 0 && next < cells.size()) {
            selectedIndex = next;
            showSelection();
        } else if (onSelectedTimeChanged != null) {
            onSelectedTimeChanged.onTimeChanged(direction > 0);
        }
    }

    public enum ProgrammesState {
        OK, LOCKED, LOADING
    }
}
