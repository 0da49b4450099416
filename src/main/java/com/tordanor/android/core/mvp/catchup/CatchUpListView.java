/*
 * The catch-up screen's side: it gets the channel list, one channel's catch-ups by day, empty
 * signals, and a call when the presenter is created.
 */
package com.tordanor.android.core.mvp.catchup;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public interface CatchUpListView extends GlobView {
    void onEmptyChannelsResponse();

    void onEmptyCatchUpsResponse(long channelId);

    void catchUpListPresenterCreate();

    void setChannels(List<TVChannel> channels);

    /**
     * The channel's catch-ups by day; each key is a day's local midnight.
     */
    void setCatchUps(HashMap<Date, ArrayList<CatchupHelper>> catchUps, long channelId);
}
