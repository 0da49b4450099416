/*
 * Boots the whole app through Device under a landscape D-pad configuration and drives it with keys
 * and taps, checking which activity ends on top and what text the screen shows. TestServer is
 * reset before each test. One test uses KNOWN_SERIAL and expects the home screen. One uses another
 * serial and expects the guest screen. One reports API 16 and opens InitStb16Activity directly.
 */
package com.tordanor.android.start;

import android.app.Activity;
import android.content.Intent;

import com.tordanor.android.TestServer;
import com.tordanor.android.stb.ui.GuestStbActivity;
import com.tordanor.android.stb.ui.main.MainStbActivity;
import com.tordanor.android.stb16.ui.InitStb16Activity;
import com.tordanor.android.stb16.ui.catchup.play.CatchUpPlayActivity;
import com.tordanor.android.stb16.ui.catchup.preview.CatchUpPreviewActivity;
import com.tordanor.android.stb16.ui.main.MainActivity;
import com.tordanor.stubs.device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app started on a D-pad TV box, on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-dpad")
public class TvBoxStartTest {

    @Before
    public void setUp() {
        // Runs before every test, so each Device starts against the same server state.
        TestServer.reset();
    }

    @Test
    public void boxLogsInToTheHomeScreenWithTheLocation() throws Exception {
        Device device = new Device(Device.KNOWN_SERIAL, Intent.CATEGORY_LEANBACK_LAUNCHER, null);
        // Device's constructor has already waited 2 s for the boot; this BACK must end on
        // MainStbActivity.
        device.key("BACK");
        assertEquals(MainStbActivity.class, device.current().getClass());
        // screen() lines read "idName: text", so this checks that the view with id main_location
        // shows Springfield. The whole screen dump is the failure message.
        assertTrue(device.screen(), device.screen().contains("main_location: Springfield"));
    }

    @Test
    public void backFromTheCodeEntryShowsTheChoicesAndBackAgainLeavesTheGuestScreen() throws Exception {
        Device device = new Device("TDN-BOX-NEW", Intent.CATEGORY_LEANBACK_LAUNCHER, null);
        // Kept so its finishing state can still be checked after later BACK presses.
        Activity guest = device.current();
        assertEquals(GuestStbActivity.class, guest.getClass());
        device.tap("guest_pin_btn");
        device.key("BACK");
        // The first BACK from the code entry must show "Enter code" while the guest activity stays
        // alive; only the second BACK finishes it.
        assertTrue(device.screen(), device.screen().contains("Enter code") && !guest.isFinishing());
        device.key("BACK");
        assertTrue(guest.isFinishing());
    }

    @Test
    public void oldBoxPlaysARecordingFromItsHomeScreen() throws Exception {
        // Must run before the Device is built, so the app reads SDK_INT 16 from its first activity
        // on.
        Device.reportSdk16();
        // No launcher category: the splash opens by explicit intent.
        Device device = new Device(Device.KNOWN_SERIAL, null, InitStb16Activity.class);
        device.key("BACK");
        assertEquals(MainActivity.class, device.current().getClass());
        assertTrue(device.screen(), device.screen().contains("1  City News"));

        // tap matches a whole text line, so the two spaces in the row text must match exactly.
        device.tap("1  City News");
        assertEquals(CatchUpPreviewActivity.class, device.current().getClass());
        device.key("DPAD_CENTER");
        assertEquals(CatchUpPlayActivity.class, device.current().getClass());
        assertTrue(device.screen(), device.screen().contains("catch_up_play_info_caption: City News: "));
    }
}
