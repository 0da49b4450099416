/*
 * Video switcher over catch-ups, held in a simple storage sorted by CatchupHelper's natural order.
 * The catch-up passed to the constructor becomes the current video before any list is set.
 */
package com.tordanor.android.stb.ui.catchups.play;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.media.videoswitcher.VideoSimpleStorage;
import com.tordanor.android.core.media.videoswitcher.VideoSimpleSwitcherLogic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Switches through a channel's catch-ups in time order.
 */
public class CatchUpSwitcherLogic extends VideoSimpleSwitcherLogic<CatchupHelper> {

    public CatchUpSwitcherLogic(CatchupHelper currentVideo) {
        super(new VideoSimpleStorage<CatchupHelper>());
        // currentVideo is an inherited field, assigned directly.
        this.currentVideo = currentVideo;
    }

    /**
     * Replaces the list.
     */
    public void setData(List<CatchupHelper> catchUps) {
        // Sorts a copy, so the caller's list keeps its order; the clear below makes each call
        // replace the stored list rather than extend it.
        List<CatchupHelper> sorted = new ArrayList<>(catchUps);
        Collections.sort(sorted);
        dataStorage.clear();
        dataStorage.addMediaData(sorted);
    }
}
