/*
 * Mediates between the VOD screen and VodInteractorImpl, which it creates with the paging objects
 * and registers itself on as the result listener. When categories finish loading,
 * onCategoriesLoadFinished hands them to the view. It then restores the last search or category
 * saved through UtilsCore, starting at the page from resultPageMetaData, or page 0 when that is
 * unset. Loading by category clears the saved search, and loading by search resets the saved
 * category to 0, so only one of them stays saved. After onDestroy the view and context are null,
 * and every callback checks the view before acting.
 */
package com.tordanor.android.core.mvp.vod.start;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.PageMetaData;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.List;

import retrofit2.Response;

public class VodPresenterImpl implements VodPresenter, VodInteractor.OnLoadFinished {
    private AppTordanor app;
    @Nullable
    private VodView vodView;
    private Context context;
    @Nullable
    private PageMetaData resultPageMetaData;
    private VodInteractor vodInteractor;

    public VodPresenterImpl(AppTordanor app, @Nullable VodView vodView, Context context,
                            DataLoader dataLoader, DataKeeper<Content<Vod>> dataKeeper, int itemsPerPage) {
        this.vodView = vodView;
        this.context = context;
        this.app = app;
        vodInteractor = new VodInteractorImpl(dataLoader, dataKeeper, itemsPerPage, this);
    }

    /**
     * Its page number becomes the start page the next time categories finish loading.
     */
    public void setResultPageMetaData(@Nullable PageMetaData resultPageMetaData) {
        this.resultPageMetaData = resultPageMetaData;
    }

    private void initPagination(List<Category> categories, int startPage) {
        String search = UtilsCore.getCurrentVodSearch(context);
        // A saved non-empty search takes precedence over any saved category.
        if (null != search && !search.isEmpty()) {
            // grid for search start

            UtilsCore.saveCurrentVodCategory(context, 0);
            if (vodView != null) {
                vodView.onSearchChanged(search);
            }
            loadMediaItems(search, startPage);
            // grid for search end

        } else {
            // grid for categories start
            long categoryId;
            long latestCategoryId = UtilsCore.getCurrentVodCategory(context);
            int tempPage = 0;
            // Saved category 0 means none was chosen; it is loaded as is at the start page.
            if (latestCategoryId != 0) {
                categoryId = 0;
                // The saved id is kept only if it matches a top-level category or one of its
                // subcategories. For example, a saved 15 found under category 3 loads 15 at
                // startPage, while a saved id missing from the list falls back to category 0 at
                // page 0.
                for (Category category : categories) {
                    Log.d("Result", String.format("VPrIm initPagination Category Id = %1$d  ", category.getId()));
                    if (category.getId() == latestCategoryId) {
                        categoryId = latestCategoryId;
                        tempPage = startPage;
                        Log.d("Result", "VPrIm initPagination category.getId() == latestCategoryId  ");
                        break;
                    }

                    List<Category> subCategories = category.getSubCategories();
                    if (subCategories != null) {
                        for (Category subCategory : subCategories) {
                            Log.d("Result", String.format("VPrIm initPagination SubCategory Id = %1$d  ", category.getId()));
                            if (subCategory.getId() == latestCategoryId) {
                                categoryId = latestCategoryId;
                                tempPage = startPage;
                                Log.d("Result", String.format("VPrIm initPagination Category Id = %1$d  ", category.getId()));
                                // This break leaves only the subcategory loop; the outer loop
                                // keeps going but cannot change the values already set.
                                break;
                            }
                        }
                    }
                }
            } else {
                tempPage = startPage;
                categoryId = latestCategoryId;
            }
            Log.d("Result", String.format("VPrIm initPagination latestCategoryId = %1$d  startPag=%2$d", latestCategoryId, startPage));
            Log.d("Result", String.format("VPrIm initPagination categoryId = %1$d  startPageNumber=%2$d", categoryId, tempPage));
            loadMediaItems(categoryId, tempPage);
        }
    }

    @Override
    public void clearSearchParam() {
        if (vodView != null) {
            // The view is told that no search is active before the stored search and the
            // interactor's search are cleared.
            vodView.onSearchChanged(null);
        }
        UtilsCore.saveCurrentVodSearch(context, null);
        vodInteractor.clearSearchParam();
    }

    @Override
    public void clearCategoryParam() {
        // 0 is the value initPagination treats as no saved category.
        UtilsCore.saveCurrentVodCategory(context, 0);
        vodInteractor.clearCategoryParam();
    }

    @Override
    public void loadCategories() {
        vodInteractor.loadCategories(app);
    }

    @Override
    public void loadMediaItems(long categoryID, int page) {
        // Saving the category and clearing the search before the request keeps the stored state in
        // step with it, so a later initPagination or onEmptyResponse reads this choice.
        UtilsCore.saveCurrentVodCategory(context, categoryID);
        UtilsCore.saveCurrentVodSearch(context, null);
        vodInteractor.loadMediaObjects(app, categoryID, page);
        if (vodView != null) {
            vodView.onSearchChanged(null);
            vodView.startedPagination(page);
        }
    }

    @Override
    public void onDestroy() {
        vodInteractor.unSubscribe();
        vodView = null;
        context = null;
    }

    @Override
    public void loadMediaItems(String searchStr, int page) {
        UtilsCore.saveCurrentVodSearch(context, searchStr);
        UtilsCore.saveCurrentVodCategory(context, 0);
        vodInteractor.loadMediaObjects(app, searchStr, page);
        if (vodView != null) {
            vodView.onSearchChanged(searchStr);
            vodView.startedPagination(page);
        }
    }

    @Override
    public void onCategoriesLoadFinished(List<Category> categories) {
        Log.d("Result", "onCategoriesLoadFinished " + categories.size());
        if (vodView != null) {
            vodView.categoriesLoaded(categories);
            if (resultPageMetaData != null) {
                Log.d("Result", "onCategoriesLoadFinished resultPageMetaData.getNumber()" + resultPageMetaData.getNumber());
                initPagination(categories, resultPageMetaData.getNumber());
            } else {
                initPagination(categories, 0);
            }
        }
    }

    @Override
    public void onEmptyResponse() {
        if (vodView != null) {
            // Context is read only inside the view check because onDestroy nulls both.
            String search = UtilsCore.getCurrentVodSearch(context);
            if (null != search && !search.isEmpty()) {
                // true tells the view that the empty result came from a search rather than a
                // category.
                vodView.onEmptyResponse(true);

            } else {
                vodView.onEmptyResponse(false);
            }
        }
    }

    @Override
    public void onError(Throwable error) {
        if (vodView != null) {
            vodView.onError(error);
        }
    }

    @Override
    public void onAnnouncement() {
        if (vodView != null) {
            vodView.getAnnouncement();
        }
    }

    @Override
    public void onUnsuccessful(Response response) {
        if (vodView != null) {
            vodView.onUnsuccessful(response);
        }
    }

    @Override
    public void onMediaObjectsFinished() {
        if (vodView != null) {
            vodView.onMediaObjectsLoaded();
        }
    }
}
