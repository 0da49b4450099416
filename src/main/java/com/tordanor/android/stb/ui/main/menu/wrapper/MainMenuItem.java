/*
 * Lists the bottom bar entries, each tied to the view id of its home page; declaration order also
 * serves as the index MainMenuItemsWrapper uses to pick each entry's icon.
 */
package com.tordanor.android.stb.ui.main.menu.wrapper;

import android.support.annotation.IdRes;

import com.tordanor.android.stb.R;

/**
 * The home screen's bottom bar entries, in bar order, each with the id of the page it shows.
 */
public enum MainMenuItem {
    TV(R.id.main_page_tv),
    VOD(R.id.main_page_vod),
    CATCHUP(R.id.main_page_catchup),
    EPG(R.id.main_page_epg),
    APPS(R.id.main_page_apps),
    INFO(R.id.main_page_info),
    SETTINGS(R.id.main_page_settings);

    @IdRes
    private final int mainPageId;

    MainMenuItem(@IdRes int mainPageId) {
        this.mainPageId = mainPageId;
    }

    @IdRes
    public int getMainPageId() {
        return mainPageId;
    }
}
