/*
 * Plays live TV channels and manages the overlays over the video: a channel banner, a quick
 * channel selection panel, an EPG guide and a PIN prompt. onCreate loads the full channel list
 * into channels and starts the last watched or first channel; it also loads the categories, and
 * the chosen category fills the quick selection panel. Every channel change goes through
 * switchOnChannel, which records the previous channel's watch time, shows the banner and then
 * plays or asks for the PIN. play and recordWatchTime share watchStart, which is non-null only
 * while a channel is being timed. Key handling first gives the open guide its own LEFT, RIGHT and
 * OK, then lets any open panel take the keys, and only otherwise maps keys to channel actions.
 */
package com.tordanor.android.stb.ui.tv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.HideKeyboardListener;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.mvp.ViewCallback;
import com.tordanor.android.core.mvp.epg.ChannelsAdapter;
import com.tordanor.android.core.mvp.epg.mainpage.EpgPagePresenterImpl;
import com.tordanor.android.core.mvp.epg.mainpage.EpgPageView;
import com.tordanor.android.core.mvp.tv.ChannelStorage;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogic;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.db.DBHelper;
import com.tordanor.android.stb.db.channels.DBChannelModel;
import com.tordanor.android.stb.db.channels.DBChannelUtils;
import com.tordanor.android.stb.ui.BaseStbActivity;
import com.tordanor.android.stb.ui.tv.epg.EpgQuickChannelSelection;
import com.tordanor.android.stb.ui.tv.quickselection.TVQuickChannelSelection;
import com.tordanor.android.stb.ui.tv.quickselection.grid.TVChannelAdapter;
import com.tordanor.android.stb16.ui.common.pincode.PinCodeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Live TV, full screen, of the channel watched last (or the first one). UP/DOWN and the channel
 * keys switch channels, digits enter a number; OK opens the quick channel selection, RIGHT or
 * GUIDE the EPG guide, LEFT or INFO the channel banner; BACK closes what is open, then the screen.
 * A locked channel asks for the PIN. The time each channel is watched is recorded.
 */
