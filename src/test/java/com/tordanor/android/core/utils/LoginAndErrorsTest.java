/*
 * Tests the login flow of LogInUtil and the error screens built by ErrorHandler against
 * TestServer. Device identity is the MD5 of the hardware serial, or a random serial once
 * regeneration is forced. UtilsCore records which algorithm was used, and a refused login falls
 * back to another one. Login and errors end in a started activity, so the tests wait on
 * Robolectric's record of started intents and read the extras that ErrorHandler sets. setUp resets
 * the server before each test.
 */
package com.tordanor.android.core.utils;

import android.app.Activity;
import android.content.Intent;

import com.tordanor.android.BuildConfig;
import com.tordanor.android.ApplicationTordanor;
import com.tordanor.android.TestServer;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.LoginResponseData;
import com.tordanor.android.core.media.OnFixedM3U8Listener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginAndErrorsTest {
    private ApplicationTordanor app;

    @Before
    public void setUp() {
        TestServer.reset();
        app = (ApplicationTordanor) RuntimeEnvironment.getApplication();
    }

    /**
     * Reads intents started from the application context, as opposed to those started by a test
     * activity.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void deviceIdentityFromHardwareGeneratedAndRebuilt() {
        TestServer.setSerial(com.tordanor.stubs.device.Device.KNOWN_SERIAL);
        LoginData fromHardware = LogInUtil.getLoginData(app);
        // The serial sent is the MD5 of the hardware serial, never the raw value, and its type
        // string names the method that produced it.
        assertEquals(UtilsCore.md5(com.tordanor.stubs.device.Device.KNOWN_SERIAL), fromHardware.getSerialNumber());
        assertEquals("getQuasiSerialNumberFromHardware", fromHardware.getSerialNumberType());
        // The MAC is six upper-case hex pairs joined by colons.
        assertTrue(fromHardware.getMacAddress().matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));

        // A forced regeneration makes a random serial, which is kept and sent from then on.
        Activity init = Robolectric.buildActivity(Activity.class).setup().get();
        // Null arguments are enough to force a new random serial. It is stored at once, so later
        // calls to getLoginData return it.
        new LogInUtil(app, init).loginWithSerialNumberRegenerate(null, null, null);
        LoginData generated = LogInUtil.getLoginData(app);
        assertNotEquals(fromHardware.getSerialNumber(), generated.getSerialNumber());
        assertEquals("generateQuasiSerialNumber", generated.getSerialNumberType());
        assertEquals(generated.getSerialNumber(), LogInUtil.getLoginData(app).getSerialNumber());

        // The server does not know it: the old algorithm forgets it, and the hardware serial gets in.
        TestServer.await(() -> shadowOf(init).getNextStartedActivity() != null);
        // The server refused the generated serial, so the used algorithm goes back to 0 and
        // getLoginData again gives the MD5 of the hardware serial.
        assertEquals(0, UtilsCore.getUsedSerialAlgorithm(app));
        assertEquals(fromHardware.getSerialNumber(), LogInUtil.getLoginData(app).getSerialNumber());
    }

    @Test
    public void unknownDeviceTriesTheOldAlgorithmThenOpensTheGuestScreen() {
        TestServer.setSerial("TDN-NOT-KNOWN");
        // Passing the application as both arguments makes the guest screen start from the
        // application context, which is where nextStarted looks.
        new LogInUtil(app, app).logIn();
        // Asserts inside the poll, once an intent exists: the 401 is passed both as the code extra
        // and inside the message.
        TestServer.await(() -> {
            Intent intent = nextStarted();
            if (intent == null) {
                return false;
            }
            assertEquals("401", intent.getStringExtra(ErrorHandler.EXTRA_RESPONSE_CODE));
            assertTrue(intent.getStringExtra(ErrorHandler.EXTRA_ERROR_MESSAGE).contains("401"));
            return true;
        });
        assertEquals(0, UtilsCore.getUsedSerialAlgorithm(app));
    }

    @Test
    public void knownDeviceLogsInAndGoesToTheMainScreen() {
        TestServer.setSerial(com.tordanor.stubs.device.Device.KNOWN_SERIAL);
        Activity init = Robolectric.buildActivity(Activity.class).setup().get();
        new LogInUtil(app, init).logIn();
        TestServer.await(() -> {
            Intent intent = shadowOf(init).getNextStartedActivity();
            return intent != null && intent.getStringExtra(LogInUtil.RUNNING_CONTEXT) != null;
        });
        assertEquals("1234", UtilsCore.getUserData(app).getPinCode());
        assertEquals(UtilsCore.md5(com.tordanor.stubs.device.Device.KNOWN_SERIAL), LogInUtil.getLoginData(app).getSerialNumber());
    }

    @Test
    public void errorScreenExtras() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginData.LoginDataWithUsrPsw usrPsw = new LoginData.LoginDataWithUsrPsw(null);
        usrPsw.setUserName("ann");
        usrPsw.setPassword("bad");
        Response<Object> unauthorized = Response.error(401, ResponseBody.create(MediaType.get("application/json"), "{}"));
        // With true as the last argument, the activity passed in is finishing afterwards, as the
        // last assertion of this block shows.
        ErrorHandler.showErrorWithRelogin(app, activity, null, unauthorized, usrPsw, true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("ann", intent.getStringExtra(ErrorHandler.EXTRA_WRONG_USR));
        assertEquals("bad", intent.getStringExtra(ErrorHandler.EXTRA_WRONG_PSW));
        assertEquals("401", intent.getStringExtra(ErrorHandler.EXTRA_RESPONSE_CODE));
        // The message starts with a font tag in the app's error colour. Masking with 0xFFFFFF
        // drops the alpha byte and %06X pads to six hex digits, so 0xFFCC0000 gives <font
        // color='#CC0000'>.
        assertTrue(intent.getStringExtra(ErrorHandler.EXTRA_ERROR_MESSAGE).startsWith(
                String.format("<font color='#%06X'>", app.getErrorTextColor() & 0xFFFFFF)));
        assertTrue(activity.isFinishing());

        LoginResponseData refused = new com.fasterxml.jackson.databind.ObjectMapper()
                .readValue("{\"status\":\"FAIL\",\"errorCode\":\"EC12\"}", LoginResponseData.class);
        // A 200 response whose body says FAIL is treated as an error. Its error code becomes the
        // code extra, and a LoginDataWithCode with no code set gives an empty wrong-code extra.
        ErrorHandler.showErrorWithLogin(app, app, null, Response.success(refused), new LoginData.LoginDataWithCode(null));
        intent = nextStarted();
        assertEquals("EC12", intent.getStringExtra(ErrorHandler.EXTRA_RESPONSE_CODE));
        assertEquals("", intent.getStringExtra(ErrorHandler.EXTRA_WRONG_CODE));

        // An error from a Throwable has no HTTP code. The exception message goes into the text,
        // and the wrong-code extra is not added at all.
        ErrorHandler.showThrowableError(app, app, new java.io.IOException("boom"));
        intent = nextStarted();
        assertNull(intent.getStringExtra(ErrorHandler.EXTRA_RESPONSE_CODE));
        assertTrue(intent.getStringExtra(ErrorHandler.EXTRA_ERROR_MESSAGE).contains("boom"));
        assertFalse(intent.hasExtra(ErrorHandler.EXTRA_WRONG_CODE));

        assertTrue(ErrorHandler.internalErrorCheck(null));
    }

    @Test
    public void catchUpPlaylistGetsAbsoluteSegments() throws Exception {
        final File[] fixed = {null};
        String url = BuildConfig.SERVER_URL + "/wbs/streams/catchup-42.m3u8";
        // The playlist is downloaded, its segment lines are rewritten, and the result is saved to
        // a file that onFixed receives. The test waits for that file.
        UtilsCore.loadM3U8ToFileAndFixUrls(app, url, url, new OnFixedM3U8Listener() {
            @Override
            public void onFixed(File file) {
                fixed[0] = file;
            }

            @Override
            public void onError() {
            }
        });
        TestServer.await(() -> fixed[0] != null);
        List<String> lines = Files.readAllLines(fixed[0].toPath());
        assertEquals("#EXTM3U", lines.get(0));
        // The rewritten playlist points each segment at an absolute URL under the playlist's own
        // folder on the server.
        assertTrue(lines.contains(BuildConfig.SERVER_URL + "/wbs/streams/catchup-42/seg0.ts"));
    }
}
