/*
 * Checks the box's database helpers against a DBHelper built on the Robolectric application. It
 * covers VOD resume positions and the watched-movie list, per-channel watch time totals and their
 * two orderings, and watched catch-ups joined with their channel. The vod and channel factories
 * fill every field the tests read back, so a field lost on the way through a row shows up as a
 * failed assertion.
 */
package com.tordanor.android.stb.db;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.data.VodResolution;
import com.tordanor.android.stb.db.catchup.DBCatchUpUtils;
import com.tordanor.android.stb.db.catchup.DBChannelCatchUpModel;
import com.tordanor.android.stb.db.channels.DBChannelModel;
import com.tordanor.android.stb.db.channels.DBChannelUtils;
import com.tordanor.android.stb.db.vods.DBVodUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBUtilsTest {
    private DBHelper dbHelper;

    @Before
    public void setUp() {
        // A new helper over the test's application context, built before each test.
        dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * The watched flag decides whether getLastWatchedMovies returns the movie.
     */
    private static Vod vod(long id, boolean watched) {
        Vod vod = new Vod();
        vod.setId(id);
        vod.setName("Movie " + id);
        vod.setResolution(VodResolution.HD);
        vod.setPrice(new BigDecimal("9.99"));
        vod.setWatched(watched);
        return vod;
    }

    private static TVChannel channel(long id, boolean locked) {
        TVChannel channel = new TVChannel();
        channel.setId(id);
        channel.setName("Channel " + id);
        channel.setLocked(locked);
        // The test expects getSmallLogoUrl to fill {{size}}, giving 53x31 for the small logo.
        channel.setLogoUrl("http://logo/{{size}}/" + id + ".png");
        return channel;
    }

    @Test
    public void vodResumePointAndLastWatchedMovies() {
        // Movie 1 is stored as watched at position 360_000, and movie 2 as not watched at 420_000.
        DBVodUtils.insertVod(dbHelper, vod(1, true), 360_000);
        DBVodUtils.insertVod(dbHelper, vod(2, false), 420_000);
        assertEquals(360_000, DBVodUtils.getVodCurrentPosition(dbHelper, vod(1, true)));
        // Movie 3 was never inserted, and the expected position is 0 rather than an error.
        assertEquals(0, DBVodUtils.getVodCurrentPosition(dbHelper, vod(3, true)));

        // A later write of the same movie replaces its row, position included.
        DBVodUtils.insertVod(dbHelper, vod(1, true), 0);
        assertEquals(0, DBVodUtils.getVodCurrentPosition(dbHelper, vod(1, true)));

        List<Vod> watched = DBVodUtils.getLastWatchedMovies(dbHelper);
        // Only movie 1 comes back. Movie 2 was not watched, and rewriting movie 1 at position 0
        // did not add a second row.
        assertEquals(1, watched.size());
        assertEquals("Movie 1", watched.get(0).getName());
        // Resolution and price are checked as well as the name, to show that they round-trip
        // through the row.
        assertEquals(VodResolution.HD, watched.get(0).getResolution());
        assertEquals(new BigDecimal("9.99"), watched.get(0).getPrice());
    }

    @Test
    public void watchedChannelsAccumulateAndSortWithoutLocked() {
        // Each add sums end minus start into the channel's total. Channel 1 gets 600_000 − 0.
        // Channel 2 gets 900_000 − 700_000 = 200_000. Locked channel 3 gets 5_000_000. Channel 1
        // then adds 1_100_000 − 1_000_000 = 100_000.
        DBChannelUtils.addInWatchedList(dbHelper, new DBChannelModel(channel(1, false), new Date(0), new Date(600_000)));
        DBChannelUtils.addInWatchedList(dbHelper, new DBChannelModel(channel(2, false), new Date(700_000), new Date(900_000)));
        DBChannelUtils.addInWatchedList(dbHelper, new DBChannelModel(channel(3, true), new Date(0), new Date(5_000_000)));
        DBChannelUtils.addInWatchedList(dbHelper, new DBChannelModel(channel(1, false), new Date(1_000_000), new Date(1_100_000)));

        // Channel 1 comes first, since its last session ended latest (1_100_000 against 900_000).
        // Locked channel 3 is left out, which is why the size is 2.
        List<DBChannelModel> last = DBChannelUtils.getLastWatchedChannels(dbHelper);
        assertEquals(2, last.size());
        assertEquals(1, last.get(0).getId());
        // 600_000 + 100_000: repeat adds accumulate rather than replace.
        assertEquals(700_000, last.get(0).getWatchAllTime());
        assertEquals("http://logo/53x31/1.png", last.get(0).getSmallLogoUrl());

        DBChannelUtils.addInWatchedList(dbHelper, new DBChannelModel(channel(2, false), new Date(0), new Date(600_000)));
        List<DBChannelModel> most = DBChannelUtils.getMostWatchedChannels(dbHelper);
        // Channel 2 now totals 200_000 + 600_000 = 800_000, above channel 1's 700_000. Locked
        // channel 3, at 5_000_000, would lead this list if it were counted.
        assertEquals(2, most.get(0).getId());
        assertEquals(800_000, most.get(0).getWatchAllTime());
    }

    @Test
    public void watchedCatchUpsJoinTheirChannel() {
        // Name, URL and dates are all set, so the read-back can be compared field by field. The
        // unwatched entry below leaves name and URL out.
        CatchupHelper watched = new CatchupHelper();
        watched.setId(10);
        watched.setName("News");
        watched.setChannelId(1);
        watched.setVideoUrl("http://video/10.m3u8");
        watched.setStartDate(new Date(1_000));
        watched.setEndDate(new Date(2_000));
        CatchupHelper notWatched = new CatchupHelper();
        notWatched.setId(11);
        notWatched.setChannelId(1);
        notWatched.setStartDate(new Date(3_000));
        notWatched.setEndDate(new Date(4_000));

        // Both entries go to channel 1. The last argument alone decides which one counts as
        // watched.
        DBCatchUpUtils.insertCatchUp(dbHelper, channel(1, false), null, watched, true);
        DBCatchUpUtils.insertCatchUp(dbHelper, channel(1, false), null, notWatched, false);

        List<DBChannelCatchUpModel> list = DBCatchUpUtils.getLastWatchedCatchUp(dbHelper);
        assertEquals(1, list.size());
        // Equality with the inserted object, plus the URL and end date, shows the whole catch-up
        // is rebuilt from its row together with its channel.
        assertEquals(watched, list.get(0).getCatchupHelper());
        assertEquals("http://video/10.m3u8", list.get(0).getCatchupHelper().getVideoUrl());
        assertEquals(2_000, list.get(0).getCatchupHelper().getEndDate().getTime());
        assertEquals("Channel 1", list.get(0).getChannel().getName());
        // The catch-up insert also puts channel 1 among the last watched channels, but with zero
        // watch time.
        assertTrue(DBChannelUtils.getLastWatchedChannels(dbHelper).get(0).getWatchAllTime() == 0);
    }
}
