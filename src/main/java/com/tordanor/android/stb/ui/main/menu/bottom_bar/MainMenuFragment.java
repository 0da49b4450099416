/*
 * Builds a single leanback row of every MainMenuItem and hands selection and clicks to listeners.
 * Selecting an item stores it and, once a MainPagesVisibility has been set, tells it to show that
 * item's page. setPagesLayout stores the pages and replays the current item, so the bar and the
 * pages may arrive in either order. Clicks start the live TV, VOD or catch-up screens.
 */
package com.tordanor.android.stb.ui.main.menu.bottom_bar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.ui.catchups.start.CatchUpActivity;
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesVisibility;
import com.tordanor.android.stb.ui.tv.TVActivity;
import com.tordanor.android.stb.ui.vod.start.VodActivity;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItemsWrapper;

import java.util.Arrays;
import java.util.Date;

/**
 * The home screen's bottom bar: one row of menu icons; the selected one's page is shown. The pages
 * may come after the bar is made, and then get the current selection. OK on TV opens live TV, on
 * VOD the movie browser, on catch-ups those of the channel last watched on live TV.
 */
public class MainMenuFragment extends RowsSupportFragment {
    private MainPagesVisibility pagesVisibility;
    /**
     * Stays TV until another item is selected, so pages set before any selection show the TV page.
     */
    private MainMenuItem selectedItem = MainMenuItem.TV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainMenuItemsWrapper.init(getContext());
        ArrayObjectAdapter items = new ArrayObjectAdapter(new MainMenuPresenter());
        // Items appear in the enum's declaration order.
        items.addAll(0, Arrays.asList(MainMenuItem.values()));
        ArrayObjectAdapter rows = new ArrayObjectAdapter(new MainMenuListPresenter(FocusHighlight.ZOOM_FACTOR_MEDIUM));
        rows.add(new ListRow(items));
        setAdapter(rows);
        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Items that are not menu entries are ignored.
                if (item instanceof MainMenuItem) {
                    selectedItem = (MainMenuItem) item;
                    // Fires on every focus move along the bar, so the page follows the highlighted
                    // icon without a click.
                    showSelectedPage();
                }
            }
        });
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Menu items other than these three do nothing when clicked.
                if (item == MainMenuItem.TV) {
                    startActivity(new Intent(getContext(), TVActivity.class));
                } else if (item == MainMenuItem.VOD) {
                    startActivity(new Intent(getContext(), VodActivity.class));
                } else if (item == MainMenuItem.CATCHUP) {
                    // Opens catch-ups for the channel from UtilsCore.getCurrentChannelSimpleModel,
                    // starting today, with no recording chosen. If today has no recordings,
                    // CatchUpActivity shows the newest day and focuses its first row.
                    CatchUpActivity.moveToCatchUpsScreen(getContext(), UtilsCore.getCurrentChannelSimpleModel(getContext()).getId(), new Date(), null);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The home screen starts on the bar, which chooses the page shown above it.
        getVerticalGridView().requestFocus();
    }

    public void setPagesLayout(MainPagesVisibility pagesVisibility) {
        this.pagesVisibility = pagesVisibility;
        // Example: if the user has moved to VOD before the pages arrive, the VOD page is shown at
        // once.
        showSelectedPage();
    }

    private void showSelectedPage() {
        if (pagesVisibility != null) {
            pagesVisibility.onFocusedPage(selectedItem.getMainPageId(), true);
        }
    }
}
