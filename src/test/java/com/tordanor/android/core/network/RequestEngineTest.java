/*
 * Exercises RequestEngine's asynchronous calls against TestServer and checks what reaches the
 * callback. Each test hands a Result to an engine method, blocks in Result.await until success or
 * failure has run, then asserts on the recorded body, raw response or Throwable. Most data calls
 * need a session, so a test logs in with a known serial before asking for channels, catch-ups, EPG
 * or VOD. setUp resets the server before every test, and the channel test shows that a reset also
 * drops the session. The last test points the engine at another server address and restores it in
 * a finally block.
 */
package com.tordanor.android.core.network;

import com.tordanor.android.BuildConfig;
import com.tordanor.android.ApplicationTordanor;
import com.tordanor.android.TestServer;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.data.ApiVersion;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.ForEpg;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.LoginResponseData;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.ToAAccept;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.utils.DateFormatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RequestEngineTest {
    static final String KNOWN = "df2a1c944cca185615ab4c8a28b54886";
    static final String WITH_TOA = "b6fc886f21ea4210ab55a72f4221ebea";

    /** Records the one outcome of a request. */
    static class Result<T> extends RetrofitMigrationCallback<T> {
        T body;
        Response response;
        Throwable error;
        boolean done;
        boolean announced;

        @Override
        public OnResponseListener getOnResponseListener() {
            // The channel test reads this flag to show that the engine calls the
            // OnResponseListener it gets from the callback.
            return () -> announced = true;
        }

        @Override
        public void success(T body, Response response) {
            this.body = body;
            this.response = response;
            done = true;
        }

        @Override
        public void failure(Throwable error, Response response) {
            this.error = error;
            this.response = response;
            done = true;
        }

        /**
         * Polls done through TestServer.await and returns this, so a call and its assertions can
         * share one expression.
         */
        Result<T> await() {
            TestServer.await(() -> done);
            return this;
        }
    }

    private ApplicationTordanor app;
    private RequestEngine engine;

    @Before
    public void setUp() {
        TestServer.reset();
        app = (ApplicationTordanor) RuntimeEnvironment.getApplication();
        // The engine is fetched with getInstance, so one instance may be shared between tests, and
        // any test that changes it has to put it back.
        engine = RequestEngine.getInstance(app);
    }

    /**
     * Sends a fixed MAC with the given serial and waits for the outcome. A rejected serial still
     * returns a finished Result, it does not throw.
     */
    private Result<UserData> login(String serial) throws Exception {
        LoginData data = new LoginData();
        data.setSerialNumber(serial);
        data.setMacAddress("02:00:00:00:00:01");
        Result<UserData> result = new Result<>();
        engine.doLogin(data, result);
        return result.await();
    }

    @Test
    public void versionAndLogin() throws Exception {
        Result<ApiVersion> version = new Result<>();
        engine.getApiVersion(version);
        // The API version call needs no login, so it runs first, before any session exists.
        assertEquals("3.2", version.await().body.getApiVersion());

        Result<UserData> known = login(KNOWN);
        assertNotNull(known.body);
        // A known serial that has no pending terms comes back with no ToA, unlike WITH_TOA in the
        // terms test.
        assertNull(known.body.getToa());

        Result<UserData> unknown = login("unknown-serial");
        assertNull(unknown.error);
        // A rejected login reaches the callback with no Throwable, only the 401 response, so
        // callers have to check the status code rather than error.
        assertEquals(401, unknown.response.code());

        try {
            // A LoginData with no serial throws TordanorLoginException at once, before any request
            // is made, so the callback is never used.
            engine.doLogin(new LoginData(), new Result<>());
            fail();
        } catch (com.tordanor.android.core.TordanorLoginException expected) {
            // no serial, nothing sent
        }
    }

    @Test
    public void themeIsPostedToTheDeviceMenu() throws Exception {
        // Calls the Retrofit interface directly and synchronously with execute, then checks the
        // method and encoded path of the request that was actually sent.
        Response<ResponseBody> reply = engine.api.postTheme("dark").execute();
        assertEquals("POST /wbs/api/device/menu", reply.raw().request().method() + " " + reply.raw().request().url().encodedPath());
    }

    @Test
    public void linkCodeAndUserPasswordBindTheDevice() throws Exception {
        LoginData device = new LoginData();
        device.setSerialNumber("new-device");
        LoginData.LoginDataWithCode wrong = new LoginData.LoginDataWithCode(device);
        wrong.setLinkCode("0000");
        Result<LoginResponseData> wrongReply = new Result<>();
        engine.postLinkCode(wrong, wrongReply);
        // A wrong link code still gives a successful HTTP reply, and the refusal is carried in the
        // body's error code.
        assertEquals(LoginResponseData.ErrorCode.EC12, wrongReply.await().body.getErrorCodeEnum());

        LoginData.LoginDataWithCode code = new LoginData.LoginDataWithCode(device);
        code.setLinkCode("4711");
        Result<LoginResponseData> bound = new Result<>();
        engine.postLinkCode(code, bound);
        assertEquals("OK", bound.await().body.getStatus());
        // Binding through the link code makes the device's serial known, so a plain login with
        // that serial now succeeds.
        assertNotNull(login("new-device").body);

        LoginData.LoginDataWithUsrPsw other = new LoginData.LoginDataWithUsrPsw(device);
        other.setUserName("bo");
        other.setPassword("open");
        Result<LoginResponseData> taken = new Result<>();
        engine.postUsrPsw(other, taken);
        // Once the device is bound, a user name and password sent for it come back with EC03 in
        // the body.
        assertEquals(LoginResponseData.ErrorCode.EC03, taken.await().body.getErrorCodeEnum());
    }

    @Test
    public void termsOfAgreementFetchedAndAccepted() throws Exception {
        assertNotNull(login(WITH_TOA).body.getToa());
        Result<AnnouncementList> toa = new Result<>();
        engine.getToAMessage(toa);
        assertEquals("Terms of agreement", toa.await().body.getAnnouncements().get(0).getSubject());

        ToAAccept accept = new ToAAccept();
        accept.setAccepted(true);
        Result<ResponseBody> accepted = new Result<>();
        engine.sendToAMessage(accept, accepted);
        assertTrue(accepted.await().response.isSuccessful());
        // The acceptance is kept by the server: the next login with the same serial has no ToA
        // left.
        assertNull(login(WITH_TOA).body.getToa());
    }

    @Test
    public void channelListAsyncAndSync() throws Exception {
        login(KNOWN);
        Result<List<TVChannel>> news = new Result<>();
        engine.getTVChannelList(1, news);
        // Category 1 returns 2 of the channels. Category 0 in the synchronous call below returns
        // all 5.
        assertEquals(2, news.await().body.size());
        assertEquals("City News", news.body.get(0).getName());
        assertTrue(news.announced);

        // The cast to OnResponseListener picks that overload of getTVChannelList. The synchronous
        // form returns the list directly instead of using a callback.
        List<TVChannel> all = ChannelReq.getTVChannelList(engine.api, 0, MediaStatisticsType.TV, (OnResponseListener) null);
        assertEquals(5, all.size());

        // After the reset there is no session, so the synchronous call throws
        // TordanorServerException holding the 401 response instead of returning a list.
        TestServer.reset();
        try {
            ChannelReq.getTVChannelList(engine.api, 0, MediaStatisticsType.TV, (OnResponseListener) null);
            fail();
        } catch (TordanorServerException e) {
            assertEquals(401, e.getResponse().code());
        }
    }

    @Test
    public void catchUpsPlayUrlAndEpg() throws Exception {
        login(KNOWN);
        Result<List<CatchupHelper>> none = new Result<>();
        engine.getCatchUps(103, none);
        assertTrue(none.await().body.isEmpty());
        // Channel 103 has no catch-ups and gives an empty list, not an error. The RequestUrl
        // response header shows which path was requested.
        assertTrue(none.response.headers().get("RequestUrl").endsWith("/wbs/api/media/tv/103/catchups/"));

        Result<List<CatchupHelper>> catchUps = new Result<>();
        engine.getCatchUps(101, catchUps);
        CatchupHelper last = catchUps.await().body.get(catchUps.body.size() - 1);
        assertEquals(101, last.getChannelId());
        // The list is expected in time order, so its last entry is the latest recording, and that
        // recording must already have ended.
        assertTrue(last.getEndDate().getTime() <= System.currentTimeMillis());

        Result<String> url = new Result<>();
        engine.getChannelURL(101, url);
        // The engine turns the channel id into a full stream URL under BuildConfig.SERVER_URL.
        assertEquals(BuildConfig.SERVER_URL + "/wbs/streams/channel-101.m3u8", url.await().body);

        long now = System.currentTimeMillis();
        // The window runs from now to one hour later (3_600_000 ms). The raw time-zone offset is
        // taken off both ends before they are formatted for the request.
        ForEpg forEpg = new ForEpg(Collections.singletonList("citynews"),
                DateFormatUtils.formDateStringForEpgReq(new Date(now - java.util.TimeZone.getDefault().getRawOffset())),
                DateFormatUtils.formDateStringForEpgReq(new Date(now + 3_600_000 - java.util.TimeZone.getDefault().getRawOffset())));
        Result<Map<String, List<Programme>>> epg = new Result<>();
        engine.getEpg(forEpg, epg);
        List<Programme> programmes = epg.await().body.get("citynews");
        // The first programme must cover now, and the last must start inside the window.
        // Programmes are compared in epoch milliseconds.
        assertTrue(programmes.get(0).getBegin() <= now && programmes.get(0).getEnd() > now);
        assertTrue(programmes.get(programmes.size() - 1).getBegin() < now + 3_600_000);
    }

    @Test
    public void vodPagesBySearchAndCategory() throws Exception {
        login(KNOWN);
        Result<Content<Vod>> drama = new Result<>();
        // The assertions fit a zero-based page index: category 11 holds 3 movies, pages of 2 give
        // 2 pages, and page 1 holds the 1 movie left over.
        engine.getVod(11, 1, 2, drama);
        assertEquals(3, drama.await().body.getTotalElements());
        assertEquals(2, drama.body.getTotalPages());
        assertEquals(1, drama.body.getContent().size());

        Result<Content<Vod>> search = new Result<>();
        // A text search uses the same paging arguments. Page 0 with room for 15 returns both
        // matches.
        engine.getVod("road", 0, 15, search);
        assertEquals(2, search.await().body.getContent().size());

        Result<List<Vod>> popular = new Result<>();
        engine.getMostWatchedVod(2, popular);
        assertEquals("Laugh Track", popular.await().body.get(0).getName());
    }

    @Test
    public void transportFailureReachesFailure() {
        // The same application, with a server address where nothing listens.
        engine.returnBaseUrl((com.tordanor.android.core.AppTordanor) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{com.tordanor.android.core.AppTordanor.class},
                (proxy, method, args) -> method.getName().equals("getServerUrl") ? "http://127.0.0.1:1/wbs/" : method.invoke(app, args)));
        try {
            Result<ApiVersion> version = new Result<>();
            engine.getApiVersion(version);
            // A connection that cannot be made ends in failure with a Throwable and no Response,
            // unlike the 401 case above.
            assertNotNull(version.await().error);
            assertNull(version.response);
        } finally {
            // Restores the real base URL even when an assertion fails, so the engine is not left
            // pointing at the unreachable address.
            engine.returnBaseUrl(app);
        }
    }
}
