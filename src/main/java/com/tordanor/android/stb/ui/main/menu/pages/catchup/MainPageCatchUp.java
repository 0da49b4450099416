/*
 * Shows the user's last watched catch-up programmes as a vertical list on the main menu. Every
 * constructor inflates the layout and opens a DBHelper. When the host hands the page a
 * VerticalFragment, the page installs CatchUpRowPresenter for the tiles and a click listener.
 * refreshData reads the entries from the database, toggles the caption and pushes the list to the
 * fragment, so it needs setVerticalFragment to have run first. Clicking a tile opens the catch-up
 * screen for that entry.
 */
package com.tordanor.android.stb.ui.main.menu.pages.catchup;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.tordanor.android.stb.R;
import com.tordanor.android.stb.db.DBHelper;
import com.tordanor.android.stb.db.catchup.DBCatchUpUtils;
import com.tordanor.android.stb.db.catchup.DBChannelCatchUpModel;
import com.tordanor.android.stb.ui.catchups.start.CatchUpActivity;
import com.tordanor.android.stb.ui.common.lean.VerticalFragment;
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesLayout;
import com.tordanor.android.stb.ui.main.menu.pages.base.VerticalMainPage;

import java.util.List;

public class MainPageCatchUp extends VerticalMainPage implements MainPagesLayout.MainPageInterface {

    private static final String MAIN_PAGE_CATCH_UP_VERTICAL_FRAGMENT = "main_page_catch_up_vertical_fragment";

    private TextView recentlyWatchedCaption;
    private DBHelper dbHelper;

    /**
     * Every item in this list is a DBChannelCatchUpModel, so the cast is taken as given; the
     * channel id, the helper's start date and the helper itself are passed on to CatchUpActivity.
     */
    private OnItemViewClickedListener onItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            CatchUpActivity.moveToCatchUpsScreen(
                    getContext(),
                    ((DBChannelCatchUpModel) item).getChannel().getId(),
                    ((DBChannelCatchUpModel) item).getCatchupHelper().getStartDate(),
                    ((DBChannelCatchUpModel) item).getCatchupHelper()
            );
        }
    };

    public MainPageCatchUp(@NonNull Context context) {
        super(context);
        initComponent(context);
    }

    public MainPageCatchUp(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public MainPageCatchUp(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainPageCatchUp(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    @Override
    public boolean isLastItemFocusedAndKeyDownPressed(KeyEvent keyEvent) {
        // True only for a D-pad down press while the last row holds focus: with 5 items, focus at
        // adapter position 4 and a KEYCODE_DPAD_DOWN ACTION_DOWN event it returns true, while
        // focus at position 3 or a key-up event gives false.
        final int itemCount = getVerticalFragment().getGridView().getAdapter().getItemCount();
        final int focusedItemPosition = getVerticalFragment().getGridView().getChildAdapterPosition(getVerticalFragment().getGridView().getFocusedChild());
        return ((focusedItemPosition == itemCount - 1) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN));
    }

    private void initComponent(Context context) {
        // The layout is inflated before the caption lookup, because findViewById only finds views
        // once they are inflated under this page.
        LayoutInflater.from(context).inflate(R.layout.stb_main_page_catchup, this);
        dbHelper = new DBHelper(context.getApplicationContext());
        recentlyWatchedCaption = (TextView) findViewById(R.id.main_page_catchup_recently_watched_caption);
    }

    @Override
    public void setVerticalFragment(VerticalFragment verticalFragment) {
        super.setVerticalFragment(verticalFragment);
        // A new presenter is built for each fragment handed in, after the base class has stored
        // the fragment.
        final Presenter presenter = new CatchUpRowPresenter(getContext());
        verticalFragment.setItemPresenter(presenter);
        verticalFragment.setOnItemViewClickedListener(onItemViewClickedListener);
    }

    @Override
    public String getVerticalFragmentTag() {
        return MAIN_PAGE_CATCH_UP_VERTICAL_FRAGMENT;
    }

    @Override
    public int getVerticalFragmentPlaceHolderId() {
        return R.id.main_page_catchup_recently_watched;
    }

    @Override
    public void refreshData() {
        final List<DBChannelCatchUpModel> lastWatchedCatchUp = DBCatchUpUtils.getLastWatchedCatchUp(dbHelper);
        // The caption is shown only when at least one entry exists; GONE also removes its space
        // from the layout.
        recentlyWatchedCaption.setVisibility(lastWatchedCatchUp.size() > 0 ? VISIBLE : GONE);
        getVerticalFragment().setNewData(lastWatchedCatchUp);
    }

    @Override
    public void setVisibility(boolean isVisible) {
        setVisibility(isVisible ? VISIBLE : GONE);
    }
}
