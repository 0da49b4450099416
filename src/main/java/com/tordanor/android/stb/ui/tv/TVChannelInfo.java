/*
 * Shows a banner for one TV channel: name, number, resolution and logo from a TVChannel, plus the
 * current programme with its start and stop times, elapsed progress and description, and up to two
 * following programmes. Each constructor runs initComponent, which inflates the layout and caches
 * the child views, so setChannel, setProgrammes and setNumber only change text, images and
 * visibility. setProgrammes treats the first list entry as the current programme and the next two
 * as upcoming ones, and hides any row it has no data for. Missing titles and descriptions fall
 * back to a placeholder string from resources.
 */
package com.tordanor.android.stb.ui.tv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.android.core.data.OrderType;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.ui.common.ResolutionTextView;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb.R;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * control for show information about current TV channel
 */
public class TVChannelInfo extends RelativeLayout {

    /**
     * Placeholder text for a programme with no title or description; loaded from resources in
     * initComponent.
     */
    private String noneName;

    private TVChannel channel;
    private ImageView icon;
    private TextView channelNameTv;
    private TextView channelNumberTv;
    private ResolutionTextView channelResolutionTv;

    /**
     * Container that setProgrammes hides, together with the progress views, when there are no
     * programmes.
     */
    private RelativeLayout progressLayout;
    private TextView currProgrammeStartTv;
    private TextView currProgrammeStopTv;
    private TextView currProgrammeTv;
    private ProgressBar progressBar;
    private TextView programme1Tv;
    private TextView programme2Tv;
    private TextView time1Tv;
    private TextView time2Tv;

    /**
     * Description block; visible only when setProgrammes gets a non-empty list and showDescription
     * is true.
     */
    private LinearLayout descriptionLayout;
    private TextView descriptionTv;
    private TextView descriptionCurrProgrammeNameTv;

    public TVChannelInfo(Context context) {
        super(context);
        initComponent();
    }

    public TVChannelInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public TVChannelInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    /**
     * Inflating into this view must come before the findViewById calls, since the children exist
     * only after that; every setter relies on these fields, so none may run before this.
     */
    private void initComponent(){
        noneName = getContext().getString(R.string.none_elastic_resource);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stb_tv_channel_info_layout, this);

        channelNameTv = (TextView)findViewById(R.id.tv_channel_info_name);
        channelNumberTv = (TextView)findViewById(R.id.tv_channel_info_number);
        channelResolutionTv = (ResolutionTextView) findViewById(R.id.tv_channel_info_resolution);
        currProgrammeStartTv = (TextView)findViewById(R.id.tv_channel_info_progress_start);
        currProgrammeStopTv = (TextView)findViewById(R.id.tv_channel_info_progress_stop);
        currProgrammeTv = (TextView)findViewById(R.id.tv_channel_info_curr_programme);
        progressBar = (ProgressBar)findViewById(R.id.tv_channel_info_progress_bar);
        programme1Tv = (TextView)findViewById(R.id.tv_channel_info_next_program_name1);
        programme2Tv = (TextView)findViewById(R.id.tv_channel_info_next_program_name2);
        time1Tv = (TextView)findViewById(R.id.tv_channel_info_next_program_time1);
        time2Tv = (TextView)findViewById(R.id.tv_channel_info_next_program_time2);
        progressLayout = (RelativeLayout)findViewById(R.id.tv_channel_info_progress_layout);
        descriptionLayout = (LinearLayout)findViewById(R.id.tv_channel_info_description_layout);
        descriptionTv = (TextView)findViewById(R.id.tv_channel_info_description_text);
        descriptionCurrProgrammeNameTv = (TextView)findViewById(R.id.tv_channel_info_description_curr_programme);

