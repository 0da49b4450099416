/*
 * Binds ChannelEpgModel items, each one channel paired with one programme, into the same
 * ProgrammeRowItem tiles the catch-up page uses. Tiles are made focusable for D-pad navigation.
 * Binding loads the channel's small logo with Picasso and fills in the channel name, the programme
 * title and the programme's time text from DateFormatUtils.
 */
package com.tordanor.android.stb.ui.main.menu.pages.epg;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.base.ProgrammeRowItem;
import com.squareup.picasso.Picasso;

class EpgRowPresenter extends Presenter{

    private Context context;

    EpgRowPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        final ProgrammeRowItem programmeRowItem = (ProgrammeRowItem) LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_main_page_programme_item, null);
        programmeRowItem.setFocusable(true);
        programmeRowItem.setFocusableInTouchMode(true);
        return new ViewHolder(programmeRowItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        final ChannelEpgModel channelEpgModel = (ChannelEpgModel) item;
        final ProgrammeRowItem programmeRowItem = (ProgrammeRowItem) viewHolder.view;
        Picasso.with(context).load(channelEpgModel.getTvChannel().getSmallLogoUrl()).into(programmeRowItem.getImageView());
        programmeRowItem.getChannelName().setText(channelEpgModel.getTvChannel().getName());
        programmeRowItem.getProgrammeName().setText(channelEpgModel.getProgramme().getTitle());
        // Unlike the catch-up tiles, the time text is built from the whole Programme object rather
        // than a single start date, with no string resource around it.
        programmeRowItem.getProgrammeTime().setText(DateFormatUtils.formProgrammeTimeString(channelEpgModel.getProgramme()));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
