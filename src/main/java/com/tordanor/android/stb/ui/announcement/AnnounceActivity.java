/*
 * Starts the announcement screen. The static helper puts an announcement list into an intent extra
 * and starts this activity from the given context. When that context listens for non-full-screen
 * starts, it reports the start to it first.
 */
package com.tordanor.android.stb.ui.announcement;

import android.content.Context;
import android.content.Intent;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;

import com.tordanor.android.core.NotFullScreenActivityStartListener;
import com.tordanor.android.core.NotFullScreenActivityStartReportable;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.utils.UtilsCore;

public class AnnounceActivity extends AppCompatActivity implements NotFullScreenActivityStartReportable {
    /**
     * Extra key that showAnnouncements stores the list under. Whatever reads the list back must
     * use the same key.
     */
    public static final String INTENT_PARAM_ANNOUNCEMENTS = "tordanor_announcements";

    public AnnounceActivity() {
        super();
    }

    public static void showAnnouncements(Context context, AnnouncementList announcements) {
        Log.d("ANN", "Show announcement");
        // Only contexts that implement the listener get the report. Any other context starts the
        // activity without one.
        if (context instanceof NotFullScreenActivityStartListener) {
            UtilsCore.reportNotFullScreenActivityStart((NotFullScreenActivityStartListener) context);
        }
        Intent intent = new Intent(context, AnnounceActivity.class);
        intent.putExtra(INTENT_PARAM_ANNOUNCEMENTS, announcements);
        context.startActivity(intent);
    }
}
