/*
 * Starts the phone build as the launcher would and drives it like a user, through the Device
 * helper. A Device opens the app with a serial, then accepts keys, taps, typing and power presses,
 * and screen() dumps the visible views as id: text lines. Tests check the dump and the current
 * activity. The server's reply decides the first screen: an announcement, the guest screen, the
 * terms screen or an update request. setUp resets the server before each test so none of them
 * depends on an earlier login.
 */
package com.tordanor.android.start;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tordanor.android.R;
import com.tordanor.android.TestServer;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.ui.GuestActivity;
import com.tordanor.android.mobile.ui.ToAActivity;
import com.tordanor.android.mobile.ui.catchup.play.CatchUpPlayActivityMobile;
import com.tordanor.android.mobile.ui.common.SelectableCardView;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;
import com.tordanor.android.stb.db.DBHelper;
import com.tordanor.android.stb.db.catchup.DBCatchUpUtils;
import com.tordanor.stubs.device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started as the launcher starts it on a phone, on the stand-in server, with native
 * graphics as on the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStartTest {

    @Before
    public void setUp() {
        TestServer.reset();
    }

    @Test
    public void knownPhoneLogsInToTheMainScreenWithItsAccount() throws Exception {
        Device device = new Device(Device.KNOWN_SERIAL, Intent.CATEGORY_LAUNCHER, null);
        // The known account first shows an announcement. BACK closes it and leaves the main
        // screen.
        assertTrue(device.screen(), device.screen().contains("announce_title: Reminder (1)"));
        device.key("BACK");
        assertEquals(MainActivityMobile.class, device.current().getClass());
        assertTrue(device.screen(), device.screen().contains("Ann Lee · account 100201 · Family · Springfield"));
    }

    @Test
    public void freshVideoBoxPhonePlaysTheFirstChannelInTheBox() throws Exception {
        Device device = new Device(Device.KNOWN_SERIAL, Intent.CATEGORY_LAUNCHER, null);
        device.key("BACK");
        // The main screen starts the first channel's video on its own, and the wait gives playback
        // time to begin.
        device.waitFor(1000);
        assertTrue(device.screen(), device.screen().contains("main_video_caption: City News"));
        assertTrue(((TordanorVideo) device.current().findViewById(R.id.main_video)).isPlaying());
    }

    /** A known phone on its main screen, with City News's recordings loaded and open. */
    private static Device cityNewsRecordingsOpen() throws Exception {
        Device device = new Device(Device.KNOWN_SERIAL, Intent.CATEGORY_LAUNCHER, null);
        device.key("BACK");
        // Tapping the channel row loads that channel's recordings and opens them in the catch-up
        // list.
        device.tap("City News");
        device.waitFor(500);
        return device;
    }

    @Test
    public void recordingFromTheCatchUpTabPlaysIsRecordedAndBackReturnsToTheTab() throws Exception {
        Device device = cityNewsRecordingsOpen();
        device.tap("Morning News");
        device.waitFor(1000);
        assertEquals(CatchUpPlayActivityMobile.class, device.current().getClass());
        assertTrue(device.screen(), device.screen().contains("mob_player_caption: City News: Morning News"));
        // Playing a recording writes it to the local database as last watched, so a later test can
        // rely on one entry.
        assertEquals(1, DBCatchUpUtils.getLastWatchedCatchUp(new DBHelper(device.current())).size());

        device.key("BACK");
        device.waitFor(1000);
        assertEquals(MainActivityMobile.class, device.current().getClass());
        // BACK from the player returns to the catch-up tab on the main screen, with the recording
        // still listed.
        assertTrue(device.screen(), device.screen().contains("list_item_programme_name: Morning News"));
    }

    @Test
    public void collapsingAndExpandingALoadedChannelKeepsItsLogoAndShowsItsDaysOnlyWhenOpen() throws Exception {
        Device device = cityNewsRecordingsOpen();
        // The helper leaves the channel open, so taps 1, 2 and 3 close, open and close it again.
        // The day block is visible only after tap 2, while the logo stays visible every time.
        for (int toggle = 1; toggle <= 3; toggle++) {
            device.tap("City News");
            device.waitFor(500);
            View header = device.find("catch_up_count", false);
            // Walks up from the count label to the card that holds the whole header, so both views
            // below are looked up inside the same card.
            while (!(header instanceof SelectableCardView)) {
                header = (View) header.getParent();
            }
            assertEquals(View.VISIBLE, header.findViewById(R.id.catch_up_list_item_channel_image).getVisibility());
            assertEquals(toggle == 2 ? View.VISIBLE : View.GONE, header.findViewById(R.id.catch_up_date_block).getVisibility());
        }
    }

    @Test
    public void aFailedReLoginOnScreenOnIsTriedAgainAtTheNextOne() throws Exception {
        Device device = new Device(Device.KNOWN_SERIAL, Intent.CATEGORY_LAUNCHER, null);
        device.key("BACK");
        ConnectivityManager connectivity = (ConnectivityManager) device.current().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the login started by the power press fails and ends on the guest
        // screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        device.power();
        assertEquals(GuestActivity.class, device.current().getClass());
        device.key("BACK");
        assertEquals(MainActivityMobile.class, device.current().getClass());
        // The failed attempt is not remembered as done: the next power press tries again and fails
        // again in the same way.
        device.power();
        assertEquals(GuestActivity.class, device.current().getClass());
    }

    @Test
    public void guestScreenWithoutAnErrorMessageOpensAndLogsNoTypedCode() {
        // The guest screen is opened without error extras, which must not crash it. The typed code
        // must appear in no log line, even after the state is saved.
        ActivityController<GuestActivity> guest = Robolectric.buildActivity(GuestActivity.class).setup();
        guest.get().findViewById(R.id.guest_pincode_button).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.guest_dialog_code)).setText("4711");
        guest.saveInstanceState(new Bundle());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("4711"));
        }
    }

    @Test
    public void unknownPhoneGetsTheGuestScreenThenLogsInWithALinkCode() throws Exception {
        Device device = new Device("TDN-PHONE-NEW", Intent.CATEGORY_LAUNCHER, null);
        assertEquals(GuestActivity.class, device.current().getClass());
        String screen = device.screen();
        // The guest screen shows the serial the hardware gives when no arguments are passed, with
        // the MAC.
        assertTrue(screen, screen.contains("guest_serial: Serial: " + UtilsCore.getQuasiSerialFromHardware(null, null)));
        assertTrue(screen, screen.contains("guest_mac: MAC: "));

        device.tap("guest_pincode_button");
        device.type("guest_dialog_code", "4711");
        // Entering the code logs the device in. The wait lets the login finish, and BACK closes
        // the announcement that follows.
        device.waitFor(2000);
        device.key("BACK");
        assertEquals(MainActivityMobile.class, device.current().getClass());
    }

    @Test
    public void pendingTermsAreAcceptedBeforeTheMainScreen() throws Exception {
        Device device = new Device("TDN-STB-0002", Intent.CATEGORY_LAUNCHER, null);
        assertEquals(ToAActivity.class, device.current().getClass());
        assertTrue(device.screen().contains("Terms of agreement"));
        device.tap("toa_accept");
        device.waitFor(1000);
        assertEquals(MainActivityMobile.class, device.current().getClass());
    }

    @Test
    public void tooNewServerAsksForAnUpdate() throws Exception {
        // The server reports a newer API version than the app accepts, so the app asks to be
        // updated instead of logging in.
        TestServer.setApiVersion("4.0");
        Device device = new Device(Device.KNOWN_SERIAL, Intent.CATEGORY_LAUNCHER, null);
        assertTrue(device.screen(), device.screen().contains("It is necessary to update the application"));
    }
}
