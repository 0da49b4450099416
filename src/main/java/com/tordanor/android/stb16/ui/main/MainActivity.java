/*
 * Shows the signed-in account's short location and a list of catch-up channels, and opens a
 * channel's recordings when its row is clicked. onCreate builds the views and the adapter first,
 * then creates the announcement presenter, the main presenter and a catch-up list presenter, and
 * starts the account and channel requests. Results come back through the view callbacks, which
 * fill the shared channels list, the location text and the empty label. moveToMainScreen reuses a
 * running instance, and its onNewIntent keeps the latest intent for getStartedContextName.
 */
package com.tordanor.android.stb16.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenter;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenterImpl;
import com.tordanor.android.core.mvp.announcement.AnnounceView;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenterImpl;
import com.tordanor.android.core.mvp.catchup.CatchUpListView;
import com.tordanor.android.core.mvp.main.MainPresenter;
import com.tordanor.android.core.mvp.main.MainPresenterImpl;
import com.tordanor.android.core.mvp.main.MainView;
import com.tordanor.android.core.utils.ErrorHandler;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.announcement.AnnounceActivity;
import com.tordanor.android.stb16.ui.catchup.preview.CatchUpPreviewActivity;
import com.tordanor.android.stb16.utils.UtilsStb16;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * The home screen of boxes on API 16 and below: the account's location and the channels that have
 * catch-ups; OK on a channel opens its recordings.
 */
public class MainActivity extends AppCompatActivity implements MainView, AnnounceView, CatchUpListView {
    /**
     * Owned copy of the channels last delivered by setChannels. The adapter reads it for counts,
     * rows and clicks, so it is only refilled in place and never reassigned.
     */
    private final List<TVChannel> channels = new ArrayList<>();
    private MainPresenter mainPresenter;
    private AnnouncePresenter announcePresenter;
    /**
     * True only when the activity started without saved state; the presenter reads and changes it
     * through the view methods below.
     */
    private boolean firstActivityCreated;
    private TextView location;
    private TextView empty;
    private RecyclerView channelList;

    /**
     * Opens the application's main screen as a login does.
     */
    public static void moveToMainScreen(Context context) {
        // The target class comes from the application, so the screen opened is whatever
        // getMainActivityClass returns, not necessarily this class.
        Intent intent = new Intent(context, ((AppTordanor) context.getApplicationContext()).getMainActivityClass());
        // CLEAR_TOP with SINGLE_TOP drops activities above an existing instance and hands that
        // instance the intent through onNewIntent instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Records the caller's class name, which getStartedContextName later returns to the
        // presenter.
        intent.putExtra(LogInUtil.RUNNING_CONTEXT, context.getClass().getName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        UtilsStb16.refreshTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stb16_main);
        // A saved-state bundle means the activity is being recreated, for example after rotation,
        // so the flag is false then.
        firstActivityCreated = savedInstanceState == null;
        location = (TextView) findViewById(R.id.stb16_main_location);
        empty = (TextView) findViewById(R.id.stb16_main_empty);
        channelList = (RecyclerView) findViewById(R.id.stb16_main_channels);
        channelList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is a field set before onCreate runs, and it shows zero rows until
        // setChannels fills channels.
        channelList.setAdapter(adapter);
        // Created before any request starts, so getAnnouncement finds it whenever a presenter
        // calls back.
        announcePresenter = new AnnouncePresenterImpl(this);
        // maPresenterCreate assigns mainPresenter, which getAccount on the next line needs.
        maPresenterCreate();
        mainPresenter.getAccount();
        // This presenter is not kept in a field; it answers through setChannels or
        // onEmptyChannelsResponse.
        new CatchUpListPresenterImpl((AppTordanor) getApplication(), this).getCatchUpChannels();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets getStartedContextName read the extra from the newest
        // moveToMainScreen call, not the one that first created the activity.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Both presenters are told before super.onDestroy.
        mainPresenter.onDestroy();
        announcePresenter.onDestroy();
        super.onDestroy();
    }

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb16_list_item, parent, false);
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) {
            };
            // There is one listener per holder, and it reads the holder's position at click time,
            // so a recycled row opens the channel it currently shows.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CatchUpPreviewActivity.showCatchUps(MainActivity.this, channels.get(holder.getAdapterPosition()));
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rows show the number, two spaces and the name; for example, channel 3 named One
            // reads "3  One". The cast relies on the row layout's root being a TextView.
            TVChannel channel = channels.get(position);
            ((TextView) holder.itemView).setText(channel.getChannelNumber() + "  " + channel.getName());
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }
    };

    @Override
    public void setChannels(List<TVChannel> list) {
        // The list is copied rather than kept, so later changes to the caller's list don't reach
        // the adapter without another call.
        channels.clear();
        channels.addAll(list);
        adapter.notifyDataSetChanged();
        empty.setVisibility(View.GONE);
        // Moves D-pad focus onto the list so the remote can step through the rows at once.
        channelList.requestFocus();
    }

    @Override
    public void onEmptyChannelsResponse() {
        // Only the label changes; rows from an earlier setChannels stay in place.
        empty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEmptyCatchUpsResponse(long channelId) {
    }

    @Override
    public void catchUpListPresenterCreate() {
    }

    @Override
    public void setCatchUps(HashMap<Date, ArrayList<CatchupHelper>> catchUps, long channelId) {
    }

    @Override
    public boolean isFirstActivityCreated() {
        return firstActivityCreated;
    }

    @Override
    public void setFirstActivityCreated(boolean firstActivityCreated) {
        this.firstActivityCreated = firstActivityCreated;
    }

    @Override
    public String getStartedContextName() {
        // Null when the intent carries no such extra, as when the activity is launched without
        // moveToMainScreen.
        return getIntent().getStringExtra(LogInUtil.RUNNING_CONTEXT);
    }

    @Override
    public void maPresenterCreate() {
        mainPresenter = new MainPresenterImpl((AppTordanor) getApplication(), this);
    }

    @Override
    public void setUserAccount(UserAccount userAccount) {
        // The account is stored through UtilsCore before its short location is shown.
        UtilsCore.saveAccount(this, userAccount);
        location.setText(userAccount.getLocationShort());
    }

    /**
     * These three hooks answer false, so this screen reports no redirect and no video box to the
     * presenter; startVideo and playChannel below do nothing.
     */
    @Override
    public boolean redirectToPage() {
        return false;
    }

    @Override
    public boolean redirectToStartPage(UserAccount userAccount) {
        return false;
    }

    @Override
    public boolean switchOnVideoBox(UserAccount userAccount) {
        return false;
    }

    @Override
    public void startVideo(UserAccount userAccount) {
    }

    @Override
    public void playChannel(String url, Channel.SimpleChannelModel channel) {
    }

    @Override
    public void getAnnouncement() {
        announcePresenter.getAnnouncements((AppTordanor) getApplication());
    }

    @Override
    public void showAnnouncements(AnnouncementList announcements) {
        // Only a non-null list with at least one announcement opens AnnounceActivity; a null or
        // empty list shows nothing.
        if (announcements != null && announcements.getAnnouncements() != null && !announcements.getAnnouncements().isEmpty()) {
            AnnounceActivity.showAnnouncements(this, announcements);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        ErrorHandler.showThrowableError((AppTordanor) getApplication(), this, throwable);
    }

    @Override
    public void onUnsuccessful(Response response) {
        // Unsuccessful network replies go to ErrorHandler with null in its third argument.
        ErrorHandler.showNetworkError((AppTordanor) getApplication(), this, null, response);
    }
}
