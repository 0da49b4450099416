/*
 * A composite LinearLayout for picking a TV channel: it inflates a category list, a channel grid,
 * a page index list, a search field and a now/next programme panel into itself. The host fills it
 * through categoriesLoaded, setChannelList and mediaObjectsLoaded. After layout, a posted runnable
 * measures how many grid rows fit and sets the page count. Scrolling the grid marks the matching
 * page, and clicking a page scrolls the grid. rowsOnPage is shared by these paths and is 1 until
 * measured. setListeners must run before setChannelList, a search or a category choice, because
 * those paths call the stored listeners without null checks.
 */
package com.tordanor.android.stb.ui.tv.quickselection;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.core.HideKeyboardListener;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.epg.ChannelsAdapter;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.lean.VerticalDataLoader;
import com.tordanor.android.stb.ui.tv.TVActivity;
import com.tordanor.android.stb.ui.tv.quickselection.categories.TVCategoryAdapter;
import com.tordanor.android.stb.ui.tv.quickselection.grid.TVChannelAdapter;
import com.tordanor.android.stb.ui.tv.quickselection.grid.TVFocusCapture;
import com.tordanor.android.stb.ui.tv.quickselection.grid.TVSnapHelper;
import com.tordanor.android.stb.ui.tv.quickselection.pages.TVPagesAdapter;

import java.util.List;

public class TVQuickChannelSelection extends LinearLayout {

    /**
     * Channels per grid row, as assumed by every position and page calculation in this class.
     */
    private static final int CHANNEL_GRID_SPAN = 3;
    private HideKeyboardListener hideKeyboard;

    private TVFocusCapture focusLeft;
    private TextView searchText;
    private EditText searchEdit;
    private TextView noChannelsFound;

    private TVFocusCapture focusRight;
    private TextView nowProgrammeName;
    private TextView nowProgrammeDescription;

    private TextView nowProgrammeTime;
    private TextView nextProgrammeName;
    private TextView nextProgrammeTime;

    private RecyclerView tvCategoriesGrid;
    private RecyclerView tvPagesGrid;
    private VerticalDataLoader tvChannelGrid;

    private TVActivity.ChannelSwitchListener channelSwitchListener;
    private TVChannelAdapter tvChannelAdapter;
    private TVChannelAdapter.HideGridListener hideGridListener;

    private TVSnapHelper tvSnapHelper;
    private TVPagesAdapter tvPagesAdapter;
    private TVCategoryAdapter tvCategoryAdapter;

    /**
     * Written only by calculateItemsOnPageCount and read by onPage and refreshSelectedPageNum,
     * which use whatever value was last measured.
     */
    private int rowsOnPage = 1;
    /**
     * Posted to the grid by mediaObjectsLoaded so it runs after pending layout, when the snap
     * helper can measure the visible rows.
     */
    public Runnable calculateItemsOnPageCount = new Runnable() {
        @Override
        public void run() {
            if (tvChannelGrid != null) {
                tvChannelGrid.getLayoutManager();
                // Kept in the field so that later page clicks and scroll stops use the same
                // rows-per-page figure as the page count below.
                rowsOnPage = tvSnapHelper.calcRowsOnPage(tvChannelGrid);
                // Page count from the adapter size, a partly filled row or page counting whole. For
                // example, 31 channels with 4 rows per page gives 11 rows and (11 + 3) / 4 = 3
                // pages. A measured row count of 0 or less is treated as 1 so the division cannot
                // fail.
                int rowsPerPage = rowsOnPage > 0 ? rowsOnPage : 1;
                int totalPages = ((tvChannelAdapter.getItemCount() + CHANNEL_GRID_SPAN - 1) / CHANNEL_GRID_SPAN + rowsPerPage - 1) / rowsPerPage;
                tvPagesAdapter.setPageCount(totalPages);
            }
        }
    };

    /**
     * Each constructor passes its arguments to LinearLayout and then builds the children. The
     * listener fields are initialised right after super(...), before initComponent wires them.
     */
    public TVQuickChannelSelection(Context context) {
        super(context);
        initComponent();
    }

