/*
 * Shows the first announcement of the passed list as the terms, with its subject and message
 * filled from the list's tokens. Accepting sends an accepted ToAAccept through RequestEngine. On
 * success it may open the main activity and always finishes; on failure it shows a network error
 * and stays open. Declining, or BACK, hands over to the screen saver and passes on whether the
 * main screen should follow.
 */
package com.tordanor.android.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The terms of agreement on phones and on D-pad boxes above API 16. Accept (button or OK) sends
 * the acceptance and goes on to the main screen; decline (button or BACK) shows the screen saver.
 */
public class ToAActivity extends AppCompatActivity {
    public static final String INTENT_PARAM_TOA_ANNOUNCEMENT = "TOA ANNOUNCEMENT";
    public static final String MOVE_TO_MAIN_SCREEN = "Move_To_Main_Screen";
    private boolean moveToMainScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toa);
        // The default is true, so callers that leave out the extra get the main screen after
        // acceptance.
        moveToMainScreen = getIntent().getBooleanExtra(MOVE_TO_MAIN_SCREEN, true);
        AnnouncementList announcements = getIntent().getParcelableExtra(INTENT_PARAM_TOA_ANNOUNCEMENT);
        // Only the first announcement is used; the extra must be present with at least one entry,
        // or this line throws.
        Announcement toa = announcements.getAnnouncements().get(0);

        ((TextView) findViewById(R.id.toa_subject)).setText(UtilsCore.formAnnouncementMessage(toa.getSubject(), announcements.getTokens()));
        ((TextView) findViewById(R.id.toa_message)).setText(UtilsCore.formAnnouncementMessage(toa.getMessage(), announcements.getTokens()));
        findViewById(R.id.toa_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toaAccept();
            }
        });
        View decline = findViewById(R.id.toa_decline);
        // The decline button appears only for OK_CANCEL announcements, yet BACK declines for every
        // type.
        decline.setVisibility(toa.getButtonType() == AnnouncementButtonType.OK_CANCEL ? View.VISIBLE : View.GONE);
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toaDecline();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true consumes BACK here, so the default key-up handling does not close the
        // activity on its own.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toaDecline();
            return true;
        } else if (UtilsCore.isOKButtonKeyUp(keyCode, event)) {
            toaAccept();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void toaDecline() {
        ScreenSaverActivity.showScreenSaver(this, moveToMainScreen);
    }

    private void toaAccept() {
        ToAAccept toAAccept = new ToAAccept();
        toAAccept.setAccepted(true);
        RequestEngine.getInstance((AppTordanor) getApplication()).sendToAMessage(toAAccept, new RetrofitMigrationCallback<ResponseBody>() {
            @Override
            public OnResponseListener getOnResponseListener() {
                // No response listener is supplied; the success and failure methods below do all
                // the handling.
                return null;
            }

            @Override
            public void success(ResponseBody body, Response response) {
                // The body is never read but is closed so that its connection is released.
                if (body != null) {
                    body.close();
                }
                if (moveToMainScreen) {
                    Intent intent = new Intent(ToAActivity.this, ((AppTordanor) getApplication()).getMainActivityClass());
                    // CLEAR_TOP with SINGLE_TOP reuses a running main activity and removes
                    // anything above it; RUNNING_CONTEXT tells it that the start came from this
                    // screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra(LogInUtil.RUNNING_CONTEXT, ToAActivity.class.getName());
                    startActivity(intent);
                }
                // Finishing happens even when moveToMainScreen is false, which returns to whatever
                // launched this screen.
                finish();
            }

            @Override
            public void failure(Throwable error, Response response) {
                // The screen stays open after a failure, so the user can accept again.
                ErrorHandler.showNetworkError((AppTordanor) getApplication(), ToAActivity.this, error, response);
            }
        });
    }
}
