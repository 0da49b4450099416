/*
 * Opens the player screens picked from the main screen: a VOD player by category id or by search
 * text, a catch-up player given the channel's catch-ups grouped by date, and a live TV player for
 * one channel.
 */
package com.tordanor.android.mobile.ui.main;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.TVChannel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Opens the players from the main screen's tabs.
 */
public interface ScreenLauncher {
    /**
     * Same parameters as VodPlayActivityMobile.moveToPlayActivity, which adds startIndexInList and
     * selectedItemNumber into one position.
     */
    void showVodPlayScreen(boolean isMovieList, int startIndexInList, int selectedItemNumber, long selectedCatID);

    void showVodPlayScreen(boolean isMovieList, int startIndexInList, int selectedItemNumber, String searchText);

    void showCatchupPlayScreen(Channel selectChannel, CatchupHelper selectedCatchUp, HashMap<Date, ArrayList<CatchupHelper>> channelCatchUps);

    void showTVPlayScreen(TVChannel selectedChannel);
}
