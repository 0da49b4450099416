/*
 * Shows a terms-of-agreement announcement taken from the launching intent and lets the user accept
 * or decline it with remote keys or on-screen buttons. Accepting sends an accepted message through
 * the request engine, and the result arrives asynchronously in toaSendResponse. On success the
 * screen either moves to the main screen or finishes, depending on the boolean read from the
 * intent in onCreate; on failure a network error is shown and the screen stays open. Declining
 * hands over to the screen saver with the same flag. showTermsOfAgreementScreen sets both extras
 * this screen reads.
 */
package com.tordanor.android.stb16.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Announcement;
import com.tordanor.android.core.data.AnnouncementButtonType;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.data.ToAAccept;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverActivity;
import com.tordanor.android.core.utils.ErrorHandler;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.main.MainActivity;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Terms of agreement screen with accept and decline actions.
 */
public class ToAStb16Activity extends AppCompatActivity {
    public static final String INTENT_PARAM_TOA_ANNOUNCEMENT = "TOA ANNOUNCEMENT";
    public static final String MOVE_TO_MAIN_SCREEN = "Move_To_Main_Screen";
    private boolean moveToMainScreen;

    /**
     * Back and the OK key are consumed by returning true, so the framework never applies its
     * default Back handling here; any other key goes to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toaDecline();
        } else if (UtilsCore.isOKButtonKeyUp(keyCode, event)) {
            toaAccept();
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Declining does not finish this screen itself; it opens the screen saver and passes on
     * whether the flow should later reach the main screen.
     */
    private void toaDecline() {
        ScreenSaverActivity.showScreenSaver(ToAStb16Activity.this, moveToMainScreen);
    }

    /**
     * Only an accepted value of true is ever sent from this screen; the outcome is handled by the
     * toaSendResponse callback.
     */
    private void toaAccept() {
        ToAAccept toAAccept = new ToAAccept();
        toAAccept.setAccepted(true);
        RequestEngine.getInstance((AppTordanor) getApplication()).sendToAMessage(toAAccept, toaSendResponse);
    }

    /**
     * Reads moveToMainScreen when the response arrives, not when the field is created, so it sees
     * the value set in onCreate.
     */
    RetrofitMigrationCallback<ResponseBody> toaSendResponse = new RetrofitMigrationCallback<ResponseBody>() {
        @Override
        public @SuppressWarnings("ConstantConditions") @Nullable
        OnResponseListener getOnResponseListener() {
            // No separate response listener is supplied; the outcome is handled only by success
            // and failure below.
            return null;
        }

        @Override
        public void success(final ResponseBody model, final Response response) {
            // The body's content is not used, but closing it releases the underlying connection.
            if (model != null) {
                model.close();
            }
            // True leads to the main screen; false finishes this screen and returns to whatever
            // lies beneath it.
            if (moveToMainScreen) {
                MainActivity.moveToMainScreen(ToAStb16Activity.this);
            } else {
                finish();
            }
        }

        @Override
        public void failure(final Throwable exception, final Response response) {
            ErrorHandler.showNetworkError((AppTordanor) getApplication(), ToAStb16Activity.this,
                    exception, response);
        }
    };

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toa_stb16);

        View.OnClickListener toaAcceptListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toaAccept();
            }
        };

        View.OnClickListener toaDeclineListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toaDecline();
            }
        };

        TextView buttonDecline = (TextView) findViewById(R.id.btn_toa_decline);
        buttonDecline.setOnClickListener(toaDeclineListener);

        View buttonAccept = findViewById(R.id.btn_toa_accept);
        buttonAccept.setOnClickListener(toaAcceptListener);

        // The announcement extra is required: a missing extra or an empty list throws here. Only
        // the first announcement in the list is shown.
        AnnouncementList announcements = getIntent().getParcelableExtra(INTENT_PARAM_TOA_ANNOUNCEMENT);
        List<Announcement> announcementList = announcements.getAnnouncements();

        Announcement toa = announcementList.get(0);
        // Defaults to true when the caller did not set the extra.
        moveToMainScreen = getIntent().getBooleanExtra(MOVE_TO_MAIN_SCREEN, true);

        TextView captionTv = (TextView) findViewById(R.id.tv_toa_name);
        captionTv.setText(UtilsCore.formAnnouncementMessage(toa.getSubject(), announcements.getTokens()));

        TextView messageTv = (TextView) findViewById(R.id.tv_toa_message);
        messageTv.setText(UtilsCore.formAnnouncementMessage(toa.getMessage(), announcements.getTokens()));

        TextView tvPostBackBtn = (TextView) findViewById(R.id.tv_post_toa_decline_btn);

        // The decline button and its hint text appear only for OK_CANCEL announcements; otherwise
        // only accept is visible, although the Back key still declines through onKeyUp.
        if (toa.getButtonType() == AnnouncementButtonType.OK_CANCEL) {
            buttonDecline.setVisibility(View.VISIBLE);
            tvPostBackBtn.setVisibility(View.VISIBLE);
        } else {
            buttonDecline.setVisibility(View.GONE);
            tvPostBackBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Launches this screen with the announcement list and the flag that decides where a successful
     * accept leads.
     */
    public static void showTermsOfAgreementScreen(final Context context, final AnnouncementList toAMessage, boolean moveToMainScreen) {
        Intent intent = new Intent(context, ToAStb16Activity.class);
        intent.putExtra(ToAStb16Activity.INTENT_PARAM_TOA_ANNOUNCEMENT, toAMessage);
        intent.putExtra(MOVE_TO_MAIN_SCREEN, moveToMainScreen);
        context.startActivity(intent);
    }
}
