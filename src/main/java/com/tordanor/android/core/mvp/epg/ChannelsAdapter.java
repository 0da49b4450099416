/*
 * Gives paging over channels: a channel by adapter position, and the page that holds a position.
 */
package com.tordanor.android.core.mvp.epg;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;

import java.util.Map;

/**
 * A channel list shown in pages; channels with their programmes come in keyed by channel number.
 */
public interface ChannelsAdapter extends DataKeeper<Map<Integer, TVChannel>> {
    TVChannel getChannelByAdapterPosition(int position);

    int positionToPage(int position);
}