    public TVQuickChannelSelection(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public TVQuickChannelSelection(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    /**
     * The four-argument LinearLayout constructor only exists from API 21, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TVQuickChannelSelection(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent();
    }

    private void initComponent() {

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root makes the layout's views children of this view, which
        // the findViewById calls below rely on.
        layoutInflater.inflate(R.layout.stb_tv_quick_channel_selection, this);

        tvCategoryAdapter = new TVCategoryAdapter(getContext());
        tvCategoriesGrid = (RecyclerView) findViewById(R.id.tv_categories_grid);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        tvCategoriesGrid.setLayoutManager(linearLayoutManager);
        tvCategoriesGrid.setAdapter(tvCategoryAdapter);
        // Category clicks go through onInternalCategoryChosen, which notifies the host and then
        // marks the category in the adapter.
        tvCategoryAdapter.setOnCategoryChosen(onInternalCategoryChosen);

        tvChannelAdapter = new TVChannelAdapter(getContext());
        tvChannelGrid = (VerticalDataLoader) findViewById(R.id.tv_channel_grid);
        tvChannelGrid.setAdapter(tvChannelAdapter);
        tvChannelGrid.setWindowAlignmentOffsetPercent(50);
        // The page list is only resynced when a grid scroll comes to rest.
        tvChannelGrid.addOnScrollListener(onScrollPageRefreshListener);

        tvSnapHelper = new TVSnapHelper();
        tvPagesAdapter = new TVPagesAdapter();
        tvPagesGrid = (RecyclerView) findViewById(R.id.tv_pages_grid);
        LinearLayoutManager snapLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        tvPagesGrid.setAdapter(tvPagesAdapter);
        tvPagesGrid.setLayoutManager(snapLayoutManager);
        tvPagesAdapter.setOnPageClickListener(onPageClickListener);

        searchEdit = (EditText) findViewById(R.id.tv_channel_search);
        searchEdit.setOnEditorActionListener(onEditorActionListener);

        searchText = (TextView) findViewById(R.id.tv_button_search);
        // Moving focus onto the search button is what reveals the hidden search field.
        searchText.setOnFocusChangeListener(onFocusBtnSearchChangeListener);

        noChannelsFound = (TextView) findViewById(R.id.tv_no_channels_text);

        nowProgrammeName = (TextView) findViewById(R.id.tv_programme_now_name);
        nowProgrammeTime = (TextView) findViewById(R.id.tv_programme_now_time);
        nowProgrammeDescription = (TextView) findViewById(R.id.tv_programme_now_description);

        nextProgrammeName = (TextView) findViewById(R.id.tv_programme_next_name);
        nextProgrammeTime = (TextView) findViewById(R.id.tv_programme_next_time);

        focusLeft = (TVFocusCapture) findViewById(R.id.tv_channel_focus_left);
        // Each focus capture view receives a pair of lists: categories and channel grid on the
        // left, channel grid and page list on the right.
        focusLeft.setFocusNext(tvCategoriesGrid, tvChannelGrid);

        focusRight = (TVFocusCapture) findViewById(R.id.tv_channel_focus_right);
        focusRight.setFocusNext(tvChannelGrid, tvPagesGrid);
    }

    private void noChannelsVisible() {
        // GONE rather than INVISIBLE, so the label takes no space while channels are shown.
        noChannelsFound.setVisibility((tvChannelAdapter.getItemCount() == 0) ? View.VISIBLE : View.GONE);
    }

    /**
     * Scrolls the grid to a page. Pages start at rowsOnPage * page * 3. When that start lies past
     * the first visible item, the target moves to the first item of the page's last row, so the
     * whole page comes into view. Example: with 4 rows, page 2 and first visible 0, the step is
     * 24, which is greater than 0, so it becomes 24 + 9 = 33. Scrolling backwards targets the
     * page's first item.
     */
    TVPagesAdapter.OnPageClickListener onPageClickListener = new TVPagesAdapter.OnPageClickListener() {
        @Override
        public void onPage(int page) {
            Log.d("SPAN", "page " + page + " scrollToPosition " + (rowsOnPage * page * CHANNEL_GRID_SPAN) + " rowsOnPage " + rowsOnPage);
            int firstPosition = tvChannelGrid.getRecyclerViewPositionHelper().findFirstVisibleItemPosition();
            int step = rowsOnPage * page * CHANNEL_GRID_SPAN;

            if ((step - firstPosition) > 0) {
                step = step + (rowsOnPage - 1) * CHANNEL_GRID_SPAN;
            }

            tvChannelGrid.scrollToPosition(step);
            // The page is marked at once; the scroll listener marks it again when the scroll
            // stops.
            tvPagesAdapter.setSelectedPage(page);
        }
    };

    /**
     * Runs for gaining and for losing focus alike; either way the search field is shown and takes
     * focus.
     */
    OnFocusChangeListener onFocusBtnSearchChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            searchEdit.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
        }
    };

