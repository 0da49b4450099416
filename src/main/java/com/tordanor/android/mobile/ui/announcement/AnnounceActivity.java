/*
 * Copies the intent's announcements into a queue whose head is the one on screen. showCurrent
 * renders the head. showNext removes it, logs in again if it was Disabled, then either renders the
 * new head or finishes. The OK button, the OK key and BACK all call showNext, so BACK never skips
 * the remaining items.
 */
package com.tordanor.android.mobile.ui.announcement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.NotFullScreenActivityStartListener;
import com.tordanor.android.core.NotFullScreenActivityStartReportable;
import com.tordanor.android.core.data.Announcement;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.data.AnnouncementType;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;

import java.util.LinkedList;

/**
 * A small window over the screen that shows the announcements one after another: OK or BACK goes
 * to the next, and after the last one it closes. A "Disabled" announcement logs in again first.
 */
public abstract class AnnounceActivity extends AppCompatActivity implements NotFullScreenActivityStartReportable {
    public static final String INTENT_PARAM_ANNOUNCEMENTS = "tordanor_announcements";

    /**
     * The head is the announcement being shown; the size counts it together with those still to
     * come.
     */
    private final LinkedList<Announcement> queue = new LinkedList<>();
    /**
     * Kept for its tokens, which fill the placeholders in every message shown.
     */
    private AnnouncementList announcements;
    private ImageView icon;
    private TextView title;
    private TextView message;

    /**
     * Tells a listening caller first that a window not covering the screen is coming.
     */
    public static void showAnnouncements(Context context, AnnouncementList announcements, Class<? extends AnnounceActivity> target) {
        if (context instanceof NotFullScreenActivityStartListener) {
            UtilsCore.reportNotFullScreenActivityStart((NotFullScreenActivityStartListener) context);
        }
        Intent intent = new Intent(context, target);
        intent.putExtra(INTENT_PARAM_ANNOUNCEMENTS, announcements);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_announce);
        icon = (ImageView) findViewById(R.id.announce_icon);
        title = (TextView) findViewById(R.id.announce_title);
        message = (TextView) findViewById(R.id.announce_message);
        findViewById(R.id.announce_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });
        announcements = getIntent().getParcelableExtra(INTENT_PARAM_ANNOUNCEMENTS);
        // At least one announcement is needed, because showCurrent reads the head without a null
        // check.
        queue.addAll(announcements.getAnnouncements());
        showCurrent();
    }

    private void showCurrent() {
        Announcement announcement = queue.peek();
        int titleId;
        int iconId;
        // Reminder and Disabled get their own title and icon; every other type uses the plain
        // announcement pair.
        if (announcement.getType() == AnnouncementType.Reminder) {
            titleId = R.string.mob_announce_reminder;
            iconId = R.drawable.stb16_announce_remineder;
        } else if (announcement.getType() == AnnouncementType.Disabled) {
            titleId = R.string.mob_announce_disabled;
            iconId = R.drawable.stb16_announce_disabled;
        } else {
            titleId = R.string.mob_announce_announcement;
            iconId = R.drawable.stb16_announce_simple;
        }
        icon.setImageResource(iconId);
        // The title format receives the count left including this one; with 3 queued, the titles
        // show 3, then 2, then 1.
        title.setText(getString(titleId, queue.size()));
        // Subject and message are joined with an HTML line break before the tokens are applied.
        message.setText(UtilsCore.formAnnouncementMessage(announcement.getSubject() + "<br/>" + announcement.getMessage(), announcements.getTokens()));
    }

    private void showNext() {
        Announcement shown = queue.poll();
        if (shown != null && shown.getType() == AnnouncementType.Disabled) {
            // The login starts while the window goes on to the next item or finishes.
            new LogInUtil((AppTordanor) getApplication(), this).logIn();
        }
        if (queue.isEmpty()) {
            finish();
        } else {
            showCurrent();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // BACK is consumed just like OK, so the window cannot be dismissed without stepping
        // through every item.
        if (keyCode == KeyEvent.KEYCODE_BACK || UtilsCore.isOKButtonKeyUp(keyCode, event)) {
            showNext();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
