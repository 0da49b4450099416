/*
 * Gives the stb16 player its own class name for the D-pad UI's catch-up switcher, passing the
 * starting catch-up straight to it and adding nothing.
 */
package com.tordanor.android.stb16.ui.catchup.play;

import com.tordanor.android.core.data.CatchupHelper;

/**
 * Switches through a channel's catch-ups in time order; the same as the D-pad UI's.
 */
public class CatchUpSwitcherLogic extends com.tordanor.android.stb.ui.catchups.play.CatchUpSwitcherLogic {

    public CatchUpSwitcherLogic(CatchupHelper currentVideo) {
        super(currentVideo);
    }
}
