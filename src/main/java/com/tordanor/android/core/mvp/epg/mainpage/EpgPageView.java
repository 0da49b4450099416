/*
 * The EPG page's view, which gets programmes, an empty signal, or failures kept apart from the
 * generic GlobView ones.
 */
package com.tordanor.android.core.mvp.epg.mainpage;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Programme;

import java.util.List;
import java.util.Map;

public interface EpgPageView extends GlobView {
    /**
     * Called both when no channel has an EPG id and when the server returns no programmes.
     */
    void onEmptyResponse();

    void onEpgError(Throwable throwable);

    void onEpgUnsuccessful(retrofit2.Response response);

    /**
     * Programmes keyed by the channels' EPG ids.
     */
    void mediaObjectsLoaded(Map<String, List<Programme>> programmes);
}