public class TVActivity extends BaseStbActivity implements HideKeyboardListener, TVChannelAdapter.HideGridListener,
        PinCodeLogic.PinCodeClient {
    /**
     * Delay after the last digit before the typed number is applied; every new digit restarts it.
     */
    static final long NUMBER_ENTRY_MS = 2000;
    /**
     * The banner stays up this long after the most recent showBanner call.
     */
    static final long BANNER_MS = 5000;
    /**
     * Programmes are loaded for this long before and after now.
     */
    static final long EPG_HALF_WINDOW_MS = 12 * DateFormatUtils.ONE_HOUR;

    /**
     * Bound to the main looper so the banner and number-entry runnables run on the UI thread;
     * onDestroy clears it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The list loaded with category id 0 in onCreate; stepping, number entry, the guide and the
     * starting channel all read from it, independently of the category shown in the quick
     * selection panel.
     */
    private final ChannelStorage channels = new ChannelStorage();
    /**
     * Keys of the form "adapter identity:page" for pages whose programmes were already requested,
     * so each page is fetched once.
     */
    private final Set<String> requestedEpgPages = new HashSet<>();
    private TordanorVideo tordanorVideo;
    private TVChannelInfo channelInfo;
    private TVQuickChannelSelection quickSelection;
    private EpgQuickChannelSelection epgGuide;
    private PinCodeLayout pinCodeLayout;
    private DBHelper dbHelper;
    private TVChannel currentChannel;
    /**
     * Set only by play and cleared by recordWatchTime; null also marks that nothing is playing,
     * which onResume relies on.
     */
    private Date watchStart;
    /**
     * Digits typed so far, applied and emptied by applyTypedNumber.
     */
    private String typedNumber = "";

    public interface ChannelSwitchListener {
        void switchOnChannel(TVChannel channel, boolean fromQuickSelection);
    }

    public interface OnCategoryChosen {
        void onCategoryChosen(Category category);
    }

    private final ChannelSwitchListener channelSwitchListener = new ChannelSwitchListener() {
        @Override
        public void switchOnChannel(TVChannel channel, boolean fromQuickSelection) {
            // The guide is hidden before the switch so the new channel's banner is not covered.
            epgGuide.setVisibility(View.GONE);
            TVActivity.this.switchOnChannel(channel);
        }
    };

    private final OnCategoryChosen onCategoryChosen = new OnCategoryChosen() {
        @Override
        public void onCategoryChosen(Category category) {
            loadCategory(category);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stb_activity_tv);
        dbHelper = new DBHelper(getApplicationContext());
        tordanorVideo = (TordanorVideo) findViewById(R.id.tv_video);
        tordanorVideo.setGlobView(this);
        channelInfo = (TVChannelInfo) findViewById(R.id.tv_channel_info);
        quickSelection = (TVQuickChannelSelection) findViewById(R.id.tv_quick_selection);
        quickSelection.setListeners(channelSwitchListener, this, this, onCategoryChosen);
        epgGuide = (EpgQuickChannelSelection) findViewById(R.id.tv_epg_guide);
        pinCodeLayout = (PinCodeLayout) findViewById(R.id.tv_pin_code);
        pinCodeLayout.addPinCodeClient(this);
        // Both panels report each page they show, and loadProgrammes then fetches that page's
        // programmes.
        listenForEpgPages(quickSelection.getDataLoader(), quickSelection.getChannelsAdapter());
        listenForEpgPages(epgGuide.getGrid(), epgGuide.getAdapter());

        RequestEngine.getInstance(app()).getTVChannelList(0, new ViewCallback<List<TVChannel>, TVActivity>(new ViewCallback.ViewHolder<>(this)) {
            @Override
            protected void onSuccess(TVActivity view, List<TVChannel> list) {
                channels.setChannels(list);
                Channel.SimpleChannelModel last = UtilsCore.getCurrentChannelSimpleModel(TVActivity.this);
                TVChannel channel = channels.getChannelById(last.getId());
                // Falls back to the first channel when the saved channel is not in the list; with
                // an empty list nothing plays.
                if (channel == null && !list.isEmpty()) {
                    channel = channels.getChannel(0);
                }
                if (channel != null) {
                    switchOnChannel(channel);
                }
            }
        });
        RequestEngine.getInstance(app()).getTVCategories(new ViewCallback<List<Category>, TVActivity>(new ViewCallback.ViewHolder<>(this)) {
            @Override
            protected void onSuccess(TVActivity view, List<Category> categories) {
                // categoriesLoaded returns the category to open, whose channels then fill the
                // panel.
                loadCategory(quickSelection.categoriesLoaded(categories));
            }
        });
    }

    private AppTordanor app() {
        return (AppTordanor) getApplication();
    }

    private void loadCategory(final Category category) {
        // Saving the id first keeps it stored even when the channel request fails.
        UtilsCore.saveCurrentTVCategoryID(this, category.getId());
        RequestEngine.getInstance(app()).getTVChannelList(category.getId(), new ViewCallback<List<TVChannel>, TVActivity>(new ViewCallback.ViewHolder<>(this)) {
            @Override
            protected void onSuccess(TVActivity view, List<TVChannel> list) {
                // The panel's adapter positions now refer to other channels, so earlier page keys
                // are dropped and every page is fetched again.
                requestedEpgPages.clear();
                quickSelection.setChannelList(list);
                quickSelection.mediaObjectsLoaded();
            }
        });
    }

    private void listenForEpgPages(final DataLoader loader, final ChannelsAdapter adapter) {
        loader.addOnLoadListener(new DataLoader.OnLoadListener() {
            @Override
            public void OnLoadEvent(int page) {
                // Set.add returns false for a key already present; identityHashCode keeps the two
                // adapters apart, so page 0 of the quick selection and page 0 of the guide are
                // each loaded once.
                if (!requestedEpgPages.add(System.identityHashCode(adapter) + ":" + page)) {
                    return;
                }
                List<TVChannel> pageChannels = new ArrayList<>();
                // Page p covers positions p*ITEMS_ON_PAGE up to (p+1)*ITEMS_ON_PAGE - 1; with
                // ITEMS_ON_PAGE of 8, page 2 is positions 16 to 23.
                for (int i = 0; i < TVChannelAdapter.ITEMS_ON_PAGE; i++) {
                    int position = page * TVChannelAdapter.ITEMS_ON_PAGE + i;
                    // Positions past the item count are skipped, so the last page may hold fewer
                    // channels.
                    if (position < ((androidx.recyclerview.widget.RecyclerView.Adapter<?>) adapter).getItemCount()) {
                        pageChannels.add(adapter.getChannelByAdapterPosition(position));
                    }
                }
                loadProgrammes(pageChannels, adapter);
            }
        });
    }

    /**
     * Gives each channel its programmes around now and hands them to the adapter; a channel
     * without an EPG gets an empty list.
     */
    private void loadProgrammes(final List<TVChannel> pageChannels, final ChannelsAdapter adapter) {
        // now is read once so the window is centred on a single instant: 12 hours before to 12
        // hours after.
        long now = System.currentTimeMillis();
        new EpgPagePresenterImpl(new EpgPageView() {
            @Override
            public void onEmptyResponse() {
                // An empty response is routed through mediaObjectsLoaded with no entries, so every
                // channel on the page still gets an empty list.
                mediaObjectsLoaded(Collections.<String, List<Programme>>emptyMap());
            }

            @Override
            public void onEpgError(Throwable throwable) {
                onError(throwable);
            }

            @Override
            public void onEpgUnsuccessful(retrofit2.Response response) {
                onUnsuccessful(response);
            }

            @Override
            public void mediaObjectsLoaded(Map<String, List<Programme>> programmes) {
                Map<Integer, TVChannel> loaded = new HashMap<>();
                for (TVChannel channel : pageChannels) {
                    // Programmes are matched by the channel's EPG id, and each channel gets its
                    // own list, empty when no entry matches.
                    List<Programme> list = programmes.get(channel.getEpgId());
                    channel.setAllChildrenList(list != null ? new ArrayList<>(list) : new ArrayList<Programme>());
                    // Keyed by channel number, so two channels sharing a number leave only the
                    // later one in the map.
                    loaded.put(channel.getChannelNumber(), channel);
                }
                // adapter is null when switchOnChannel loads a single channel for the banner.
                if (adapter != null) {
                    adapter.addMediaData(loaded);
                }
                // Refreshes a banner that is up; a panel's pages don't bring it back.
                if (currentChannel != null && pageChannels.contains(currentChannel) && channelInfo.getVisibility() == View.VISIBLE) {
                    showBanner();
                }
            }

            @Override
            public void getAnnouncement() {
                TVActivity.this.getAnnouncement();
            }

            @Override
            public void onError(Throwable throwable) {
                TVActivity.this.onError(throwable);
            }

            @Override
            public void onUnsuccessful(retrofit2.Response response) {
                TVActivity.this.onUnsuccessful(response);
            }
        }).loadMediaObjects(app(), pageChannels, now - EPG_HALF_WINDOW_MS, now + EPG_HALF_WINDOW_MS);
    }

    /**
     * Records how long the previous channel was watched, then plays this one, after the PIN when
     * it is locked.
     */
    private void switchOnChannel(TVChannel channel) {
        // Runs before currentChannel changes so the elapsed interval is stored against the channel
        // being left.
        recordWatchTime();
        currentChannel = channel;
        UtilsCore.saveCurrentChannelSimpleModel(this, channel);
        quickSelection.changeChannelSelection(channel);
        // The banner is shown at once with whatever programmes the channel already has; when this
        // load finishes, mediaObjectsLoaded refreshes the banner while it is still visible.
        if (!channel.isChildItemsLoaded()) {
            loadProgrammes(Collections.singletonList(channel), null);
        }
        showBanner();
        // For a locked channel, playback stops and watchStart stays null, so no watch time is
        // counted until play runs after the PIN is accepted.
        if (PinCodeUtils.pinCodeCheck(channel)) {
            tordanorVideo.stopPlayback();
            pinCodeLayout.showPinCode(channel);
            pinCodeLayout.requestFocus();
        } else {
            play();
        }
    }

    private void play() {
        tordanorVideo.switchOnMediaObject(currentChannel);
        // Timing starts only when playback is started, never while the PIN prompt is up.
        watchStart = new Date();
    }

    @Override
    public void onPinCodeAccepted() {
        if (currentChannel != null) {
            play();
        }
    }

    private void recordWatchTime() {
        if (currentChannel != null && watchStart != null) {
            // Stores the interval from watchStart to now for the current channel.
            DBChannelUtils.addInWatchedList(dbHelper, new DBChannelModel(currentChannel, watchStart, new Date()));
        }
        // Cleared even when nothing was stored, so onPause followed by a channel switch does not
        // store the same interval twice.
        watchStart = null;
    }

    private void showBanner() {
        if (currentChannel == null) {
            return;
        }
        channelInfo.setChannel(currentChannel);
        List<Programme> programmes = currentChannel.getAllChildrenList();
        // From the current programme on, the banner gets the rest of the list; when no programme
        // is current it gets null.
        Programme now = UtilsCore.getCurrentProgramme(programmes);
        channelInfo.setProgrammes(now != null ? programmes.subList(programmes.indexOf(now), programmes.size()) : null, true);
        channelInfo.setVisibility(View.VISIBLE);
        // Removing the pending hide first restarts the countdown, so the banner stays up BANNER_MS
        // after the latest call.
        handler.removeCallbacks(hideBanner);
        handler.postDelayed(hideBanner, BANNER_MS);
    }

    private final Runnable hideBanner = new Runnable() {
        @Override
        public void run() {
            // Also run directly, without the handler, when a panel opens.
            channelInfo.setVisibility(View.GONE);
        }
    };

    private final Runnable applyTypedNumber = new Runnable() {
        @Override
        public void run() {
            TVChannel channel = channels.getChannelByNumber(typedNumber);
            // Cleared before switching, so the next digit starts a new number; with no matching
            // channel the banner shows the current channel again.
            typedNumber = "";
            if (channel != null) {
                switchOnChannel(channel);
            } else {
                showBanner();
            }
        }
    };

    /**
     * The channel the given number of steps away in channel order, wrapping around.
     */
    private void stepChannel(int step) {
        int size = channels.getChannelsSize();
        if (size > 0) {
            int position = channels.findChannelById(currentChannel != null ? currentChannel.getId() : -1);
            // The double modulo keeps the index non-negative: with 10 channels, position 0 and
            // step -1, (-1 % 10 + 10) % 10 = 9, the last channel.
            switchOnChannel(channels.getChannel(((position + step) % size + size) % size));
        }
    }

    private void openQuickSelection() {
        // The panels show their own programme texts, which the banner would run through.
        hideBanner.run();
        quickSelection.setVisibility(View.VISIBLE);
        ((View) quickSelection.getDataLoader()).requestFocus();
        // The rows a page holds can be counted only once the panel is laid out.
        quickSelection.post(quickSelection.calculateItemsOnPageCount);
    }

    private void openGuide() {
        long now = DateFormatUtils.getCurrentTimeMillis();
        hideBanner.run();
        epgGuide.setVisibility(View.VISIBLE);
        List<TVChannel> all = new ArrayList<>();
        // channels holds the list as Channel, while the guide takes TVChannel.
        for (Channel channel : channels.getChannels()) {
            all.add((TVChannel) channel);
        }
        // The guide covers the same 24-hour window as loadProgrammes; -1 is passed when nothing is
        // playing.
        epgGuide.prepareGuide(channelSwitchListener, all, now - EPG_HALF_WINDOW_MS, now + EPG_HALF_WINDOW_MS,
                currentChannel != null ? currentChannel.getId() : -1);
        epgGuide.getGrid().requestFocus();
    }

    private boolean isPanelShown() {
        return quickSelection.getVisibility() == View.VISIBLE || epgGuide.getVisibility() == View.VISIBLE
                || pinCodeLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Intercepted before normal focus handling, so LEFT and RIGHT move the programme selection
        // inside the guide row instead of moving focus; only key-down events are handled here.
        if (epgGuide.getVisibility() == View.VISIBLE && event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    epgGuide.getAdapter().moveProgrammeSelection(epgGuide.getGrid(), event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    epgGuide.getAdapter().chooseChannel(epgGuide.getGrid());
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is consumed on key-down while a panel is up, and the panels close on key-up, so the
        // activity is not closed.
        if (keyCode == KeyEvent.KEYCODE_BACK && isPanelShown()) {
            return true;
        }
        // While a panel is up, every other key gets the default handling and reaches the focused
        // panel.
        if (isPanelShown()) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // The key code is turned into its digit character: KEYCODE_5 gives '0' + 5, which is
            // '5'; typing 1 and then 2 within NUMBER_ENTRY_MS gives "12".
            typedNumber += (char) ('0' + keyCode - KeyEvent.KEYCODE_0);
            showBanner();
            channelInfo.setNumber(typedNumber);
            handler.removeCallbacks(applyTypedNumber);
            handler.postDelayed(applyTypedNumber, NUMBER_ENTRY_MS);
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                stepChannel(1);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                stepChannel(-1);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                openQuickSelection();
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_GUIDE:
                openGuide();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_INFO:
                showBanner();
                return true;
            default:
                // Other keys, BACK among them when no panel is up, get the default handling.
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isPanelShown()) {
            quickSelection.setVisibility(View.GONE);
            epgGuide.setVisibility(View.GONE);
            // All three overlays are closed together, whichever of them was open.
            pinCodeLayout.showLayout(false);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onPause, watchStart is null, so resuming restarts the current channel, asking for
        // the PIN again when the channel is locked; on the first resume currentChannel is still
        // null and the channel list callback starts playback instead.
        if (currentChannel != null && watchStart == null) {
            switchOnChannel(currentChannel);
        }
    }

    @Override
    protected void onPause() {
        // Watch time is stored before playback stops, ending the interval at the pause.
        recordWatchTime();
        tordanorVideo.stopPlayback();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending banner hides and typed-number switches are dropped so they do not run on a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onKeyboardHide() {
        UtilsCore.hideKeyboard(quickSelection.getSearchEdit());
    }

    @Override
    public void hideGrid() {
        quickSelection.setVisibility(View.GONE);
    }
}
