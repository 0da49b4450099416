/*
 * Shows a queue of announcements one at a time inside the info layout provided by the base class.
 * The announcements and their substitution tokens come from an intent extra. prepare removes the
 * next item from the queue, fills the caption and message with tokens substituted, and picks the
 * icon and title by announcement type, with the title counting the items still waiting. Confirm
 * and Back keys advance to the next item, and after the last one the key passes to the base class;
 * a Disabled announcement also starts a login on that key press. showAnnouncements launches the
 * screen and first notifies a listening context.
 */
package com.tordanor.android.stb16.ui.announcement;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.NotFullScreenActivityStartListener;
import com.tordanor.android.core.NotFullScreenActivityStartReportable;
import com.tordanor.android.core.data.Announcement;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.BaseInfoActivity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

public class AnnounceActivity extends BaseInfoActivity implements NotFullScreenActivityStartReportable {
    public static final String INTENT_PARAM_ANNOUNCEMENTS = "tordanor_announcements";

    private TextView announceMessage;
    private TextView announceCaption;

    /**
     * Holds only the announcements still waiting; the one on screen has already been removed by
     * prepare.
     */
    private LinkedList<Announcement> announcements = new LinkedList<>();
    /**
     * Placeholder values substituted into every subject and message by formAnnouncementMessage.
     */
    private HashMap<String, String> tockens = new HashMap<>();

    private Announcement currentAnnouncement;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra is required; a missing one throws here. Its announcements and tokens are
        // copied into this activity's own containers.
        AnnouncementList announcementsList = getIntent().getParcelableExtra(INTENT_PARAM_ANNOUNCEMENTS);
        announcements.addAll(announcementsList.getAnnouncements());
        tockens.putAll(announcementsList.getTokens());

        LayoutInflater.from(this).inflate(R.layout.stb16_announce_message, infoDataPlaceHolder);

        announceMessage = (TextView) findViewById(R.id.announce_message);
        announceCaption = (TextView) findViewById(R.id.announce_name);
        infoCaptionLayout.setGravity(Gravity.START);

        // Must run after the text views are found, and needs at least one announcement: on an
        // empty queue poll yields null and the next call throws.
        prepare(announcements);
    }

    private void prepare(LinkedList<Announcement> announcements) {
        Log.d("ANN", "prepare " +  announcements);
        currentAnnouncement = announcements.poll();
        Spanned caption = UtilsCore.formAnnouncementMessage(currentAnnouncement.getSubject(), tockens);
        announceCaption.setText(caption);
        Spanned message = UtilsCore.formAnnouncementMessage(currentAnnouncement.getMessage(), tockens);
        Log.d("ANN", "prepare message " + currentAnnouncement.getMessage() + " " + message + " caption " + currentAnnouncement.getSubject() + " caption " + caption);
        announceMessage.setText(message);

        int drawableId = 0;
        int stringId = 0;
        switch (currentAnnouncement.getType()) {
            case Announcement:
                drawableId = R.drawable.stb16_announce_simple;
                stringId = R.string.stb16_announcement_caption_simple;
                break;
            case Reminder:
                drawableId = R.drawable.stb16_announce_remineder;
                stringId = R.string.stb16_announcement_caption_reminder;
                break;
            case Disabled:
                drawableId = R.drawable.stb16_announce_disabled;
                stringId = R.string.stb16_announcement_caption_disabled;
                break;
        }

        Drawable infoDrawable;
        // Context.getDrawable(int) exists only from API 21, so older devices use the Resources
        // method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            infoDrawable = getDrawable(drawableId);
        } else {
            infoDrawable = getResources().getDrawable(drawableId);
        }
        infoIcon.setImageDrawable(infoDrawable);

        String title;
        // Worked example: with three announcements at start, the first prepare leaves two queued,
        // so the title is formatted with "(2)"; when the last one is shown, an empty string is
        // passed instead.
        if (announcements.size() > 0) {
            title = getString(stringId, String.format(Locale.getDefault(), "(%d)", announcements.size()));
        } else {
            title = getString(stringId, "");
        }
        titleTv.setText(title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns true unless the last announcement is dismissed, so other keys never
        // reach the base class.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK) {
            // A type not listed below is consumed without advancing.
            switch (currentAnnouncement.getType()) {
                case Announcement:
                case Reminder:
                    break;
                case Disabled:
                    // After starting the login, control falls through and still advances the
                    // queue.
                    LogInUtil logInUtil = new LogInUtil((AppTordanor) getApplication(), this);
                    logInUtil.logIn();
                    break;
                default:
                    return true;
            }

            // Shows the next queued announcement; once none remain, the key is passed to the base
            // class.
            if (announcements.size() > 0) {
                prepare(announcements);
            } else {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return true;
    }

    /**
     * A starting context that listens for non-full-screen starts is told before this screen is
     * launched.
     */
    public static void showAnnouncements(Context startedContext, AnnouncementList announcements) {
        Log.d("ANN", "Show announcement");
        if (startedContext instanceof NotFullScreenActivityStartListener) {
            UtilsCore.reportNotFullScreenActivityStart((NotFullScreenActivityStartListener) startedContext);
        }
        Intent intent = new Intent(startedContext, AnnounceActivity.class);
        intent.putExtra(INTENT_PARAM_ANNOUNCEMENTS, announcements);
        startedContext.startActivity(intent);
    }
}
