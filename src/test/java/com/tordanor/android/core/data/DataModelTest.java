/*
 * Checks the data classes against server-shaped JSON and through Parcel round trips, then tests
 * ChannelStorage lookups. Two helpers build the inputs: channels parses a two-entry channel list,
 * and programme parses one programme with a given start and stop. Each test builds its own
 * objects, so the tests share nothing beyond the mapper.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordanor.android.core.mvp.tv.ChannelStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class DataModelTest {
    /**
     * Unknown properties are skipped, so the "extra" field in CHANNELS doesn't fail parsing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * The second channel omits epgId and most other fields and has an empty logoUrl, which the
     * first test expects to yield a null small logo.
     */
    private static final String CHANNELS = "[{\"id\":7,\"name\":\"One\",\"epgId\":\"one\",\"channelNumber\":3,"
            + "\"locked\":true,\"logoUrl\":\"http://h/logo/{{size}}/7.png\",\"resolution\":\"HD\",\"channelType\":\"TV\","
            + "\"orderType\":\"Default\",\"extra\":1},"
            + "{\"id\":8,\"name\":\"Two\",\"channelNumber\":1,\"logoUrl\":\"\"}]";

    private static Programme programme(long start, long stop) throws Exception {
        // The title is "P" plus the start, so start 1000 gives "P1000", and assertions can tell
        // programmes apart by their start.
        return MAPPER.readValue("{\"title\":\"P" + start + "\",\"description\":\"d\",\"start\":" + start
                + ",\"stop\":" + stop + "}", Programme.class);
    }

    private static List<TVChannel> channels() throws Exception {
        return MAPPER.readValue(CHANNELS, new TypeReference<List<TVChannel>>() { });
    }

    @Test
    public void channelListAndVodPageReadFromServerJson() throws Exception {
        List<TVChannel> channels = channels();
        TVChannel one = channels.get(0);
        assertEquals(7, one.getId());
        assertEquals("One", one.getName());
        assertEquals(3, one.getChannelNumber());
        assertEquals(VodResolution.HD, one.getResolution());
        assertEquals(MediaStatisticsType.TV, one.getMediaStatisticType());
        // The {{size}} token in logoUrl becomes 170x100 for the big logo and 53x31 for the small
        // one.
        assertEquals("http://h/logo/170x100/7.png", one.getBigLogoUrl());
        assertEquals("http://h/logo/53x31/7.png", one.getSmallLogoUrl());
        assertNull(channels.get(1).getSmallLogoUrl());

        Content<Vod> page = MAPPER.readValue("{\"content\":[{\"id\":5,\"name\":\"Film\",\"price\":1.5,"
                + "\"resolution\":\"SD\",\"imageUrl\":\"http://h/p/{{size}}/5.png\"}],"
                + "\"totalPages\":4,\"totalElements\":46,\"number\":2,\"numberOfElements\":1}", new TypeReference<Content<Vod>>() { });
        assertEquals("Film", page.getContent().get(0).getName());
        // Vod images use the same token, filled with 400x600 for the big image.
        assertEquals("http://h/p/400x600/5.png", page.getContent().get(0).getBigImageUrl());
        // The paging fields carry over: 4 pages, 46 elements, page number 2.
        PageMetaData meta = PageMetaData.createFormContent(page);
        assertEquals(4, meta.getTotalPages());
        assertEquals(46, meta.getTotalElements());
        assertEquals(2, meta.getNumber());
    }

    @Test
    public void channelWithProgrammesAndAnnouncementsSurviveParcel() throws Exception {
        TVChannel channel = channels().get(0);
        // The programmes go in as start 5000 then start 1000. The copy returns P1000 first and the
        // 6000 stop second, so the list stays ordered by start through the parcel.
        channel.setAllChildrenList(new ArrayList<>(Arrays.asList(programme(5_000, 6_000), programme(1_000, 2_000))));
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(channel, 0);
        // Rewinds the parcel so reading starts where writeParcelable began.
        parcel.setDataPosition(0);
        TVChannel copy = parcel.readParcelable(TVChannel.class.getClassLoader());
        assertEquals(7, copy.getId());
        assertEquals("One", copy.getName());
        assertEquals("one", copy.getEpgId());
        assertEquals(OrderType.Default, copy.getOrderType());
        assertEquals(2, copy.getChildItemsCount());
        assertEquals("P1000", copy.getAllChildrenList().get(0).getTitle());
        assertEquals(6_000, copy.getAllChildrenList().get(1).getStopTime());

        AnnouncementList list = MAPPER.readValue("{\"announcements\":[{\"subject\":\"S\",\"message\":\"M {{date}}\","
                + "\"type\":\"Reminder\",\"buttonType\":\"OK_CANCEL\"}],\"tokens\":{\"date\":\"2026-12-15T10:00:00\"}}", AnnouncementList.class);
        parcel = Parcel.obtain();
        parcel.writeParcelable(list, 0);
        parcel.setDataPosition(0);
        AnnouncementList listCopy = parcel.readParcelable(AnnouncementList.class.getClassLoader());
        Announcement announcement = listCopy.getAnnouncements().get(0);
        assertEquals("S", announcement.getSubject());
        assertEquals(AnnouncementType.Reminder, announcement.getType());
        assertEquals(AnnouncementButtonType.OK_CANCEL, announcement.getButtonType());
        // The tokens map survives the parcel with its string values unchanged.
        assertEquals("2026-12-15T10:00:00", listCopy.getTokens().get("date"));
    }

    @Test
    public void childrenFilteredByTimeWindow() throws Exception {
        TVChannel channel = new TVChannel();
        channel.setAllChildrenList(new ArrayList<>(Arrays.asList(programme(150, 250), programme(50, 150),
                programme(50, 250), programme(300, 400))));
        // The four programmes are given out of order, yet a programme starting at 50 comes first.
        assertEquals("P50", channel.getAllChildrenList().get(0).getTitle());
        // With bounds 100 to 200, two of the four programmes are counted; the window 200 to 300
        // counts three.
        channel.setBounds(100, 200);
        assertEquals(2, channel.getItemCount());
        assertEquals(2, channel.getChildItemsCount(100, 200));
        assertEquals(3, channel.getChildItemsCount(200, 300));
        // Reversed bounds count nothing; the bounds are not swapped.
        channel.setBounds(200, 100);
        assertEquals(0, channel.getItemCount());
    }

    @Test
    public void channelStorageFindsByNumberIdAndFilter() throws Exception {
        ChannelStorage storage = new ChannelStorage();
        storage.setChannels(channels());
        assertEquals("Two", storage.getChannel(1).getName());
        assertEquals(7, storage.getChannelByNumber(3).getId());
        // Number strings are parsed, and "x" or "" give null instead of throwing.
        assertEquals(7, storage.getChannelByNumber("3").getId());
        assertNull(storage.getChannelByNumber("x"));
        assertNull(storage.getChannelByNumber(""));
        // findChannelById returns the list index: 0 for id 7, and -1 when the id isn't in the
        // current list.
        assertEquals(0, storage.findChannelById(7));
        // Lookup by number and lookup by id return the same instance.
        assertSame(storage.getChannelByNumber(1), storage.getChannelById(8));
        storage.setFilter("on");
        // The filter "on" keeps only channel 3, named One. Afterwards id 8 is not found, so id
        // searches run over the filtered list.
        assertEquals(Collections.singletonList(3), storage.getChannelNumbers());
        assertEquals(-1, storage.findChannelById(8));
    }
}
