/*
 * Wires the movie start screen: a TVCategoryAdapter column, a search field, and a VodListFragment
 * that the presenter fills page by page. onCreate builds VodPresenterImpl with this activity as
 * its view and the fragment in two roles. It then asks for the categories and asks RequestEngine
 * directly for the most watched movies. A chosen category and a submitted search both call
 * presenter.loadMediaItems for page 0. The presenter answers through the VodView methods here,
 * which clear the rows, show or hide the empty text and title the first row. The saved category id
 * from UtilsCore serves both to preselect a category and to title the first row when no search is
 * active.
 */
package com.tordanor.android.stb.ui.vod.start;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.mvp.ViewCallback;
import com.tordanor.android.core.mvp.vod.start.VodPresenter;
import com.tordanor.android.core.mvp.vod.start.VodPresenterImpl;
import com.tordanor.android.core.mvp.vod.start.VodView;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.BaseStbActivity;
import com.tordanor.android.stb.ui.tv.quickselection.TVQuickChannelSelection;
import com.tordanor.android.stb.ui.tv.quickselection.categories.TVCategoryAdapter;
import com.tordanor.android.stb.ui.vod.start.grid.VodListFragment;
import com.tordanor.android.stb.ui.vod.start.grid.VodListRowPresenter;

import java.util.List;

/**
 * Browses the movies of the saved category or search: the categories to choose from, a search
 * field, and the movie rows (the list, the most popular, the last watched).
 */
public class VodActivity extends BaseStbActivity implements VodView {
    /**
     * How many of the most watched movies are requested for the popular row.
     */
    static final int POPULAR_VOD_COUNT = 10;

    private VodPresenter presenter;
    private VodListFragment vodListFragment;
    private TVCategoryAdapter categoryAdapter;
    private RecyclerView categoriesList;
    private TextView emptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stb_activity_vod);
        vodListFragment = (VodListFragment) getSupportFragmentManager().findFragmentById(R.id.vod_list_fragment);
        emptyText = (TextView) findViewById(R.id.vod_empty_text);
        categoryAdapter = new TVCategoryAdapter(this);
        categoriesList = (RecyclerView) findViewById(R.id.vod_categories);
        categoriesList.setLayoutManager(new LinearLayoutManager(this));
        categoriesList.setAdapter(categoryAdapter);
        categoryAdapter.setOnCategoryChosen(new TVQuickChannelSelection.OnCategoryChosen() {
            @Override
            public void onCategoryChosen(Category category) {
                // The new category is marked first. The search parameter is then cleared, so the
                // page 0 load runs for this category and not for earlier search text.
                categoryAdapter.setChooseCategory(category);
                presenter.clearSearchParam();
                presenter.loadMediaItems(category.getId(), 0);
            }
        });
        final EditText search = (EditText) findViewById(R.id.vod_search);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action with non-empty text is handled. Other actions, and an
                // empty field, return false so the editor keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().length() > 0) {
                    UtilsCore.hideKeyboard(v);
                    // The whole text is sent as the search term, starting again at page 0.
                    presenter.loadMediaItems(v.getText().toString(), 0);
                    return true;
                }
                return false;
            }
        });

        // The fragment is passed twice to fill two of the presenter's roles.
        // VodListRowPresenter.ITEMS_ON_PAGE sets the page size, so the presenter's pages match the
        // rows' paging.
        presenter = new VodPresenterImpl((AppTordanor) getApplication(), this, this, vodListFragment, vodListFragment, VodListRowPresenter.ITEMS_ON_PAGE);
        presenter.loadCategories();
        // The popular row is fetched outside the presenter. Its result goes straight to the
        // fragment through setPopularVod.
        RequestEngine.getInstance((AppTordanor) getApplication()).getMostWatchedVod(POPULAR_VOD_COUNT,
                new ViewCallback<List<Vod>, VodActivity>(new ViewCallback.ViewHolder<>(this)) {
                    @Override
                    protected void onSuccess(VodActivity view, List<Vod> vods) {
                        vodListFragment.setPopularVod(vods);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity's own teardown runs.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onEmptyResponse(boolean isSearch) {
        // One text view serves both empty cases; the flag picks a search message or a category
        // message.
        emptyText.setText(isSearch ? R.string.stb_vod_search_empty : R.string.stb_vod_category_empty);
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void startedPagination(int page) {
        // Each new pagination empties the main rows and hides the empty text, so an old result
        // never stays beside a new one.
        vodListFragment.clearMainData();
        emptyText.setVisibility(View.GONE);
    }

    @Override
    public void categoriesLoaded(List<Category> categories) {
        // The saved id is looked up only after the new list is set, so the search runs against
        // these categories.
        categoryAdapter.setCategoriesList(categories);
        Category saved = categoryAdapter.getCategoryById(UtilsCore.getCurrentVodCategory(this));
        // When the saved id matches no loaded category, nothing is preselected.
        if (saved != null) {
            categoryAdapter.setChooseCategory(saved);
            categoryAdapter.refreshSelectedCategory();
        }
    }

    @Override
    public void onMediaObjectsLoaded() {
        emptyText.setVisibility(View.GONE);
    }

    @Override
    public void onSearchChanged(String search) {
        // With search text, the first row is titled with it. With null, the row takes the saved
        // category's name, or a null title when that id matches no category.
        if (search != null) {
            vodListFragment.setTitleForFirstRow(getString(R.string.stb_vod_search_title, search));
        } else {
            Category category = categoryAdapter.getCategoryById(UtilsCore.getCurrentVodCategory(this));
            vodListFragment.setTitleForFirstRow(category != null ? category.getName() : null);
        }
    }
}
