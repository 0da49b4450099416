/*
 * Tests two shared, time-based gates: the PIN check on locked channels and the delayed screen
 * saver. PinCodeUtils keeps the time of the last correct PIN as static state. PinCodeLogic
 * compares the entered code with the PIN in the saved user data, then either tells its clients or
 * asks the view to reset and show an error. ScreenSaverManager posts a delayed start of
 * ScreenSaverActivity on the main looper, and the test moves Robolectric's clock forward to see
 * when it fires.
 */
package com.tordanor.android.core.ui.common.pincode;

import android.app.Activity;
import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverActivity;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverManager;
import com.tordanor.android.core.utils.UtilsCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinAndScreenSaverTest {

    /**
     * Records the view calls PinCodeLogic makes, in order, and hands back whatever the test puts
     * in entered.
     */
    private static class Prompt implements PinCodeLogic.PinCodeView {
        final List<String> calls = new ArrayList<>();
        String entered = "";

        public void addPinCodeClient(PinCodeLogic.PinCodeClient client) { }
        public void resetPinCode() { calls.add("reset"); }
        public void showPinCode(MediaObject mediaObject) { }
        public void showLayout(boolean visible) { calls.add("show:" + visible); }
        public void showLayoutWithIncorrectPinCodeMessage() { calls.add("incorrect"); }
        public String getEnteredPinCode() { return entered; }
        public Context getApplicationContext() { return RuntimeEnvironment.getApplication(); }
    }

    @Test
    public void lockedChannelOpensForTheGraceTimeAfterTheRightPin() throws Exception {
        // pinCodeCheck and PinCodeLogic read the PIN from the saved user data, so it is stored
        // before anything is checked.
        UtilsCore.saveUserData(RuntimeEnvironment.getApplication(), new ObjectMapper().readValue("{\"pinCode\":\"1234\"}", UserData.class));
        MediaObject locked = new Channel.SimpleChannelModel(true, 104, "Late Movies");
        // Clears the static success time left by earlier tests, so the locked channel asks for a
        // PIN again.
        PinCodeUtils.resetLastSuccessTime();
        assertTrue(PinCodeUtils.pinCodeCheck(locked));
        assertFalse(PinCodeUtils.pinCodeCheck(new Channel.SimpleChannelModel(false, 101, "City News")));

        Prompt prompt = new Prompt();
        PinCodeLogic logic = new PinCodeLogic(prompt);
        final int[] accepted = {0};
        logic.addPinCodeClient(() -> accepted[0]++);
        prompt.entered = "12";
        logic.pinCodeEntered();
        // A two-digit entry is not judged yet: the view is neither reset nor told the PIN is
        // wrong.
        assertTrue(prompt.calls.isEmpty());
        prompt.entered = "9999";
        logic.pinCodeEntered();
        // A wrong full PIN clears the field first and then shows the error, and it does not open
        // the grace period.
        assertEquals("[reset, incorrect]", prompt.calls.toString());
        assertTrue(PinCodeUtils.pinCodeCheck(locked));

        prompt.entered = "1234";
        logic.pinCodeEntered();
        assertEquals(1, accepted[0]);
        // A correct PIN calls every client once and records the success time, so the locked
        // channel passes the check without asking again.
        assertFalse(PinCodeUtils.pinCodeCheck(locked));

        // Moves the success time one millisecond past the grace period, so the PIN is asked for
        // again.
        PinCodeUtils.setLastSuccessTime(System.currentTimeMillis() - PinCodeUtils.SUCCESS_GRACE_TIME_MS - 1);
        assertTrue(PinCodeUtils.pinCodeCheck(locked));
    }

    @Test
    public void screenSaverComesAfterInactivityAndAnEventPutsItOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenSaverManager manager = new ScreenSaverManager(activity);
        manager.planScreenSaver();
        // Each wait is one minute short of the delay. The event between the two waits restarts the
        // countdown, so nothing starts after 2 × (delay − 60 s). Two more minutes put the time
        // since the event at delay + 60 s, and the screen saver starts.
        Duration almost = Duration.ofMillis(ScreenSaverManager.SCREEN_SAVER_DELAY_MS - 60_000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(almost);
        manager.anyEvent();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(almost);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(ScreenSaverActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        manager.planScreenSaver();
        // After cancelScreenSaver, anyEvent does not plan a new start: even twice the delay later,
        // no activity has been started.
        manager.cancelScreenSaver();
        manager.anyEvent();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ScreenSaverManager.SCREEN_SAVER_DELAY_MS * 2));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
