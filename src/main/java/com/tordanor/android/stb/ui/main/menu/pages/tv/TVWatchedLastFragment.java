/*
 * Fills a row with the channels returned by DBChannelUtils.getLastWatchedChannels and headed by a
 * string resource.
 */
package com.tordanor.android.stb.ui.main.menu.pages.tv;

import com.tordanor.android.stb.R;
import com.tordanor.android.stb.db.DBHelper;
import com.tordanor.android.stb.db.channels.DBChannelModel;
import com.tordanor.android.stb.db.channels.DBChannelUtils;

import java.util.List;

public class TVWatchedLastFragment extends TVWatchedFragment {

    @Override
    public List<DBChannelModel> getWatchedChannel(DBHelper dbHelper) {
        return DBChannelUtils.getLastWatchedChannels(dbHelper);
    }

    @Override
    public String getHeaderString() {
        // getContext is null when the fragment is detached, so the fragment must be attached when
        // this runs.
        return getContext().getString(R.string.stb_tv_last_watched_channels);
    }

}
