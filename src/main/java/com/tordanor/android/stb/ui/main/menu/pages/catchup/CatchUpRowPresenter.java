/*
 * Turns each catch-up history entry, a DBChannelCatchUpModel, into a ProgrammeRowItem tile for a
 * leanback list. onCreateViewHolder inflates a focusable tile, and onBindViewHolder fills it from
 * the entry's channel and catch-up helper. The constructor's context is used for Picasso image
 * loading and for the date string resource.
 */
package com.tordanor.android.stb.ui.main.menu.pages.catchup;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.db.catchup.DBChannelCatchUpModel;
import com.tordanor.android.stb.ui.main.menu.pages.base.ProgrammeRowItem;
import com.squareup.picasso.Picasso;

class CatchUpRowPresenter extends Presenter {

    private Context context;

    CatchUpRowPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        final ProgrammeRowItem programmeRowItem = (ProgrammeRowItem) LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_main_page_programme_item, null);
        // Both focus flags are set so D-pad navigation can land on each tile in the list.
        programmeRowItem.setFocusable(true);
        programmeRowItem.setFocusableInTouchMode(true);
        return new ViewHolder(programmeRowItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        final DBChannelCatchUpModel dbChannelCatchUpModel = (DBChannelCatchUpModel) item;

        final ProgrammeRowItem programmeRowItem = (ProgrammeRowItem) viewHolder.view;
        Picasso.with(context).load(dbChannelCatchUpModel.getChannel().getSmallLogoUrl()).into(programmeRowItem.getImageView());
        programmeRowItem.getChannelName().setText(dbChannelCatchUpModel.getChannel().getName());
        // The programme name is shown only when the helper passes the UtilsCore check; otherwise
        // the field is set to empty text so a recycled tile never keeps the previous entry's name.
        if (UtilsCore.isCatchUpNameNotEmptyOrNA(dbChannelCatchUpModel.getCatchupHelper())) {
            programmeRowItem.getProgrammeName().setText(dbChannelCatchUpModel.getCatchupHelper().getName());
        } else {
            programmeRowItem.getProgrammeName().setText("");
        }
        // The helper's start date is read here whatever the name check decided, then formatted and
        // inserted into the recorded-date string.
        programmeRowItem.getProgrammeTime().setText(context.getString(
                R.string.stb_catch_up_recoded_date,
                DateFormatUtils.formProgrammeFullDateFormat(dbChannelCatchUpModel.getCatchupHelper().getStartDate())));

    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

}
