/*
 * Hosts the main menu's pages and decides which of them is shown. It inflates a layout that holds
 * seven page views, then registers each one in a map keyed by its view id. A focus report hides
 * every page and then sets the chosen one to the reported focus state, so at most one page is ever
 * visible. The EPG and catch-up pages are also kept in fields because only they take vertical
 * fragments and a bottom focus fragment, which the owner supplies after construction. refreshData
 * passes the call on to every registered page.
 */
package com.tordanor.android.stb.ui.main.menu.pages;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import androidx.fragment.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.lean.VerticalFragment;
import com.tordanor.android.stb.ui.main.menu.pages.apps.MainPageApps;
import com.tordanor.android.stb.ui.main.menu.pages.base.VerticalMainPage;
import com.tordanor.android.stb.ui.main.menu.pages.catchup.MainPageCatchUp;
import com.tordanor.android.stb.ui.main.menu.pages.epg.MainPageEpg;
import com.tordanor.android.stb.ui.main.menu.pages.info.MainPageInfo;
import com.tordanor.android.stb.ui.main.menu.pages.settings.MainPageSettings;
import com.tordanor.android.stb.ui.main.menu.pages.tv.MainPageTV;
import com.tordanor.android.stb.ui.main.menu.pages.vod.MainPageVod;

import java.util.HashMap;

public class MainPagesLayout extends FrameLayout implements MainPagesVisibility {

    public MainPagesLayout(@NonNull Context context) {
        super(context);
        initComponent();
    }

    public MainPagesLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public MainPagesLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainPagesLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent();
    }

    /**
     * Field initializers run right after the super constructor call, so this map exists before
     * initComponent fills it; an id other than the seven registered ones looks up null.
     */
    @SuppressLint("UseSparseArrays")
    HashMap<Integer, MainPageInterface> pages = new HashMap<>();

    private MainPageCatchUp mainPageCatchUp;
    private MainPageEpg     mainPageEpg;

    /**
     * The context must be an Activity that implements GlobView and whose Application is
     * AppTordanor, because the VOD and EPG pages are cast to those types.
     */
    private void initComponent() {

        // Inflates the pages layout into this view; every findViewById below must then find its
        // page, or the next getId call throws.
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.stb_main_pages, this);

        MainPageTV mainPageTV = (MainPageTV) findViewById(R.id.main_page_tv);
        pages.put(mainPageTV.getId(), mainPageTV);

        MainPageVod mainPageVod = (MainPageVod) findViewById(R.id.main_page_vod);
        // Both casts use the hosting activity, as the doc comment above requires; the catch-up,
        // TV, apps, info and settings pages need no such wiring.
        mainPageVod.setGlobView((AppTordanor) ((Activity) getContext()).getApplication(), (GlobView) getContext());
        pages.put(mainPageVod.getId(), mainPageVod);

        mainPageCatchUp = (MainPageCatchUp) findViewById(R.id.main_page_catchup);
        pages.put(mainPageCatchUp.getId(), mainPageCatchUp);

        mainPageEpg = (MainPageEpg) findViewById(R.id.main_page_epg);
        mainPageEpg.setGlobView((AppTordanor) ((Activity) getContext()).getApplication(), (GlobView) getContext());
        pages.put(mainPageEpg.getId(), mainPageEpg);

        MainPageApps mainPageApps = (MainPageApps) findViewById(R.id.main_page_apps);
        pages.put(mainPageApps.getId(), mainPageApps);

        MainPageInfo mainPageInfo = (MainPageInfo) findViewById(R.id.main_page_info);
        pages.put(mainPageInfo.getId(), mainPageInfo);

        MainPageSettings mainPageSettings = (MainPageSettings) findViewById(R.id.main_page_settings);
        pages.put(mainPageSettings.getId(), mainPageSettings);
    }

    @Nullable
    public VerticalMainPage getVerticalPageById(@IdRes int pageId) {
        // Checks the EPG id first, then the catch-up id; for example, the TV page's id matches
        // neither and returns null.
        return mainPageEpg.getId() == pageId ? mainPageEpg : mainPageCatchUp.getId() == pageId ? mainPageCatchUp : null;
    }

    public void setVerticalFragments(HashMap<Integer, VerticalFragment> verticalFragments) {
        // Each vertical page gets the fragment stored under its own view id; if that key is
        // missing, the page is handed null.
        mainPageEpg.setVerticalFragment(verticalFragments.get(mainPageEpg.getId()));
        mainPageCatchUp.setVerticalFragment(verticalFragments.get(mainPageCatchUp.getId()));
    }

    /**
     * The same fragment, or null, goes to both vertical pages.
     */
    public void setBottomRequestFocusFragment(@Nullable Fragment bottomRequestFocusFragment) {
        mainPageCatchUp.setBottomRequestFocusFragment(bottomRequestFocusFragment);
        mainPageEpg.setBottomRequestFocusFragment(bottomRequestFocusFragment);
    }

    @Override
    public void onFocusedPage(@IdRes int pageId, boolean hasFocus) {
        // Hides every page first, so at most the requested page is left visible.
        for (MainPageInterface mpi : pages.values()) {
            mpi.setVisibility(false);
        }

        // pageId must be a registered page id, or get returns null and this call throws
        // NullPointerException; with hasFocus false, every page ends up hidden.
        pages.get(pageId).setVisibility(hasFocus);
    }

    public void refreshData(){
        // HashMap iteration order is unspecified, so pages refresh in no set order.
        for (MainPageInterface mainPageInterface : pages.values()) {
            mainPageInterface.refreshData();
        }
    }

    /**
     * The contract each page meets so this layout can refresh it and switch it between shown and
     * hidden with a boolean.
     */
    public interface MainPageInterface {
        void refreshData();

        void setVisibility(boolean visibility);
    }
}