    /**
     * Only the IME search action is handled; returning false for other actions leaves them to the
     * default handling.
     */
    android.widget.TextView.OnEditorActionListener onEditorActionListener = new android.widget.TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String searchString = v.getText().toString();
                // The adapter filters by the query. Hiding the field moves focus to the current
                // category, and mediaObjectsLoaded recomputes the page count for the filtered
                // size.
                tvChannelAdapter.setSearch(searchString);
                hideSearchEdit();
                mediaObjectsLoaded();
                hideKeyboard.onKeyboardHide();
                searchText.setText(searchString);
                noChannelsVisible();
                handled = true;
            }
            return handled;
        }
    };

    public void setFocusOnCurrentCategory() {
        // The holder is null when the selected row is not laid out, for example when it is off
        // screen or layout has not run yet. Focus then stays where it is.
        RecyclerView.ViewHolder viewHolder = tvCategoriesGrid.findViewHolderForAdapterPosition(tvCategoryAdapter.getSelectedIndex());
        if (viewHolder != null) {
            viewHolder.itemView.requestFocus();
        }
    }

    RecyclerView.OnScrollListener onScrollPageRefreshListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int selectedPos = refreshSelectedPageNum((VerticalDataLoader) recyclerView);
                // Keeps the selected page's entry visible in the page list.
                tvPagesGrid.scrollToPosition(selectedPos);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Calls the host listener without a null check, so it depends on setListeners having run.
     */
    private final OnCategoryChosen onInternalCategoryChosen = new OnCategoryChosen() {
        @Override
        public void onCategoryChosen(@NonNull Category category) {
            onCategoryChosen.onCategoryChosen(category);
            tvCategoryAdapter.setChooseCategory(category);
        }
    };

    private TVActivity.OnCategoryChosen onCategoryChosen;

    /**
     * Marks the page that holds the first visible channel and returns it; callers use the result
     * to scroll the page list.
     */
    private int refreshSelectedPageNum(VerticalDataLoader recyclerView) {
        int firstPosition = recyclerView.getRecyclerViewPositionHelper().findFirstVisibleItemPosition();
        int page = 0;

        if (rowsOnPage > 0) {
            // The page is the first visible position divided by the items per page. For example,
            // position 14 with 4 rows per page gives 14 / 12 = page 1. If rowsOnPage is not
            // positive, no page is selected and 0 is returned. A grid scrolled to its end shows
            // the last page.
            page = recyclerView.canScrollVertically(1) ? (firstPosition / (rowsOnPage * CHANNEL_GRID_SPAN))
                    : Math.max(tvPagesAdapter.getItemCount() - 1, 0);
            tvPagesAdapter.setSelectedPage(page);
            // Logs the division result even when the last-page branch was taken.
            Log.d("SPAN", "firstPosition " + firstPosition + " page " + (firstPosition / (rowsOnPage * CHANNEL_GRID_SPAN)));
        }
        return page;
    }

    /**
     * Fills the now/next panel from the channel's loaded programmes. Until they are loaded, both
     * titles show the loading text and the times are hidden. The description is made INVISIBLE,
     * not GONE, so it keeps its space.
     */
    private void fillProgrammes(TVChannel tvChannel) {
        if (tvChannel.isChildItemsLoaded()) {
            Programme current = UtilsCore.getCurrentProgramme(tvChannel.getAllChildrenList());
            if (current != null) {
                Log.d("Keeper", " programme " + current + " " + DateFormatUtils.formProgrammeTimeString(current));
                nowProgrammeName.setText(current.getTitle());
                nowProgrammeTime.setVisibility(View.VISIBLE);

                nowProgrammeDescription.setVisibility(View.VISIBLE);

                nowProgrammeTime.setText(DateFormatUtils.formProgrammeTimeString(current));
                nowProgrammeDescription.setText(current.getDescription());
            } else {
                nowProgrammeName.setText(R.string.stb_tv_no_program_data);

                nowProgrammeTime.setVisibility(View.GONE);
                nowProgrammeDescription.setVisibility(View.INVISIBLE);
            }

            // The next programme is looked up one millisecond after the current one stops. When
            // there is no current programme, the lookup is one millisecond after the present time.
            Programme nextProg = UtilsCore.getCurrentProgrammeForTime(tvChannel.getAllChildrenList(), (1 + ((current != null) ? current.getStopTime() : System.currentTimeMillis())));
            if (nextProg != null) {
                nextProgrammeName.setText(nextProg.getTitle());
                nextProgrammeTime.setVisibility(View.VISIBLE);
                nextProgrammeTime.setText(DateFormatUtils.formProgrammeTimeString(nextProg));
            } else {
                nextProgrammeName.setText(R.string.stb_tv_no_program_data);

                nextProgrammeTime.setVisibility(View.GONE);
            }
        } else {
            nowProgrammeName.setText(R.string.stb_epg_programms_loading);
            nextProgrammeName.setText(R.string.stb_epg_programms_loading);

            nowProgrammeTime.setVisibility(View.GONE);
            nextProgrammeTime.setVisibility(View.GONE);
            nowProgrammeDescription.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handed to the channel adapter in setChannelList; each focus change redraws the programme
     * panel for that channel.
     */
    private final TVChannelAdapter.FocusChanged onFocusChangeListener = new TVChannelAdapter.FocusChanged() {
        @Override
        public void focusChanged(TVChannel tvChannel) {
            Log.d("Keeper", " focusChanged " + tvChannel.getName());
            fillProgrammes(tvChannel);
        }
    };


    /**
     * Focus is moved to the selected category while the field is still visible, so focus does not
     * stay on a view that is being hidden.
     */
    public void hideSearchEdit() {
        setFocusOnCurrentCategory();
        searchEdit.setVisibility(View.GONE);
    }

    private void clearSearch() {
        searchEdit.setText("");
        searchText.setText("");
    }

    /**
     * Restores the category whose id UtilsCore has stored by selecting, refreshing and focusing
     * it. If that id is not in the list, the category with id 0 is returned instead, without being
     * marked. The result is null if neither is found.
     */
    public Category categoriesLoaded(List<Category> categoryList) {

        tvCategoryAdapter.setCategoriesList(categoryList);

        long lastCategoryId = UtilsCore.getCurrentTVCategoryID(getContext());
        Category lastCategory = tvCategoryAdapter.getCategoryById(lastCategoryId);
        if (lastCategory != null) {
            Log.d("KEYTVActivity", "onTVCategoriesCallBack success lastCategory != null");
            tvCategoryAdapter.setChooseCategory(lastCategory);
            tvCategoryAdapter.refreshSelectedCategory();
            setFocusOnCurrentCategory();
        } else {
            lastCategory = tvCategoryAdapter.getCategoryById(0L);
        }

        return lastCategory;
    }

    /**
     * Only stores the references; the channel adapter gets its listeners on the next
     * setChannelList.
     */
    public void setListeners(TVActivity.ChannelSwitchListener onChannelSwitchListener, TVChannelAdapter.HideGridListener gridListener,
                             HideKeyboardListener hideKeyboard, TVActivity.OnCategoryChosen onCategoryChosen) {
        channelSwitchListener = onChannelSwitchListener;
        this.hideGridListener = gridListener;
        this.hideKeyboard = hideKeyboard;
        this.onCategoryChosen = onCategoryChosen;
    }

    public void setChannelList(List<TVChannel> mediaObjectList) {
        // The current channel's id is passed along with the list so the adapter can mark it.
        tvChannelAdapter.setMedia(mediaObjectList, UtilsCore.getCurrentChannelSimpleModel(getContext()).getId());

        // Listeners are handed over again on every call, so they must already be set.
        tvChannelAdapter.setListeners(channelSwitchListener, hideGridListener, onFocusChangeListener);
        noChannelsVisible();

        clearSearch();

        // Uses the rowsOnPage currently stored. The page count itself is only updated through
        // mediaObjectsLoaded.
        refreshSelectedPageNum(tvChannelGrid);
        tvChannelGrid.requestFocus();
    }

    public void mediaObjectsLoaded() {
        setFocusOnCurrentCategory();
        Log.d("SPAN", "mediaObjectsLoaded");
        // Posting defers the row measurement until the grid has laid out the new items.
        tvChannelGrid.post(calculateItemsOnPageCount);
    }

    public EditText getSearchEdit() {
        return searchEdit;
    }

    /**
     * The channel grid itself, exposed as a DataLoader.
     */
    public DataLoader getDataLoader() {
        return tvChannelGrid;
    }

    public ChannelsAdapter getChannelsAdapter() {
        return tvChannelAdapter;
    }

    public Category getCategoryById(long id) {
        return tvCategoryAdapter.getCategoryById(id);
    }

    /**
     * Delegates to the adapter's changeSelection with the given channel.
     */
    public void changeChannelSelection(TVChannel tvChannel) {
        tvChannelAdapter.changeSelection(tvChannel);
    }

    /**
     * Callback type used inside this view for category clicks; the host's listener is of type
     * TVActivity.OnCategoryChosen.
     */
    public interface OnCategoryChosen {
        void onCategoryChosen(Category category);
    }
}
