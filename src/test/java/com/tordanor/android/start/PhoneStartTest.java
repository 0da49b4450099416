package com.tordanor.android.start;

import android.content.Intent;

import com.tordanor.android.TestServer;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.ui.GuestActivity;
import com.tordanor.android.mobile.ui.ToAActivity;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;
import com.tordanor.stubs.device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app started as the launcher starts it on a phone, on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStartTest {

    @Before
    public void setUp() {
        TestServer.reset();
    }

    @Test
    public void knownPhoneLogsInToTheMainScreenWithItsAccount() throws Exception {
        Device device = new Device(Device.KNOWN_SERIAL, Intent.CATEGORY_LAUNCHER, null);
        assertTrue(device.screen(), device.screen().contains("announce_title: Reminder (1)"));
        device.key("BACK");
        assertEquals(MainActivityMobile.class, device.current().getClass());
        assertTrue(device.screen(), device.screen().contains("Ann Lee · account 100201 · Family · Springfield"));
    }

    @Test
    public void unknownPhoneGetsTheGuestScreenThenLogsInWithALinkCode() throws Exception {
        Device device = new Device("TDN-PHONE-NEW", Intent.CATEGORY_LAUNCHER, null);
        assertEquals(GuestActivity.class, device.current().getClass());
        String screen = device.screen();
        assertTrue(screen, screen.contains("guest_serial: Serial: " + UtilsCore.getQuasiSerialFromHardware(null, null)));
        assertTrue(screen, screen.contains("guest_mac: MAC: "));

        device.tap("guest_pincode_button");
        device.type("guest_dialog_code", "4711");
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
        TestServer.setApiVersion("4.0");
        Device device = new Device(Device.KNOWN_SERIAL, Intent.CATEGORY_LAUNCHER, null);
        assertTrue(device.screen(), device.screen().contains("It is necessary to update the application"));
    }
}
