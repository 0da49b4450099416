/*
 * Checks three STB widgets outside any full screen, each on a bare Robolectric activity under the
 * landscape D-pad configuration. The clock must keep ticking after a detach and reattach. The
 * "All" category from TVCategoryAdapter must survive a parcel round trip. VodListRowPresenter must
 * bind and unbind the main VOD row. assertTicksAfterReattaching is public and static because
 * Stb16ViewsTest reuses it for the STB16 clock.
 */
package com.tordanor.android.stb.ui;

import android.app.Activity;
import android.os.Parcel;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;

import com.tordanor.android.R;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.stb.ui.common.ClockTextView;
import com.tordanor.android.stb.ui.tv.quickselection.categories.TVCategoryAdapter;
import com.tordanor.android.stb.ui.vod.start.grid.VodListFragment;
import com.tordanor.android.stb.ui.vod.start.grid.VodListRowPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * STB parts that the box's screens build on: the clock, the "All" category and the VOD rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-dpad")
public class StbPartsTest {

    @Test
    public void clockTicksAgainAfterReattaching() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClockTextView clock = new ClockTextView(activity);
        // Switched on before attaching, so the helper tests that ticking survives a detach, not
        // that attaching starts it.
        clock.switchClock(true);
        assertTicksAfterReattaching(activity, clock);
    }

    /** Attaches the clock, detaches and attaches it again, and checks that it still ticks. */
    public static void assertTicksAfterReattaching(Activity activity, TextView clock) {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(clock);
        // Removing and adding again: a clock that stops its updates on detach must restart them on
        // attach.
        root.removeView(clock);
        root.addView(clock);
        // Cleared so the assertion can pass only if a tick wrote the time again after reattaching.
        clock.setText("");
        // Advances the paused main looper by one second, so ticks posted with a delay run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Accepts H:MM or HH:MM, for example 9:05 or 21:05.
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("\\d{1,2}:\\d\\d"));
    }

    @Test
    public void allCategoryComesBackFromAParcel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Id 0 yields the category whose name must equal the stb_tv_categories_all string after
        // the round trip.
        Category all = new TVCategoryAdapter(activity).getCategoryById(0);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(all, 0);
        // Rewinds to the start; otherwise reading would begin after the written data.
        parcel.setDataPosition(0);
        Category read = parcel.readParcelable(getClass().getClassLoader());
        assertEquals(activity.getString(R.string.stb_tv_categories_all), read.getName());
    }

    @Test
    public void mainVodRowUnbinds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.Theme_Leanback);
        VodListRowPresenter presenter = new VodListRowPresenter(0);
        Presenter.ViewHolder holder = presenter.onCreateViewHolder(new FrameLayout(activity));
        // The id picks the main VOD row, with a null header and an empty adapter. The test passes
        // if bind and unbind throw nothing.
        presenter.onBindViewHolder(holder, new ListRow(VodListFragment.FIRST_VOD_GRID_ID, null, new androidx.leanback.widget.ArrayObjectAdapter()));
        presenter.onUnbindViewHolder(holder);
    }
}
