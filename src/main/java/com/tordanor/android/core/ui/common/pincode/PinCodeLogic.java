/*
 * Runs the PIN prompt's check. The view supplies the typed code and a context; on a match the
 * shared success time in PinCodeUtils is set, and then the registered clients are told. Calls made
 * before all digits are in are ignored.
 */
package com.tordanor.android.core.ui.common.pincode;

import android.content.Context;

import com.tordanor.android.core.data.MediaObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a PIN once all its digits are in: a right one opens locked channels for the grace time,
 * hides the prompt and tells the clients; a wrong one clears the boxes and says so.
 */
public class PinCodeLogic {
    public static final int PIN_NUMBER_COUNT = 4;

    private final PinCodeView view;
    private final List<PinCodeClient> clients = new ArrayList<>();

    public PinCodeLogic(PinCodeView view) {
        this.view = view;
    }

    public void addPinCodeClient(PinCodeClient client) {
        clients.add(client);
    }

    public void pinCodeEntered() {
        String pinCode = view.getEnteredPinCode();
        // Fewer than four characters, for example "12", means entry isn't finished, so nothing
        // changes on screen.
        if (pinCode == null || pinCode.length() < PIN_NUMBER_COUNT) {
            return;
        }
        if (PinCodeUtils.isPinCodeCorrect(view.getApplicationContext(), pinCode)) {
            // The success time is stored before the clients hear of it, so a client that checks
            // the lock inside onPinCodeAccepted already finds it open.
            PinCodeUtils.setLastSuccessTime(System.currentTimeMillis());
            view.showLayout(false);
            for (PinCodeClient client : new ArrayList<>(clients)) {
                client.onPinCodeAccepted();
            }
        } else {
            // The boxes are cleared first, so the retry starts empty under the error message.
            view.resetPinCode();
            view.showLayoutWithIncorrectPinCodeMessage();
        }
    }

    public interface PinCodeView {
        void addPinCodeClient(PinCodeClient pinCodeClient);

        void resetPinCode();

        void showPinCode(MediaObject mediaObject);

        void showLayout(boolean visible);

        void showLayoutWithIncorrectPinCodeMessage();

        String getEnteredPinCode();

        Context getApplicationContext();
    }

    public interface PinCodeClient {
        void onPinCodeAccepted();
    }
}
