/*
 * Runs the presenters against the middleware server after a real log-in and checks what they
 * report to a view. Before each test the server is reset, the device gets a known serial, and
 * LogInUtil logs in while the test waits for its callback. One View records every callback into
 * calls and keeps delivered data in fields. Grid acts as both the pagination keeper and the loader
 * for the VOD grid. Results arrive on other threads, so each check first waits with
 * TestServer.await.
 */
package com.tordanor.android.core.mvp;

import com.tordanor.android.ApplicationTordanor;
import com.tordanor.android.TestServer;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.PageMetaData;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenterImpl;
import com.tordanor.android.core.mvp.announcement.AnnounceView;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenterImpl;
import com.tordanor.android.core.mvp.catchup.CatchUpListView;
import com.tordanor.android.core.mvp.epg.mainpage.EpgPagePresenterImpl;
import com.tordanor.android.core.mvp.epg.mainpage.EpgPageView;
import com.tordanor.android.core.mvp.main.MainPresenterImpl;
import com.tordanor.android.core.mvp.main.MainView;
import com.tordanor.android.core.mvp.vod.mainpage.VodPagePresenterImpl;
import com.tordanor.android.core.mvp.vod.mainpage.VodPageView;
import com.tordanor.android.core.mvp.vod.play.VodPlayPresenterImpl;
import com.tordanor.android.core.mvp.vod.play.VodPlayView;
import com.tordanor.android.core.mvp.vod.start.VodPresenterImpl;
import com.tordanor.android.core.mvp.vod.start.VodView;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.core.ui.common.pagination.mediaplayer.VideoPagingKeeper;
import com.tordanor.android.core.ui.common.pagination.mediaplayer.VideoPagingSwitcherLogic;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UtilsCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PresentersTest {
    private ApplicationTordanor app;
    /** Every view call, in order, as "name:detail". */
    private final List<String> calls = new ArrayList<>();

    /** One recording view for all presenters. */
    private class View implements MainView, AnnounceView, CatchUpListView, EpgPageView, VodPageView, VodView, VodPlayView {
        /**
         * Answer for switchOnVideoBox; false until a test sets it.
         */
        boolean videoBox;
        /**
         * This and the fields below stay null until the matching callback runs, which is what the
         * tests wait for.
         */
        Map<String, List<Programme>> programmes;
        HashMap<Date, ArrayList<CatchupHelper>> catchUps;
        List<TVChannel> channels;
        List<Vod> vods;
        List<Category> categories;

        public void getAnnouncement() { calls.add("getAnnouncement"); }
        public void onError(Throwable t) { calls.add("onError:" + t); }
        public void onUnsuccessful(Response r) { calls.add("onUnsuccessful:" + r.code()); }
        /**
         * Fixed answers: the activity always counts as freshly created, redirectToPage returns
         * false and redirectToStartPage returns true. The first test's expected call order depends
         * on them.
         */
        public boolean isFirstActivityCreated() { return true; }
        public void setFirstActivityCreated(boolean b) { calls.add("setFirstActivityCreated:" + b); }
        public String getStartedContextName() { return null; }
        public void maPresenterCreate() { }
        public void setUserAccount(UserAccount a) { calls.add("setUserAccount:" + a.getLocationShort()); }
        public boolean redirectToPage() { calls.add("redirectToPage"); return false; }
        public boolean redirectToStartPage(UserAccount a) { calls.add("redirectToStartPage"); return true; }
        public boolean switchOnVideoBox(UserAccount a) { return videoBox; }
        public void startVideo(UserAccount a) { calls.add("startVideo"); }
        public void playChannel(String url, Channel.SimpleChannelModel c) { calls.add("playChannel:" + url); }
        public void showAnnouncements(AnnouncementList l) { calls.add("showAnnouncements:" + l.getAnnouncements().get(0).getSubject()); }
        public void onEmptyChannelsResponse() { calls.add("onEmptyChannelsResponse"); }
        public void onEmptyCatchUpsResponse(long id) { calls.add("onEmptyCatchUpsResponse:" + id); }
        public void catchUpListPresenterCreate() { }
        public void setChannels(List<TVChannel> c) { channels = c; }
        /**
         * Unlike setChannels, this is also logged with the channel id, so tests can see which
         * request answered.
         */
        public void setCatchUps(HashMap<Date, ArrayList<CatchupHelper>> c, long id) { catchUps = c; calls.add("setCatchUps:" + id); }
        public void onEmptyResponse() { calls.add("onEmptyResponse"); }
        public void onEpgError(Throwable t) { calls.add("onEpgError"); }
        public void onEpgUnsuccessful(Response r) { calls.add("onEpgUnsuccessful"); }
        public void mediaObjectsLoaded(Map<String, List<Programme>> p) { programmes = p; }
        public void onEmptyVods() { calls.add("onEmptyVods"); }
        public void onEmptyCategories() { calls.add("onEmptyCategories"); }
        public void popularVodsLoaded(List<Vod> v) { vods = v; }
        public void popularCategoryLoaded(List<Category> c) { categories = c; }
        public void onVodsError(Throwable t) { calls.add("onVodsError"); }
        public void onVodsUnsuccessful(Response r) { calls.add("onVodsUnsuccessful"); }
        public void onCategoriesError(Throwable t) { calls.add("onCategoriesError"); }
        public void onCategoriesUnsuccessful(Response r) { calls.add("onCategoriesUnsuccessful"); }
        public void onEmptyResponse(boolean isSearch) { calls.add("onEmptyResponse:" + isSearch); }
        public void startedPagination(int page) { }
        public void categoriesLoaded(List<Category> c) { categories = c; }
        public void onMediaObjectsLoaded() { calls.add("onMediaObjectsLoaded"); }
        public void onSearchChanged(String s) { }
    }

    /** A grid that hands out pages: the keeper side records them, the loader side asks for more. */
    private static class Grid implements DataLoader, DataKeeper<Content<Vod>> {
        /**
         * Pages in the order the presenter delivered them.
         */
        final List<Content<Vod>> pages = new ArrayList<>();
        final List<OnLoadListener> listeners = new ArrayList<>();

        public void addMediaData(Content<Vod> data) { pages.add(data); }
        public void loadFinish() { }
        public void addOnLoadListener(OnLoadListener l) { listeners.add(l); }
        public void removeOnLoadListener(OnLoadListener l) { listeners.remove(l); }

        void scrollTo(int page) {
            // Iterates over a copy so a listener that removes itself during OnLoadEvent doesn't
            // break the loop.
            for (OnLoadListener l : new ArrayList<>(listeners)) {
                l.OnLoadEvent(page);
            }
        }
    }

    private final View view = new View();

    @Before
    public void logIn() {
        // Reset first, so no state left by an earlier test leaks in.
        TestServer.reset();
        app = (ApplicationTordanor) RuntimeEnvironment.getApplication();
        // Set before log-in, so log-in runs with this serial rather than the identity made at
        // application start.
        TestServer.setSerial(com.tordanor.stubs.device.Device.KNOWN_SERIAL);
        // A one-element array, because the lambda may only capture effectively final variables yet
        // must flip the flag.
        final boolean[] done = {false};
        new LogInUtil(app, app, () -> done[0] = true).logIn(false);
        TestServer.await(() -> done[0]);
    }

    @Test
    public void accountOpensStartPageAndPlaysTheLastChannelInTheBox() {
        new MainPresenterImpl(app, view).getAccount();
        // Only the tail of calls is compared. The expected order is: account set, first-created
        // flag cleared, redirectToPage declined, start page accepted, then video started.
        TestServer.await(() -> calls.contains("startVideo"));
        assertEquals(Arrays.asList("setUserAccount:Springfield", "setFirstActivityCreated:false", "redirectToPage",
                "redirectToStartPage", "startVideo"), calls.subList(calls.size() - 5, calls.size()));

        // With a video box and a saved current channel 102, the same request ends in playChannel,
        // whose URL points at channel 102's stream.
        view.videoBox = true;
        UtilsCore.saveCurrentChannelSimpleModel(app, new Channel.SimpleChannelModel(false, 102, "World Report"));
        new MainPresenterImpl(app, view).getAccount();
        TestServer.await(() -> calls.get(calls.size() - 1).startsWith("playChannel"));
        assertTrue(calls.get(calls.size() - 1).endsWith("/wbs/streams/channel-102.m3u8"));
    }

    @Test
    public void pendingAnnouncementsAreSignalledAndShown() {
        new VodPagePresenterImpl(view, app).loadPopularCategories();
        // Loading categories is enough for the presenter to signal pending announcements through
        // getAnnouncement. The announcement presenter then fetches them and shows the first, whose
        // subject is Maintenance.
        TestServer.await(() -> view.categories != null);
        assertTrue(calls.contains("getAnnouncement"));

        new AnnouncePresenterImpl(view).getAnnouncements(app);
        TestServer.await(() -> calls.contains("showAnnouncements:Maintenance"));
    }

    @Test
    public void catchUpChannelsAndCatchUpsByDay() {
        CatchUpListPresenterImpl presenter = new CatchUpListPresenterImpl(app, view);
        presenter.getCatchUpChannels();
        TestServer.await(() -> view.channels != null);
        // The server lists catch-up channels 101, 102 and 104 in that order. Channel 103 is
        // missing, so requesting its catch-ups below gives onEmptyCatchUpsResponse with 103.
        assertEquals(Arrays.asList(101L, 102L, 104L), Arrays.asList(view.channels.get(0).getId(), view.channels.get(1).getId(), view.channels.get(2).getId()));

        presenter.getCatchUps(101);
        TestServer.await(() -> view.catchUps != null);
        // Each key is a day reduced to its date part, and every catch-up under it starts on that
        // same day.
        for (Map.Entry<Date, ArrayList<CatchupHelper>> day : view.catchUps.entrySet()) {
            assertEquals(DateFormatUtils.getDatePartAsDate(day.getKey().getTime()), day.getKey());
            for (CatchupHelper catchUp : day.getValue()) {
                assertEquals(day.getKey(), DateFormatUtils.getDatePartAsDate(catchUp.getStartDate().getTime()));
            }
        }

        presenter.getCatchUps(103);
        TestServer.await(() -> calls.contains("onEmptyCatchUpsResponse:103"));
    }

    @Test
    public void popularVodsAndEpgWindow() {
        new VodPagePresenterImpl(view, app).loadPopularVod();
        TestServer.await(() -> view.vods != null);
        assertEquals("Laugh Track", view.vods.get(0).getName());

        TVChannel news = new TVChannel();
        news.setEpgId("citynews");
        TVChannel noEpg = new TVChannel();
        long now = System.currentTimeMillis();
        EpgPagePresenterImpl epg = new EpgPagePresenterImpl(view);
        // The channel without an epgId gets no key in the result, so only citynews appears, and
        // its first programme spans the current time.
        epg.loadMediaObjects(app, Arrays.asList(news, noEpg), now, now + 3_600_000);
        TestServer.await(() -> view.programmes != null);
        assertEquals(Collections.singleton("citynews"), view.programmes.keySet());
        Programme first = view.programmes.get("citynews").get(0);
        assertTrue(first.getBegin() <= now && now < first.getEnd());

        // No await is needed: with no channel that has an epgId, onEmptyResponse is reported
        // before loadMediaObjects returns.
        epg.loadMediaObjects(app, Collections.singletonList(noEpg), now, now + 3_600_000);
        assertEquals("onEmptyResponse", calls.get(calls.size() - 1));
    }

    @Test
    public void vodGridPagesByCategoryAndSearch() {
        Grid grid = new Grid();
        // grid serves as both keeper and loader, and app fills two constructor places.
        VodPresenterImpl presenter = new VodPresenterImpl(app, view, app, grid, grid, 2);
        // Category 11, starting from page 0, delivers the first page.
        presenter.loadMediaItems(11, 0);
        TestServer.await(() -> grid.pages.size() == 1);
        // Two requests for page 1 and one for page 2 yield only one more page. After two load
        // events the grid holds two pages, and the second is numbered 1.
        grid.scrollTo(1);
        grid.scrollTo(1);
        grid.scrollTo(2);
        TestServer.await(() -> grid.pages.size() == 2);
        TestServer.await(() -> calls.stream().filter("onMediaObjectsLoaded"::equals).count() == 2);
        assertEquals(1, grid.pages.get(1).getNumber());
        assertEquals(2, grid.pages.size());

        // A search stores its text and resets the stored category to 0 before any reply arrives,
        // as the immediate asserts show; its page reports 2 matches.
        presenter.loadMediaItems("road", 0);
        assertEquals("road", UtilsCore.getCurrentVodSearch(app));
        assertEquals(0, UtilsCore.getCurrentVodCategory(app));
        TestServer.await(() -> grid.pages.size() == 3);
        assertEquals(2, grid.pages.get(2).getTotalElements());

        // A search with no matches reports onEmptyResponse with true.
        presenter.loadMediaItems("no such film", 0);
        TestServer.await(() -> calls.contains("onEmptyResponse:true"));
    }

    @Test
    public void vodPlayerLoadsTheNextPage() {
        Vod lastOfFirstPage = new Vod();
        lastOfFirstPage.setId(1003);
        VideoPagingKeeper<Vod, Content<Vod>> keeper = new VideoPagingKeeper<>();
        PageMetaData meta = new PageMetaData();
        meta.setTotalPages(3);
        meta.setNumberOfElements(3);
        // The keeper holds one film, id 1003, out of a three-page listing, so the switcher has no
        // next video yet.
        keeper.addMediaData(Collections.singletonList(lastOfFirstPage), meta);
        VideoPagingSwitcherLogic<Vod, Content<Vod>> switcher = new VideoPagingSwitcherLogic<>(lastOfFirstPage);
        switcher.setDataKeeper(keeper);
        assertNull(switcher.getNextVideo());

        VodPlayPresenterImpl presenter = new VodPlayPresenterImpl(app, view, switcher, keeper, 3, 0, false);
        presenter.setCategoryId(0);
        // startPagination loads page 1 into the keeper. switchToNext then moves to its first film,
        // and the keeper maps that film to page 1.
        presenter.startPagination();
        TestServer.await(() -> keeper.hasPage(1));
        assertTrue(switcher.switchToNext());
        assertEquals("Office Pranks", switcher.getCurrentVideo().getName());
        assertEquals(1, keeper.getElementPageNum(switcher.getCurrentVideo()));
    }
}
