/*
 * Caches one vector icon per menu entry in a static map keyed by the entry's name; init must run
 * before getVectorDrawable, which returns null for any name not loaded.
 */
package com.tordanor.android.stb.ui.main.menu.wrapper;

import android.content.Context;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.tordanor.android.stb.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The bar icon of each menu entry, by entry name. init loads them once from a context.
 */
public class MainMenuItemsWrapper {
    private static final Map<String, VectorDrawableCompat> DRAWABLES = new HashMap<>();

    public static void init(Context context) {
        // icons is indexed by ordinal, so it must list exactly one drawable per MainMenuItem in
        // the enum's order; an entry without an icon would make icons[item.ordinal()] throw.
        int[] icons = {R.drawable.stb_menu_tv, R.drawable.stb_menu_vod, R.drawable.stb_menu_catchup, R.drawable.stb_menu_epg,
                R.drawable.stb_menu_apps, R.drawable.stb_menu_info, R.drawable.stb_menu_settings};
        for (MainMenuItem item : MainMenuItem.values()) {
            DRAWABLES.put(item.name(), VectorDrawableCompat.create(context.getResources(), icons[item.ordinal()], context.getTheme()));
        }
    }

    public static VectorDrawableCompat getVectorDrawable(String menuItemName) {
        return DRAWABLES.get(menuItemName);
    }
}