        icon = (ImageView) findViewById(R.id.tv_channel_info_icon);
    }

    /**
     * The channel is dereferenced at once, so it must be non-null; the number is shown only for
     * OrderType.Default ordering and cleared for any other order type.
     */
    public void setChannel(TVChannel channel){
        this.channel = channel;

        channelNameTv.setText(channel.getName());

        if (channel.getOrderType() == OrderType.Default) {
            channelNumberTv.setText(String.valueOf(channel.getChannelNumber()));
        } else {
            channelNumberTv.setText("");    //doesn't show channel number
        }

        channelResolutionTv.setResolution(channel.getResolution());

        // Whether the icon is shown depends on getLogoUrl, while Picasso asynchronously loads the
        // image from getBigLogoUrl.
        if (channel.getLogoUrl() != null) {
            icon.setVisibility(VISIBLE);
            Picasso.with(getContext())
                    .load(channel.getBigLogoUrl())
                    .into(icon);
        } else {
            // INVISIBLE keeps the icon's space so the other views don't shift, and clearing the
            // drawable drops the previous channel's logo.
            icon.setVisibility(INVISIBLE);
            icon.setImageDrawable(null);
        }
    }

    /**
     * A null or empty list hides the whole programme area, including the description, whatever
     * showDescription says; otherwise element 0 is the current programme and elements 1 and 2 fill
     * the two next rows.
     */
    public void setProgrammes(List<Programme> programmes, boolean showDescription){
        if (programmes == null || programmes.isEmpty()){
            changeVisibility(false, false);
        } else {
            changeVisibility(true, showDescription);

            setCurrProgramme(programmes.get(0));

            Iterator<Programme> iterator = programmes.iterator();
            // Skips element 0, which setCurrProgramme has already used.
            iterator.next();

            // changeVisibility(true, ...) has just made both rows visible, so the else branches
            // must hide them again: a two-element list fills row 1 and hides row 2, and a
            // one-element list hides both.
            if (iterator.hasNext()) {
                setNextProgramme(programme1Tv, time1Tv, iterator.next());
            } else {
                changeNextProgrammeVisibility(programme1Tv, time1Tv, false);
            }
            if (iterator.hasNext()) {
                setNextProgramme(programme2Tv, time2Tv, iterator.next());
            } else {
                changeNextProgrammeVisibility(programme2Tv, time2Tv, false);
            }
        }
    }

    /**
     * show toggles the progress views and both next rows, while the description block follows only
     * showDescription; INVISIBLE rather than GONE keeps the layout size fixed.
     */
    private void changeVisibility(boolean show, boolean showDescription){
        progressBar.setVisibility(show ? VISIBLE : INVISIBLE);
        currProgrammeStartTv.setVisibility(show ? VISIBLE : INVISIBLE);
        currProgrammeStopTv.setVisibility(show ? VISIBLE : INVISIBLE);
        currProgrammeTv.setVisibility(show ? VISIBLE : INVISIBLE);

        changeNextProgrammeVisibility(programme1Tv, time1Tv, show);
        changeNextProgrammeVisibility(programme2Tv, time2Tv, show);

        progressLayout.setVisibility(show ? VISIBLE : INVISIBLE);

        descriptionLayout.setVisibility(showDescription ? VISIBLE : INVISIBLE);
    }

    private void changeNextProgrammeVisibility(TextView title, TextView time, boolean show){
        title.setVisibility(show ? VISIBLE : INVISIBLE);
        time.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    private void setCurrProgramme(Programme programme) {
        currProgrammeTv.setText(programme.getTitle() != null ? programme.getTitle() : noneName);

        Date start = new Date(programme.getStart().getTime());
        Date stop = new Date(programme.getStop().getTime());
        currProgrammeStartTv.setText(DateFormatUtils.formCurrProgrammeDateString(start));
        currProgrammeStopTv.setText(DateFormatUtils.formCurrProgrammeDateString(stop));
        // Progress is the elapsed share of the programme scaled to the bar's max: for a 60-minute
        // programme (3,600,000 ms) that started 15 minutes ago (900,000 ms) and max 100, 900000 /
        // 3600000 * 100 = 25; timePass is a float, so the division is not truncated.
        long programmeTime = stop.getTime() - start.getTime();
        // Negative before the programme starts and larger than programmeTime after it ends, so the
        // computed progress can fall below 0 or above max.
        float timePass = System.currentTimeMillis() - start.getTime();
        float max = progressBar.getMax();
        int progress = (int) (timePass / programmeTime * max);
        progressBar.setProgress(progress);
        progressBar.invalidate();

        // The description block repeats the current title next to the description text.
        descriptionTv.setText(programme.getDescription() != null ? programme.getDescription() : noneName);
        descriptionCurrProgrammeNameTv.setText(programme.getTitle() != null ? programme.getTitle() : noneName);
    }

    /**
     * The row is made visible first because an earlier call with a shorter list may have hidden
     * it.
     */
    private void setNextProgramme(TextView title, TextView time, Programme programme){
        changeNextProgrammeVisibility(title, time, true);
        title.setText(programme.getTitle() != null ? programme.getTitle() : noneName);
        time.setText(DateFormatUtils.formProgrammeTimeString(programme));
    }

    /**
     * Pads the typed digits with underscores to five characters, e.g. "12" becomes "12___"; input
     * of five or more characters is shown unchanged, and this overwrites the number set by
     * setChannel.
     */
    public void setNumber(String number) {
        if (number.length() == 0) {
            number = number + "_____";
        } else if (number.length() == 1) {
            number = number + "____";
        } else if (number.length() == 2) {
            number = number + "___";
        } else if (number.length() == 3) {
            number = number + "__";
        } else if (number.length() == 4) {
            number = number + "_";
        }
        channelNumberTv.setText(number);
    }
}
