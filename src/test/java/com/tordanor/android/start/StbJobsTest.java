/*
 * Drives the set-top-box build with D-pad keys on a 960×540 landscape screen, using the Device
 * helper and TestServer. home launches through the leanback launcher with the known serial, closes
 * the announcement and moves the menu to a page. The tests then check the screen dump, the current
 * activity and the state of the playing video. Some tests first write watched channels, movies or
 * catch-ups through dbHelper, so that home already shows them as recent. Native graphics give
 * views real sizes, which focus and the seek bar need.
 */
package com.tordanor.android.start;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordanor.android.R;
import com.tordanor.android.TestServer;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.data.VodResolution;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.db.DBHelper;
import com.tordanor.android.stb.db.catchup.DBCatchUpUtils;
import com.tordanor.android.stb.db.channels.DBChannelModel;
import com.tordanor.android.stb.db.channels.DBChannelUtils;
import com.tordanor.android.stb.db.vods.DBVodUtils;
import com.tordanor.android.stb.ui.catchups.play.CatchUpPlayActivity;
import com.tordanor.android.stb.ui.catchups.start.CatchUpActivity;
import com.tordanor.android.stb.ui.tv.TVActivity;
import com.tordanor.android.stb.ui.vod.play.VodPlayActivity;
import com.tordanor.android.stb.ui.vod.start.VodActivity;
import com.tordanor.stubs.device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.math.BigDecimal;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of a D-pad box's home screen: live TV, the guide, VOD and catch-ups, on the stand-in
 * server. Native graphics, as on the device stand-in: focus needs laid-out views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-dpad")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StbJobsTest {
    /**
     * Opened on the application context, so whatever the tests write here is read by the app's own
     * screens.
     */
    private final DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
    private Device device;

    @Before
    public void setUp() throws Exception {
        TestServer.reset();
    }

    /** Logs in, closes the announcement and opens the home screen's page the menu is moved to. */
    private void home(String... keys) throws Exception {
        device = new Device(Device.KNOWN_SERIAL, Intent.CATEGORY_LEANBACK_LAUNCHER, null);
        // BACK closes the announcement the known account gets, so the keys that follow move
        // through the home menu.
        device.key("BACK");
        for (String key : keys) {
            device.key(key);
        }
        device.waitFor(1000);
    }

    private static TordanorVideo video(View view) {
        if (view instanceof TordanorVideo) {
            return (TordanorVideo) view;
        }
        // Depth-first search that returns the first TordanorVideo it finds, or null. The ViewGroup
        // check in the loop condition stops at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TordanorVideo found = video(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void numberEntrySwitchesTheChannelAndHomeShowsItAsLastWatched() throws Exception {
        home("DPAD_CENTER");
        assertEquals(TVActivity.class, device.current().getClass());
        assertTrue(device.screen(), device.screen().contains("tv_channel_info_name: City News"));
        // A digit key tunes by channel number. The three-second wait lets the number entry end and
        // playback start.
        device.key("2");
        device.waitFor(3000);
        assertTrue(device.screen(), device.screen().contains("tv_channel_info_name: World Report"));
        assertTrue(video(device.current().getWindow().getDecorView()).isPlaying());

        device.key("BACK");
        // Leaving live TV returns home, where the last channel watched is now shown.
        assertTrue(device.screen(), device.screen().contains("main_page_tv_last_watched_caption: World Report"));
    }

    @Test
    public void watchedChannelTileOnTheTvPageOpensLiveTvOnIt() throws Exception {
        TVChannel channel = new TVChannel();
        channel.setId(102);
        channel.setName("World Report");
        // Writes a viewing that started a minute ago, so the TV page has a last-watched row before
        // the app starts.
        DBChannelUtils.addInWatchedList(dbHelper, new DBChannelModel(channel, new Date(System.currentTimeMillis() - 60_000), new Date()));

        home("DPAD_UP");
        View tile = device.current().getWindow().getDecorView().findFocus();
        // The focused tile has to be laid out with a real height, which is why native graphics are
        // needed.
        assertTrue(device.screen(), tile.getHeight() > 0 && device.screen().contains("row_header: Last watched channels"));
        device.key("DPAD_CENTER");
        device.waitFor(1000);
        assertEquals(TVActivity.class, device.current().getClass());
        assertTrue(device.screen(), device.screen().contains("tv_channel_info_name: World Report"));
    }

    @Test
    public void okOnTheSettingsCheckBoxTogglesTheSavedPlayerOption() throws Exception {
        // Six steps to the right reach the settings page, and UP then RIGHT lands on the player
        // checkbox. The saved option starts out false.
        home("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_UP", "DPAD_RIGHT");
        assertFalse(UtilsCore.getPlayerOpt(device.current()));
        device.key("DPAD_CENTER");
        assertTrue(device.screen(), UtilsCore.getPlayerOpt(device.current()));
    }

    @Test
    public void secondPageOfQuickSelectionShowsTheLaterChannelsAndTunesOne() throws Exception {
        TestServer.addChannels(25);
        home("DPAD_CENTER");
        // OK on live TV opens quick selection instead of the channel info.
        device.key("DPAD_CENTER");
        device.waitFor(1000);
        assertFalse(device.screen(), device.screen().contains("tv_channel_info_name"));
        // Moves to the next page of the grid, then down into it. After that page opens, the first
        // channels are no longer listed.
        for (String key : new String[]{"DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_DOWN", "DPAD_CENTER"}) {
            device.key(key);
        }
        assertTrue(device.screen(), device.screen().contains("tv_channel_item_name: Channel 31")
                && !device.screen().contains("tv_channel_item_name: City News"));
        device.key("DPAD_LEFT");
        device.key("DPAD_CENTER");
        device.waitFor(1000);
        // LEFT moves back one item on that page, and OK tunes that channel.
        assertTrue(device.screen(), device.screen().contains("tv_channel_info_name: Channel 29"));
    }

    @Test
    public void quickSelectionCountsAPartlyFilledLastPageAndReachesItsChannels() throws Exception {
        TestServer.addChannels(28);
        home("DPAD_CENTER");
        device.key("DPAD_CENTER");
        device.waitFor(1000);
        // The grid is expected to report 3 pages, so a partly filled last page still counts as a
        // page.
        assertEquals(3, ((RecyclerView) device.current().findViewById(R.id.tv_pages_grid)).getAdapter().getItemCount());
        for (String key : new String[]{"DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"}) {
            device.key(key);
        }
        assertTrue(device.screen(), device.screen().contains("tv_channel_item_name: Channel 33"));
    }

    @Test
    public void lockedChannelPlaysOnlyAfterThePin() throws Exception {
        home("DPAD_CENTER");
        device.key("4");
        device.waitFor(3000);
        // Channel 4 is locked: an overlay asks for the PIN and the video stays stopped.
        assertTrue(device.screen(), device.screen().contains("pin_code_channel_name: Late Movies is protected by a PIN"));
        assertFalse(video(device.current().getWindow().getDecorView()).isPlaying());
        // Digit keys go straight into the PIN field, and 1234 matches the PIN of the known
        // account.
        for (String digit : new String[]{"1", "2", "3", "4"}) {
            device.key(digit);
        }
        device.waitFor(1000);
        assertFalse(device.screen(), device.screen().contains("pin_code_channel_name"));
        assertTrue(video(device.current().getWindow().getDecorView()).isPlaying());
        // No PINCODE log line from afterTextChanged may contain a digit, so the typed PIN is never
        // logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PINCODE")) {
            assertFalse(item.msg, item.msg.matches(".*afterTextChanged.*\\d.*"));
        }
    }

    @Test
    public void guideChoosesTheChannelOfTheSelectedRow() throws Exception {
        home("DPAD_CENTER");
        // RIGHT on live TV opens the guide without the channel info.
        device.key("DPAD_RIGHT");
        device.waitFor(500);
        assertTrue(device.screen(), device.screen().contains("epg_item_channel_name: Sport One")
                && !device.screen().contains("tv_channel_info_name"));
        device.key("DPAD_DOWN");
        device.key("DPAD_CENTER");
        // OK acts on the row DOWN moved to, tunes its channel and closes the guide.
        assertTrue(device.screen(), device.screen().contains("tv_channel_info_name: World Report"));
        assertFalse(device.screen(), device.screen().contains("epg_item_channel_name"));
    }

    /** The Long Road was watched up to 6:00 before. */
    private void watchedTheLongRoad() {
        Vod watched = new Vod();
        watched.setId(1001);
        watched.setName("The Long Road");
        watched.setResolution(VodResolution.HD);
        watched.setPrice(BigDecimal.ZERO);
        // The position is stored in milliseconds, as the later assertion of getCurrentPosition()
        // >= 360_000 shows.
        DBVodUtils.insertVod(dbHelper, watched, 360_000);
    }

    /** Resumes The Long Road from the movie browser. */
    private TordanorVideo resumeTheLongRoad() throws Exception {
        watchedTheLongRoad();
        // RIGHT then OK opens the movie browser. Two more steps right reach the resumed movie's
        // tile.
        home("DPAD_RIGHT", "DPAD_CENTER");
        assertEquals(VodActivity.class, device.current().getClass());
        device.key("DPAD_RIGHT");
        device.key("DPAD_RIGHT");
        assertTrue(device.screen(), device.screen().contains("vod_list_item_big_caption: The Long Road"));
        device.key("DPAD_CENTER");
        device.waitFor(1000);
        assertEquals(VodPlayActivity.class, device.current().getClass());
        return video(device.current().getWindow().getDecorView());
    }

    @Test
    public void movieResumesWhereItWasLeft() throws Exception {
        // Playback has to start at the stored position, not at the beginning.
        assertTrue(resumeTheLongRoad().getCurrentPosition() >= 360_000);
    }

    @Test
    public void barShowsPauseWhilePlayingAndTheKeyThatShowsItKeepsThePlace() throws Exception {
        TordanorVideo video = resumeTheLongRoad();
        // The first key shows the control bar and is not treated as a seek.
        device.key("DPAD_RIGHT");
        assertTrue(device.screen(), device.screen().contains("* stb_media_player_pause_btn: Pause"));
        device.key("DPAD_CENTER");
        assertFalse(video.isPlaying());
        // Pausing keeps the position, so the movie stays at or past where it was resumed.
        assertTrue(device.screen(), device.screen().contains("* stb_media_player_play_btn: Play") && video.getCurrentPosition() >= 360_000);
    }

    @Test
    public void holdingRightOnTheBarStepsOncePerSecondAndATouchOnTheBarSeeks() throws Exception {
        TordanorVideo video = resumeTheLongRoad();
        device.key("DPAD_RIGHT");
        device.key("DPAD_UP");
        View bar = device.current().findViewById(R.id.stb_media_progress_bar);
        assertTrue(device.screen(), bar.isFocused());
        long start = video.getCurrentPosition();
        for (int repeat = 0; repeat < 10; repeat++) {
            // Ten presses with repeat counts 0 to 9 act like a held key. The wait of just over a
            // second gives time for one step.
            bar.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, repeat));
        }
        device.waitFor(1100);
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        device.waitFor(200);
        String[] hint = ((TextView) device.current().findViewById(R.id.stb_media_custom_thumb_hint)).getText().toString().split(":");
        // The hint reads hh:mm:ss. For 01:06:15 this gives (3600 + 360 + 15) × 1000 = 3,975,000
        // ms, minus the start position, and the result must fall between 10 and 30 seconds.
        long stepped = (Long.parseLong(hint[0]) * 3600 + Long.parseLong(hint[1]) * 60 + Long.parseLong(hint[2])) * 1000 - start;
        assertTrue(String.valueOf(stepped), stepped > 10_000 && stepped < 30_000);

        // A touch at half the bar's width must seek to about half the duration, within one minute
        // either way.
        float x = bar.getWidth() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        device.waitFor(200);
        assertEquals(video.getDuration() / 2, video.getCurrentPosition(), 60_000);
    }

    @Test
    public void resumeFromThePreviewOfACategoryPlaysThatMovie() throws Exception {
        watchedTheLongRoad();
        home("DPAD_RIGHT", "DPAD_CENTER");
        // Moves down to a category, opens it, then steps to the movie's preview, where Resume gets
        // focus.
        for (String key : new String[]{"DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "DPAD_RIGHT", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"}) {
            device.key(key);
        }
        device.waitFor(1000);
        assertTrue(device.screen(), device.screen().contains("* resume_play_vod_btn: Resume"));
        device.key("DPAD_CENTER");
        device.waitFor(1000);
        assertEquals(VodPlayActivity.class, device.current().getClass());
        TordanorVideo video = video(device.current().getWindow().getDecorView());
        // The preview resumes the movie that was written to the database, not another item in the
        // category.
        assertTrue(video.getUrl(), video.getUrl().contains("vod-1001") && video.getCurrentPosition() >= 360_000);
    }

    @Test
    public void appsPageShowsAnAppWithoutAnIconAndInfoPageTheDevicesNetwork() throws Exception {
        PackageInfo weather = new PackageInfo();
        weather.packageName = "com.example.weather";
        weather.applicationInfo = new ApplicationInfo();
        weather.applicationInfo.packageName = weather.packageName;
        weather.applicationInfo.nonLocalizedLabel = "Weather";
        // The package has no icon, and the apps page must still list it by its label.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weather);
        home("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT");
        assertTrue(device.screen(), device.screen().contains("Weather"));
        // One step right from the apps page reaches the info page, which shows the network type
        // and the account's package.
        device.key("DPAD_RIGHT");
        assertTrue(device.screen(), device.screen().contains("main_page_info_device_network: ETHERNET")
                && device.screen().contains("main_page_info_package: Family"));
    }

    @Test
    public void searchInTheMovieBrowserShowsTheResultsUnderTheSearchTitle() throws Exception {
        home("DPAD_RIGHT", "DPAD_CENTER");
        device.type("vod_search", "road");
        device.waitFor(1000);
        // The results come first under a title that repeats the query, above the popular row. The
        // dump indents items by two spaces under their row.
        assertTrue(device.screen(), device.screen().contains("row_header: Search: road\n  vod_list_item_caption: The Long Road\n"
                + "  vod_list_item_caption: Road Home\n  row_header: Most popular movies"));
    }

    @Test
    public void catchUpIconOfAFreshBoxOpensAChannelsRecordingsAndPlaysOne() throws Exception {
        home("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        assertEquals(CatchUpActivity.class, device.current().getClass());
        assertTrue(device.screen(), device.screen().contains("catch_ups_channel_name: City News"));
        // On a box with no history, OK plays a recording of the first channel at once.
        device.key("DPAD_CENTER");
        assertEquals(device.screen(), CatchUpPlayActivity.class, device.current().getClass());
        // Two BACKs leave the player and the catch-up screen. Home then lists the recording as
        // recently watched.
        device.key("BACK");
        device.key("BACK");
        device.waitFor(1000);
        assertTrue(device.screen(), device.screen().contains("main_page_catchup_recently_watched_caption: Recently watched")
                && device.screen().contains("programme_item_programme_name: Morning News"));
    }

    @Test
    public void lastWatchedCatchUpOpensItsChannelsRecordingsAndPlays() throws Exception {
        TVChannel channel = new TVChannel();
        channel.setId(101);
        channel.setName("City News");
        CatchupHelper catchUp = new CatchupHelper();
        catchUp.setId(1);
        catchUp.setChannelId(101);
        catchUp.setName("Morning News");
        catchUp.setStartDate(new Date(System.currentTimeMillis() - 3 * 3_600_000));
        catchUp.setEndDate(new Date(System.currentTimeMillis() - 2 * 3_600_000));
        // Writes a finished recording of a watched channel, three to two hours ago, flagged true,
        // so home offers it as last watched.
        DBCatchUpUtils.insertCatchUp(dbHelper, channel, null, catchUp, true);

        // Moves down to the catch-up page and right to its recent row. UP then selects the tile
        // before OK opens it.
        home("DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT");
        device.key("DPAD_UP");
        device.key("DPAD_CENTER");
        device.waitFor(1000);
        assertEquals(device.screen(), CatchUpActivity.class, device.current().getClass());
        device.key("DPAD_CENTER");
        assertEquals(device.screen(), CatchUpPlayActivity.class, device.current().getClass());
        // Playing adds a second entry next to the one written above.
        assertEquals(2, DBCatchUpUtils.getLastWatchedCatchUp(dbHelper).size());
    }
}
