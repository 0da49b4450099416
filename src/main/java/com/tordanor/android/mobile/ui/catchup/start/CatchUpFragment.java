/*
 * Hosts the catch-up channel list and connects the presenter's results to CatchUpChannelsAdapter.
 * Channels are requested once in onCreate. They arrive in setChannels, which may also scroll to
 * the saved current channel and preload its catch-ups. Per-channel data arrives in setCatchUps or
 * onEmptyCatchUpsResponse. The instance is retained, so the adapter and its loaded state outlive
 * view recreation.
 */
package com.tordanor.android.mobile.ui.catchup.start;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.ParentItem;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenter;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenterImpl;
import com.tordanor.android.core.mvp.catchup.CatchUpListView;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.BaseFragment;
import com.tordanor.android.mobile.ui.common.expadapter.ExpandableListSpanSizeLookup;
import com.tordanor.android.mobile.utils.UtilsMobile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CatchUpFragment extends BaseFragment implements CatchUpListView, DataLoader.OnLoadListener {
    private CatchUpChannelsAdapter cathupsAdapter;
    private RecyclerView recyclerView;
    private CatchUpListPresenter catchUpListPresenter;
    /**
     * Grid span count; it is recomputed every time the view is created, because orientation can
     * change while the fragment is retained.
     */
    private int countColumn = 1;
    private View notActivatedView;
    private ProgressBar progressBarCenter;
    /**
     * Decides whether setChannels scrolls to and opens the current channel.
     */
    private boolean isScrolledToSavedCurrentChannel;

    @Override
    protected void onShow() {
        if (filterContainer != null) {
            filterContainer.setFiltersNames("Select Day", null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the adapter and presenter across configuration changes, so
        // the channel request below runs only once per fragment.
        setRetainInstance(true);

        if (savedInstanceState == null) {
            isScrolledToSavedCurrentChannel = true;
        }

        cathupsAdapter = new CatchUpChannelsAdapter();
        if (screenLauncher != null) {
            cathupsAdapter.setScreenLauncher(screenLauncher);
        }
        cathupsAdapter.setOnLoadListener(this);
        catchUpListPresenter = new CatchUpListPresenterImpl((AppTordanor) getContext().getApplicationContext(), this);
        catchUpListPresenter.getCatchUpChannels();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Two columns only on a tablet in landscape; everything else uses one.
        if (UtilsMobile.isTablet(getContext()) && UtilsMobile.isLandscapeOrientation(getContext())) {
            countColumn = 2;
        } else {
            countColumn = 1;
        }
        return inflater.inflate(R.layout.main_catch_up_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBarCenter = ((ProgressBar) view.findViewById(R.id.catchup_fragment_progressbar_center));
        // On a fresh view the scroll request comes from the activity's intent extra. A restored
        // view never scrolls again, so the user's own position is not overridden.
        if (savedInstanceState == null) {
            Intent intent = getActivity().getIntent();
            isScrolledToSavedCurrentChannel = intent.getBooleanExtra("KEY_SCROLL_TO_SAVED_ELEMENT", false);
        } else {
            isScrolledToSavedCurrentChannel = false;
        }

        recyclerView = ((RecyclerView) view.findViewById(R.id.catchup_fragment_list));

        GridLayoutManager.SpanSizeLookup spanSizeLookup = new ExpandableListSpanSizeLookup(cathupsAdapter, countColumn, 1);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), countColumn, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(cathupsAdapter);
        recyclerView.addOnScrollListener(onScrollListenerHideBottomBar);
        notActivatedView = view.findViewById(R.id.catch_up_is_not_activated);

        // The retained adapter may already hold a result. Its state decides whether the spinner or
        // the "not activated" view shows instead of waiting for a new response.
        if (cathupsAdapter.isChannelLoaded()) {
            progressBarCenter.setVisibility(View.GONE);

            if (cathupsAdapter.getItemCount() > 0) {
                notActivatedView.setVisibility(View.GONE);
            } else {
                notActivatedView.setVisibility(View.VISIBLE);
            }
        } else {
            progressBarCenter.setVisibility(View.VISIBLE);
            notActivatedView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onEmptyChannelsResponse() {
        // A null list marks the adapter as loaded with no groups, which leaves the empty-state
        // view showing after recreation too.
        cathupsAdapter.setChannelList(null);
        if (notActivatedView != null) {
            notActivatedView.setVisibility(View.VISIBLE);
        }
        if (progressBarCenter != null) {
            progressBarCenter.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEmptyCatchUpsResponse(long channel_id) {
        // A null map marks the channel as loaded with nothing, and removes it from the adapter's
        // expansion queue.
        cathupsAdapter.addMediaData(null, channel_id);
    }

    @Override
    public void catchUpListPresenterCreate() {

    }

    @Override
    public void setChannels(List<TVChannel> models) {
        if (progressBarCenter != null) {
            progressBarCenter.setVisibility(View.GONE);
        }

        // Searches the adapter's existing groups first. If the current channel is already listed,
        // the list is scrolled and its catch-ups re-requested, and the method returns without
        // replacing the list.
        if (isScrolledToSavedCurrentChannel) {
            long current_id = UtilsCore.getCurrentChannelSimpleModel(getContext()).getId();
            List<? extends ParentItem> data = cathupsAdapter.getGroups();
            int index = 0;
            int size = data.size();
            boolean isFound = false;
            for (; index < size; index++) {
                if (((Channel) data.get(index)).getId() == current_id) {
                    isFound = true;
                    break;
                }
            }

            if (isFound) {
                recyclerView.scrollToPosition(index);
                catchUpListPresenter.getCatchUps(current_id);
                return;
            }
        }

        long current_id = UtilsCore.getCurrentChannelSimpleModel(getContext()).getId();

        int position = 0;
        // An id of -1 is treated here as no saved current channel, so the list stays at position
        // 0.
        if (isScrolledToSavedCurrentChannel && current_id != -1L) {
            int index = 0;
            int size = models.size();
            for (; index < size; index++) {
                if (models.get(index).getId() == current_id) {
                    position = index;
                    catchUpListPresenter.getCatchUps(current_id);
                    // The channel is queued before setChannelList, so it expands as soon as its
                    // requested catch-ups reach addMediaData.
                    cathupsAdapter.addChannelToWaitListForExpand(models.get(position));
                    break;
                }
            }
        }

        // The list is set after the search, so position indexes the same order as models. When
        // nothing matches, it scrolls to the top.
        cathupsAdapter.setChannelList(models);
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void setCatchUps(HashMap<Date, ArrayList<CatchupHelper>> mediaData, long channelId) {
        cathupsAdapter.addMediaData(mediaData, channelId);
    }

    @Override
    public void OnLoadEvent(long channel_id) {
        // Called by the adapter for a tapped unloaded channel; the response comes back through
        // setCatchUps or onEmptyCatchUpsResponse.
        catchUpListPresenter.getCatchUps(channel_id);
    }

}
