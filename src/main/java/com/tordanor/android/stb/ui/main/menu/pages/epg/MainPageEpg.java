/*
 * Shows what is on in the coming hour on the user's most watched channels, on the main menu.
 * refreshData reads those channels from the database, turns them into TVChannel objects and asks
 * EpgPagePresenter for their programmes; the presenter answers through the EpgPageView callbacks.
 * mediaObjectsLoaded pairs each channel with each of its programmes and hands the rows to the
 * VerticalFragment. Empty or failed EPG answers clear the list, and general errors go to the
 * GlobView. setGlobView and setVerticalFragment must both have run before refreshData, and
 * onDestroy is called on the presenter when the page is detached from the window.
 */
package com.tordanor.android.stb.ui.main.menu.pages.epg;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.epg.mainpage.EpgPagePresenter;
import com.tordanor.android.core.mvp.epg.mainpage.EpgPagePresenterImpl;
import com.tordanor.android.core.mvp.epg.mainpage.EpgPageView;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.db.DBHelper;
import com.tordanor.android.stb.db.channels.DBChannelModel;
import com.tordanor.android.stb.db.channels.DBChannelUtils;
import com.tordanor.android.stb.ui.common.lean.VerticalFragment;
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesLayout;
import com.tordanor.android.stb.ui.main.menu.pages.base.VerticalMainPage;
import com.tordanor.android.stb.utils.UtilsStb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class MainPageEpg extends VerticalMainPage implements MainPagesLayout.MainPageInterface, EpgPageView {

    private static final String MAIN_PAGE_EPG_VERTICAL_FRAGMENT = "main_page_epg_vertical_fragment";

    private View contentView;
    private ProgressBar progressBar;
    private TextView recentlyWatchedCaption;
    private EpgPagePresenter epgPagePresenter;

    private DBHelper dbHelper;
    private GlobView globView;
    private AppTordanor appTordanor;
    /**
     * Channels sent with the last EPG request; mediaObjectsLoaded walks this same list, so the
     * rows follow its order and only these channels can appear.
     */
    private List<TVChannel> ersatzChannels;
    /**
     * One list instance is reused across loads: it is cleared, refilled, then handed to the
     * fragment again.
     */
    private List<ChannelEpgModel> channelEpgModels;

    //region ************************************** Constructor ***********************************

    public MainPageEpg(@NonNull Context context) {
        super(context);
        initComponent(context);

    }

    public MainPageEpg(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public MainPageEpg(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    public MainPageEpg(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    //endregion

    //region ================== MainPageInterface ================= implementation

    @Override
    public boolean isLastItemFocusedAndKeyDownPressed(KeyEvent keyEvent) {
        // Same last-row check as the catch-up page: with 8 rows, focus on position 7 plus a
        // DPAD_DOWN ACTION_DOWN event returns true, while any other key, a key-up event or focus
        // higher up returns false.
        final int itemCount = getVerticalFragment().getGridView().getAdapter().getItemCount();
        final int focusedItemPosition = getVerticalFragment().getGridView().getChildAdapterPosition(getVerticalFragment().getGridView().getFocusedChild());
        return ((focusedItemPosition == itemCount - 1) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN));
    }

    @Override
    public String getVerticalFragmentTag() {
        return MAIN_PAGE_EPG_VERTICAL_FRAGMENT;
    }

    @Override
    public int getVerticalFragmentPlaceHolderId() {
        return R.id.main_page_epg_recently_watched;
    }

    @Override
    public void setVerticalFragment(VerticalFragment verticalFragment) {
        super.setVerticalFragment(verticalFragment);
        final EpgRowPresenter epgRowPresenter = new EpgRowPresenter(getContext());
        verticalFragment.setItemPresenter(epgRowPresenter);
    }

    //endregion

    //region ***************************** Init *********************************************

    private void initComponent(final Context context) {
        dbHelper = new DBHelper(context.getApplicationContext());
        LayoutInflater.from(context).inflate(R.layout.stb_main_page_epg, this);
        contentView = findViewById(R.id.main_page_epg_linear);
        recentlyWatchedCaption = (TextView) findViewById(R.id.main_page_epg_recently_watched_caption);
        progressBar = (ProgressBar) findViewById(R.id.main_page_epg_progressbar);
        // The presenter is given this page as its EpgPageView, so its results come back through
        // the callbacks further down.
        epgPagePresenter = new EpgPagePresenterImpl(this);
        channelEpgModels = new ArrayList<>();
    }

    /**
     * appTordanor is passed to every EPG request, and globView receives the general errors and
     * announcements. Both stay null until this is called, so it must run before refreshData.
     */
    public void setGlobView(AppTordanor tordanor, GlobView glob) {
        this.appTordanor = tordanor;
        this.globView = glob;
    }

    //endregion

    //region ************************************************************** Override methods

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ((EpgPagePresenterImpl) epgPagePresenter).onDestroy();
    }

    @Override
    public void refreshData() {
        // The progress bar is hidden again only by mediaObjectsLoaded or setEmptyData; the
        // callbacks that forward to globView leave it as it is.
        progressBar.setVisibility(View.VISIBLE);
        final List<DBChannelModel> recentlyWatchedChannels = DBChannelUtils.getMostWatchedChannels(dbHelper);
        // build minimal TVChannel objects from the stored channels for the EPG request
        ersatzChannels = convertDBChannelListToTVChannelList(recentlyWatchedChannels);
        // The window starts at the current time and ends DateFormatUtils.ONE_HOUR later, so the
        // page lists what the presenter returns for that span.
        final long fromMillis = System.currentTimeMillis();
        final long toMillis = fromMillis + DateFormatUtils.ONE_HOUR;
        epgPagePresenter.loadMediaObjects(appTordanor, ersatzChannels, fromMillis, toMillis);
    }

    @Override
    public void setVisibility(boolean isVisible) {
        setVisibility(isVisible ? VISIBLE : GONE);
    }

    //endregion

    //region *********************************************************************************** EpgPageView ***********************************************************************************

    @Override
    public void getAnnouncement() {
        // Announcement requests, general errors and unsuccessful responses are forwarded unchanged
        // to globView; this page shows nothing for them itself.
        globView.getAnnouncement();
    }

    @Override
    public void onError(Throwable throwable) {
        globView.onError(throwable);
    }

    @Override
    public void onUnsuccessful(Response response) {
        globView.onUnsuccessful(response);
    }

    @Override
    public void onEmptyResponse() {
        // An empty EPG answer is handled like a failure but without the debug view: the caption is
        // hidden, the spinner is removed and the list is emptied.
        setEmptyData();
    }

    @Override
    public void onEpgError(Throwable throwable) {
        // The debug text is placed inside contentView, which must be a LinearLayout in
        // stb_main_page_epg for this cast to hold; the list is then emptied.
        UtilsStb.showDebugErrorViewWithText("onEpgUnsuccessful " + throwable.getMessage(), (LinearLayout) contentView);
        setEmptyData();
    }

    @Override
    public void onEpgUnsuccessful(Response response) {
        UtilsStb.showDebugErrorViewWithText("onEpgUnsuccessful " + response.code(), (LinearLayout) contentView);
        setEmptyData();
    }

    @Override
    public void mediaObjectsLoaded(Map<String, List<Programme>> programmeMap) {
        // Rows from the previous load are dropped before the list is rebuilt.
        channelEpgModels.clear();
        // Programmes are matched by each channel's EPG id, and every programme becomes its own
        // row. For example, a channel with two programmes in the map yields two rows that both
        // show that channel, while a channel whose id is missing or maps to an empty list yields
        // none.
        for (TVChannel channel : ersatzChannels) {
            final List<Programme> programmeList = programmeMap.get(channel.getEpgId());
            if (programmeList != null && !programmeList.isEmpty()) {
                for (Programme programme : programmeList) {
                    ChannelEpgModel channelEpgModel = new ChannelEpgModel();
                    channelEpgModel.setTvChannel(channel);
                    channelEpgModel.setProgramme(programme);
                    channelEpgModels.add(channelEpgModel);
                }
            }
        }
        // INVISIBLE keeps the caption's space in the layout, unlike the catch-up page, which uses
        // GONE.
        recentlyWatchedCaption.setVisibility(channelEpgModels.size() > 0 ? VISIBLE : INVISIBLE);
        progressBar.setVisibility(GONE);
        getVerticalFragment().setNewData(channelEpgModels);
    }

    /**
     * Shared by the empty and EPG failure callbacks; it pushes the cleared list so the fragment
     * shows no rows and the spinner stops.
     */
    private void setEmptyData() {
        recentlyWatchedCaption.setVisibility(INVISIBLE);
        progressBar.setVisibility(GONE);
        channelEpgModels.clear();
        getVerticalFragment().setNewData(channelEpgModels);
    }


    //endregion

    //region **************************** stab **************************************************************

    private List<TVChannel> convertDBChannelListToTVChannelList(List<DBChannelModel> channelModels) {
        // Only the id, name, EPG id and logo URL are copied from each stored channel, and other
        // TVChannel fields keep their defaults. The EPG id is what mediaObjectsLoaded uses to look
        // up programmes.
        final List<TVChannel> ersatzChannels = new ArrayList<>();
        for (DBChannelModel dbChannelModel : channelModels) {
            TVChannel channel = new TVChannel();
            channel.setId(dbChannelModel.getId());
            channel.setName(dbChannelModel.getName());
            channel.setEpgId(dbChannelModel.getEpgId());
            channel.setLogoUrl(dbChannelModel.getLogoUrl());
            ersatzChannels.add(channel);
        }
        return ersatzChannels;
    }

    //endregion
}
