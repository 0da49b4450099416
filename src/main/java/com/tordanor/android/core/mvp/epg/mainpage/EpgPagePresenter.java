/*
 * Loads EPG programmes for a list of channels over a time window.
 */
package com.tordanor.android.core.mvp.epg.mainpage;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.TVChannel;

import java.util.List;

public interface EpgPagePresenter {
    /**
     * Loads the channels' programmes between two instants (epoch milliseconds).
     */
    void loadMediaObjects(AppTordanor app, List<TVChannel> channels, long fromMillis, long toMillis);
}
