/*
 * Checks STB16 widgets that are built in code or from an attribute set rather than inflated with a
 * screen. Native graphics mode is on, so text gets real sizes and measuring gives real widths. The
 * clock test reuses StbPartsTest's reattach helper. The PIN test saves a user with PIN 1234, then
 * fills the four boxes with 1 to 4 and counts how often the client is told about it.
 */
package com.tordanor.android.stb16.ui.common;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.ui.StbPartsTest;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.common.pincode.PinCodeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The STB16 clock and PIN boxes as layouts and code build them; native graphics measure text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Stb16ViewsTest {

    @Test
    public void clockWithoutAFormatTicksWhenEnabledEarlyAndAgainAfterReattaching() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only switch_off_text_ascent is given and no time format, so the clock must fall back to
        // one that still reads H:MM.
        ClockTextView clock = new ClockTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.switch_off_text_ascent, "true").build());
        // Enabled before being attached, so the time must be written at once, not on a later tick.
        clock.enableClock();
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("\\d{1,2}:\\d\\d"));
        StbPartsTest.assertTicksAfterReattaching(activity, clock);
    }

    @Test
    public void pinBoxesBuiltInCodeShowTheirTextsGetTheirSizeAndCheckOncePerDigit() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The saved PIN, 1234, matches the digits written into the boxes below.
        UtilsCore.saveUserData(activity, new ObjectMapper().readValue("{\"pinCode\":\"1234\"}", UserData.class));
        // Reset so an earlier successful entry does not affect this layout.
        PinCodeUtils.resetLastSuccessTime();
        PinCodeLayout pin = new PinCodeLayout(activity);
        // A text size above zero shows that the warning got its size without a layout file's
        // attributes.
        assertTrue(((TextView) pin.findViewById(R.id.pin_code_warning)).getTextSize() > 0);

        int zero = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
        // Two zero-size exact passes, then one 400 px wide pass; the boxes must still end at the
        // width their layout params give.
        pin.measure(zero, zero);
        pin.measure(zero, zero);
        pin.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        View box = pin.findViewById(R.id.pin_code_tv_1);
        assertTrue(box.getMeasuredWidth() > 0);
        assertEquals(box.getLayoutParams().width, box.getMeasuredWidth());

        // An array, because the lambda cannot assign a local int.
        final int[] accepted = {0};
        pin.addPinCodeClient(() -> accepted[0]++);
        int[] boxes = {R.id.pin_code_tv_1, R.id.pin_code_tv_2, R.id.pin_code_tv_3, R.id.pin_code_tv_4};
        for (int i = 0; i < boxes.length; i++) {
            ((TextView) pin.findViewById(boxes[i])).setText(String.valueOf(i + 1));
        }
        // Written one box at a time, the digits 1 to 4 form the saved PIN, and the client must be
        // called exactly once.
        assertEquals(1, accepted[0]);
    }
}
