/*
 * Pairs a stored channel with one of its catch-up recordings, as one result of
 * DBCatchUpUtils.getLastWatchedCatchUp.
 */
package com.tordanor.android.stb.db.catchup;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.stb.db.channels.DBChannelModel;

public class DBChannelCatchUpModel {

    private DBChannelModel  channel;
    private CatchupHelper   catchupHelper;

    public DBChannelModel getChannel() {
        return channel;
    }

    public void setChannel(DBChannelModel channel) { this.channel = channel; }

    public CatchupHelper getCatchupHelper() {
        return catchupHelper;
    }

    /**
     * Package-private, so only code in the catch-up package sets the recording.
     */
    void setCatchupHelper(CatchupHelper catchupHelper) { this.catchupHelper = catchupHelper; }
}
