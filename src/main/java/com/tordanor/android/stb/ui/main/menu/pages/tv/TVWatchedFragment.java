/*
 * Base fragment for a row of channels. A subclass supplies the database query and the header text.
 * refreshData replaces the row's contents with the query result. Selecting an item puts its name
 * in the caption view. Clicking an item stores it as the current channel and opens TVActivity.
 */
package com.tordanor.android.stb.ui.main.menu.pages.tv;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.db.DBHelper;
import com.tordanor.android.stb.db.channels.DBChannelModel;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowPresenter;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowSupportPageFragment;
import com.tordanor.android.stb.ui.tv.TVActivity;

import java.util.List;

public abstract class TVWatchedFragment extends BaseRowSupportPageFragment {

    /**
     * Returns the channels for this row, in display order.
     */
    public abstract List<DBChannelModel> getWatchedChannel(DBHelper dbHelper);
    @Override
    public abstract String getHeaderString();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void refreshData() {
        // dbHelper, arrayObjectAdapter and selectedCaption are inherited from the base fragment.
        // The adapter is cleared and each channel is appended at the end, so the row keeps the
        // order of the query.
        List<DBChannelModel> watched = getWatchedChannel(dbHelper);

        arrayObjectAdapter.clear();
        for(DBChannelModel item : watched ) {
            Log.d("TV", " watched size " + item.getName() + " " + item.getWatchAllTime());
            arrayObjectAdapter.add(arrayObjectAdapter.size(), item);
        }

    }

    @Override
    public void onRowItemSelected(Object item) {
        // The cast holds because refreshData adds only DBChannelModel items.
        DBChannelModel dbChannelModel = (DBChannelModel)item;
        selectedCaption.setText(dbChannelModel.getName());

    }

    @Override
    public void onRowItemClicked(Object item) {
        DBChannelModel dbChannelModel = (DBChannelModel)item;
        // The channel is stored as current before the TV screen is started.
        UtilsCore.saveCurrentChannelSimpleModel(getContext(), dbChannelModel);
        Intent intent = new Intent(getContext(), TVActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    public BaseRowPresenter createRowPresenter(Context context) {
        // Each row draws its items with the logo presenter.
        return new TVWatchedRowPresenter(context);
    }
}
