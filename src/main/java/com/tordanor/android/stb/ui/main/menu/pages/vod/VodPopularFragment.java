/*
 * A row fragment that shows popular VOD titles. setVodList stores a copy of the list, and
 * refreshData mirrors it into the leanback adapter. Selecting a title writes its name into the
 * inherited selectedCaption view. Clicking one opens VodPlayActivity with the whole current list
 * and the clicked title.
 */
package com.tordanor.android.stb.ui.main.menu.pages.vod;

import android.content.Context;
import android.util.Log;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowPresenter;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowSupportPageFragment;
import com.tordanor.android.stb.ui.vod.play.VodPlayActivity;

import java.util.ArrayList;
import java.util.List;

public class VodPopularFragment extends BaseRowSupportPageFragment {
    private GlobView globView;
    /**
     * Holds the full data set, so a click passes every loaded title to the player and not only the
     * clicked one.
     */
    private ArrayList<Vod> vods = new ArrayList<>();

    @Override
    public String getHeaderString() {
        return getContext().getString(R.string.stb_vod_most_popular_movies);
    }

    @Override
    public void onRowItemSelected(Object vod) {
        // Items arrive as Object and are cast to Vod, matching what refreshData puts in the
        // adapter.
        selectedCaption.setText(((Vod) vod).getName());
    }

    @Override
    public void onRowItemClicked(Object vod) {
        VodPlayActivity.moveToVodPlayScreen(getContext(), false, vods, (Vod) vod, 1);
    }

    @Override
    public BaseRowPresenter createRowPresenter(Context context) {
        return new VodPopularRowPresenter(context);
    }

    @Override
    public void refreshData() {
        // Clearing before re-adding keeps repeated refreshes from duplicating titles, and adding
        // at size() keeps list order.
        arrayObjectAdapter.clear();
        for (Vod vod : vods) {
            Log.d("VOD", " watched size " + vod.getName() + " ");
            arrayObjectAdapter.add(arrayObjectAdapter.size(), vod);
        }
        refreshVisibility();
    }


    public void setVodList(List<Vod> vods) {
        // The list is cleared first, so passing null leaves it empty.
        this.vods.clear();
        if (vods != null) {
            this.vods.addAll(vods);
        }
    }
}
