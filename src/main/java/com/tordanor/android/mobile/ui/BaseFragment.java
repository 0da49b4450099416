/*
 * Gives each tab fragment the host activity's launcher, filter bar and scroll listener when it is
 * attached. It calls onShow only once the fragment is both resumed and not hidden, whichever of
 * the two becomes true last. Announcement, error and unsuccessful-response calls are passed to the
 * activity when it is a GlobView, and dropped otherwise.
 */
package com.tordanor.android.mobile.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.mobile.ui.main.ScreenLauncher;
import com.tordanor.android.mobile.ui.main.viewsmanager.FilterContainer;
import com.tordanor.android.mobile.ui.main.viewsmanager.ScreenViewsManager;
import com.tordanor.android.mobile.ui.main.viewsmanager.ScreenViewsManagerable;

import retrofit2.Response;

/**
 * A tab of the main screen. It takes the screen's launcher, filter bar and scroll listener when
 * attached, is told onShow when it becomes the visible tab, and passes server errors and
 * announcements on to its activity.
 */
public abstract class BaseFragment extends Fragment implements GlobView {
    protected FilterContainer filterContainer;
    protected ScreenLauncher screenLauncher;
    protected RecyclerView.OnScrollListener onScrollListenerHideBottomBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each field stays null when the context does not implement the matching interface, so
        // subclasses must check for null before using them.
        if (context instanceof ScreenLauncher) {
            screenLauncher = (ScreenLauncher) context;
        }
        if (context instanceof ScreenViewsManagerable) {
            ScreenViewsManager manager = ((ScreenViewsManagerable) context).getScreenViewManager();
            filterContainer = manager.getFilterContainer();
            onScrollListenerHideBottomBar = manager.getVerticalListScrollListener();
        }
    }

    /**
     * The tab is now the one shown; its lists are built (onStart has run).
     */
    protected abstract void onShow();

    @Override
    public void onResume() {
        super.onResume();
        // Tabs switched with show/hide get onHiddenChanged and not onResume, so both paths lead to
        // onShow; a tab that resumes while hidden waits until it is shown.
        if (!isHidden()) {
            onShow();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The isResumed check stops onShow from running when a tab is unhidden before it has
        // resumed; onResume then makes the call.
        if (!hidden && isResumed()) {
            onShow();
        }
    }

    @Override
    public void getAnnouncement() {
        if (getActivity() instanceof GlobView) {
            ((GlobView) getActivity()).getAnnouncement();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        if (getActivity() instanceof GlobView) {
            ((GlobView) getActivity()).onError(throwable);
        }
    }

    @Override
    public void onUnsuccessful(Response response) {
        if (getActivity() instanceof GlobView) {
            ((GlobView) getActivity()).onUnsuccessful(response);
        }
    }
}
